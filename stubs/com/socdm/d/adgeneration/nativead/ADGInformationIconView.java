// Stand-in for the AdGeneration SDK's information icon over a native ad's image.
package com.socdm.d.adgeneration.nativead;

import android.content.Context;
import android.view.View;

public class ADGInformationIconView extends View {
    public ADGInformationIconView(Context context, ADGNativeAd nativeAd) {
        super(context);
    }
}
