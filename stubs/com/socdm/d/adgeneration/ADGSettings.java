// Stand-in for the AdGeneration SDK's settings.
package com.socdm.d.adgeneration;

public class ADGSettings {
    public static void setGeolocationEnabled(boolean enabled) {
    }
}
