// Stand-in for the support library's MultiDex: the host loads every class already.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
