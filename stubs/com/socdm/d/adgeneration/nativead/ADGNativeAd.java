// Stand-in for the AdGeneration SDK's native ad: its parts, each null when the ad has none.
package com.socdm.d.adgeneration.nativead;

import android.view.View;

public class ADGNativeAd {
    private final Part title;
    private final Part desc;
    private final Part sponsored;
    private final Part ctatext;
    private final Part iconImage;
    private final Part mainImage;

    public ADGNativeAd(String title, String desc, String sponsored, String ctatext, String iconUrl, String mainImageUrl) {
        this.title = Part.of(title);
        this.desc = Part.of(desc);
        this.sponsored = Part.of(sponsored);
        this.ctatext = Part.of(ctatext);
        this.iconImage = Part.of(iconUrl);
        this.mainImage = Part.of(mainImageUrl);
    }

    public Part getTitle() {
        return title;
    }

    public Part getDesc() {
        return desc;
    }

    public Part getSponsored() {
        return sponsored;
    }

    public Part getCtatext() {
        return ctatext;
    }

    public Part getIconImage() {
        return iconImage;
    }

    public Part getMainImage() {
        return mainImage;
    }

    /** The view that a click on opens the ad; this network has no landing page. */
    public void setClickEvent(View view) {
    }

    /** A text, data or image part: its text, value or URL. */
    public static class Part {
        private final String value;

        private Part(String value) {
            this.value = value;
        }

        static Part of(String value) {
            return value == null ? null : new Part(value);
        }

        public String getText() {
            return value;
        }

        public String getValue() {
            return value;
        }

        public String getUrl() {
            return value;
        }
    }
}
