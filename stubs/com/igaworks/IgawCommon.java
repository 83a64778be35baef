// Stand-in for the IGAWorks analytics SDK: session tracking records nothing.
package com.igaworks;

import android.app.Application;

public class IgawCommon {
    public static void autoSessionTracking(Application application) {
    }
}
