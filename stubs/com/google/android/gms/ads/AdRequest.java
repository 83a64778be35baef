// Stand-in for Google Mobile Ads' ad request, and for the network that answers it: a load is
// answered on the main looper, filled unless a test made the next load fail.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

public class AdRequest {
    private static int nextError = -1;

    protected AdRequest() {
    }

    /** Makes the next load that is answered fail with this error code. */
    public static void failNextLoad(int errorCode) {
        nextError = errorCode;
    }

    /** Answers one load on the main looper: filled, or failed with the code a test asked for. */
    public static void answer(final Runnable filled, final IntConsumer failed) {
        final int error = nextError;
        nextError = -1;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error < 0) {
                filled.run();
            } else {
                failed.accept(error);
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
