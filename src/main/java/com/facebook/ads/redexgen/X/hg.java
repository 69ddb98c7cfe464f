/*
 * Builds a horizontal ad row: a weighted info area with the icon view super.A09 beside two
 * single-line, end-ellipsized text lines, then the view super.A08 centered at a fixed height.
 * setInfo fills the lines from nativeAdData.A0F and A0E, and A0N makes the whole row clickable
 * through super.A05.
 */
package com.facebook.ads.redexgen.X;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class hg extends FH {
    /**
     * Pixel sizes made by multiplying a base amount by CP.A02; with CP.A02 of 2.0, A02 is 72 and
     * A03, A04, A05 are 16, 8 and 8.
     */
    public static final int A02 = ((int) (CP.A02 * 36.0f));
    public static final int A03 = ((int) (CP.A02 * 8.0f));
    public static final int A04 = ((int) (CP.A02 * 4.0f));
    public static final int A05 = ((int) (CP.A02 * 4.0f));
    public final TextView A00;
    public final TextView A01;

    private LinearLayout A01(int viewSize) {
        LinearLayout textLayout = new LinearLayout(super.A07);
        // Orientation 1 is vertical, so A01 sits above A00 in the text column.
        textLayout.setOrientation(1);
        textLayout.setPadding(A04, 0, A04, 0);
        textLayout.addView(this.A01, FH.A0B);
        textLayout.addView(this.A00, FH.A0B);
        LinearLayout infoLayout = new LinearLayout(super.A07);
        infoLayout.setOrientation(0);
        infoLayout.addView(super.A09, new LinearLayout.LayoutParams(viewSize, viewSize));
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        // Gravity 16 centers the text column vertically against the viewSize by viewSize icon.
        textLayoutParams.gravity = 16;
        infoLayout.addView(textLayout, textLayoutParams);
        return infoLayout;
    }

    private TextView A02(int textColor, int textSize, boolean isBold) {
        TextView textView = new TextView(super.A07);
        textView.setTextColor(textColor);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        D3.A0W(textView, isBold, textSize);
        return textView;
    }

    @Override
    public final void A0D(int newWidth) {
    }

    @Override
    public final void A0N() {
        super.A0N();
        setOnClickListener(super.A05);
    }

    @Override
    public void setInfo(_2a nativeAdData, _2d viewTag, String adChoicesAdPlacementId, String adPsaType, CZ iconCornerRadius, FP icon) {
        super.setInfo(nativeAdData, viewTag, adChoicesAdPlacementId, adPsaType, iconCornerRadius, icon);
        this.A01.setText(nativeAdData.A0F());
        this.A00.setText(nativeAdData.A0E());
        // TextUtils.isEmpty is true for null as well as an empty string; only then is D3.A0F
        // applied to super.A08.
        if (TextUtils.isEmpty(viewTag.A04())) {
            D3.A0F(super.A08);
        }
    }

    public hg(k1_2 context, int viewSize, _2c adConfigModel, boolean disableLinkPressAnimation, String adChoicesAdPlacementId, A7 isVideo, DR viewabilityLogger, JL useViewBoundsAsIcon, Cv trackingUrls, _2h eventListener) {
        super(context, null, viewSize, adConfigModel, disableLinkPressAnimation, adChoicesAdPlacementId, isVideo, viewabilityLogger, useViewBoundsAsIcon, trackingUrls, eventListener, false, "");
        setOrientation(0);
        setPadding(A05, A05, A05, A05);
        this.A01 = A02(-16448251, 13, true);
        this.A00 = A02(-10131605, 12, false);
        // Must run after both TextViews exist, since A01 adds them to the text column.
        LinearLayout infoLayout = A01(viewSize);
        super.A06.addView(infoLayout, new LinearLayout.LayoutParams(-1, -2));
        // Width 0 with weight 1 gives super.A06 whatever width super.A08 leaves over.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, -2);
        infoParams.weight = 1.0f;
        addView(super.A06, infoParams);
        super.A08.setPadding(A03, 0, A03, 0);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, A02);
        // Gravity 17 centers the view; its width wraps its content and its height is fixed at A02.
        buttonParams.gravity = 17;
        addView(super.A08, buttonParams);
    }
}
