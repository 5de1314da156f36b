// Stand-in for com.bytedance.sdk.openadsdk.AdSlot, the ad SDK (not served by any registry): the requested slot.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String mCodeId;
    int mImgWidth;
    int mImgHeight;

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        // Express (template) size in dp; the stand-in's plain view is laid out from the image size.
        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            mSlot.mImgWidth = widthPx;
            mSlot.mImgHeight = heightPx;
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
