/*
 * Builds a vertically scrolling feedback panel on the EH base: a tinted icon at the top of a
 * padded column, with the column inside a ScrollView that fills the view. A0L shows the first menu
 * of three EL items under a close icon, A0O swaps in an EZ option list under a back arrow, and A0N
 * replaces the whole column with a result view built by EF and detaches the icon's click listener.
 * Each rebuild calls D3.A0R on the column, then clears and refills it, so only the current step's
 * views remain. The icon is created once and re-added on each step, and all labels come from the
 * _3g looked up in the constructor.
 */
package com.facebook.ads.redexgen.X;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Arrays;

public final class hD extends EH {
    public static byte[] A05;
    /**
     * Pixel sizes made by multiplying a fixed figure by CP.A02 and truncating with the int cast:
     * A08 from 8, A07 from 10, A06 from 44; for example, with CP.A02 at 2.0, A06 is 88.
     */
    public static final int A08;
    public static final int A07;
    public static final int A06;
    public final k1_2 A04;
    public final _3g A03;
    public final ImageView A00;
    public final ScrollView A02;
    public final LinearLayout A01;

    static {
        A0C();
        A08 = (int) (8.0f * CP.A02);
        A07 = (int) (10.0f * CP.A02);
        A06 = (int) (44.0f * CP.A02);
    }

    public hD(k1_2 adContext, A7 adEventHandler, String dialogShownMetricsPayload) {
        super(adContext, adEventHandler, dialogShownMetricsPayload);
        this.A04 = adContext;
        // Source of every heading and label text used below, looked up once from adContext.A02().
        this.A03 = _3h.A00(this.A04.A02());
        Context context = getContext();
        this.A00 = new ImageView(context);
        this.A00.setPadding(A07, A07, A07, A07);
        // The tint is set once here, so both the cross and the back arrow bitmaps set later share
        // it.
        this.A00.setColorFilter(-10459280);
        int iconSize = A06;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        // Gravity 3 is Gravity.LEFT, so the square icon sits at the column's left edge.
        layoutParams.gravity = 3;
        this.A00.setLayoutParams(layoutParams);
        Context context2 = getContext();
        this.A02 = new ScrollView(context2);
        // Stretches the wrap-height column to at least the viewport height, which the weight-1
        // children added in A0L and A0N need to take up the remaining space.
        this.A02.setFillViewport(true);
        D3.A0K(this.A02, -218103809);
        Context context3 = getContext();
        this.A01 = new LinearLayout(context3);
        this.A01.setOrientation(1);
        this.A01.setPadding(A08, A08, A08, A08);
        this.A02.addView(this.A01, new FrameLayout.LayoutParams(-1, -2));
        addView(this.A02, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Copies length bytes of A05 from offset, lowers each by key plus 24, and builds a String with
     * the platform default charset.
     */
    public static String A0B(int offset, int length, int key) {
        byte[] copyOfRange = Arrays.copyOfRange(A05, offset, offset + length);
        for (int i = 0; i < copyOfRange.length; i++) {
            copyOfRange[i] = (byte) (copyOfRange[i] - key - 24);
        }
        return new String(copyOfRange);
    }

    /**
     * Runs first in the static initializer, so A05 is set before any call to A0B.
     */
    public static void A0C() {
        A05 = new byte[]{};
    }

    @Override
    public final boolean A0P() {
        return true;
    }

    @Override
    public final void A0L() {
        // Puts the panel in its first state: close icon with an Ea listener, then Hide, Report and
        // AdChoices items.
        this.A00.setImageBitmap(DC.A01(DB.CROSS));
        this.A00.setOnClickListener(new Ea(this));
        this.A00.setContentDescription(A0B(4, 18, 29));
        k1_2 adContext = this.A04;
        EL adMenuItemView = new EL(adContext);
        // Each item pairs a _3g text (A0H, A0L, A0M) with an icon and gets its own listener
        // holding that item.
        adMenuItemView.setData(this.A03.A0H(), DB.HIDE_AD);
        adMenuItemView.setOnClickListener(new Eb(this, adMenuItemView));
        k1_2 adContext2 = this.A04;
        EL adMenuItemView2 = new EL(adContext2);
        adMenuItemView2.setData(this.A03.A0L(), DB.REPORT_AD);
        adMenuItemView2.setOnClickListener(new Ec(this, adMenuItemView2));
        k1_2 adContext3 = this.A04;
        EL adMenuItemView3 = new EL(adContext3);
        adMenuItemView3.setData(this.A03.A0M(), DB.AD_CHOICES_ICON);
        adMenuItemView3.setOnClickListener(new Ed(this, adMenuItemView3));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMargins(A08, A08, A08, A08);
        layoutParams.gravity = 17;
        Context context = getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        // Zero height with weight 1 makes the inner column take all height left below the icon,
        // and the copied center gravity centers the three items in it.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, 0);
        layoutParams2.gravity = layoutParams.gravity;
        layoutParams2.weight = 1.0f;
        // Every rebuild calls D3.A0R on the column before removing its children.
        D3.A0R(this.A01);
        this.A01.removeAllViews();
        this.A01.addView(this.A00);
        this.A01.addView(linearLayout, layoutParams2);
        linearLayout.addView(adMenuItemView, layoutParams);
        linearLayout.addView(adMenuItemView2, layoutParams);
        linearLayout.addView(adMenuItemView3, layoutParams);
    }

    @Override
    public final void A0M() {
        D3.A0G(this);
        // Calls D3.A0G and then D3.A0H on the whole panel.
        D3.A0H(this);
    }

    @Override
    public final void A0N(_3k adFeedbackOption, _3i feedbackFlow) {
        this.A00.setOnClickListener(null);
        int color;
        String heading;
        DB iconType;
        // Only _3i.A06 picks the report heading (A0F), icon and color; every other flow gets the
        // hide variant.
        if (feedbackFlow == _3i.A06) {
            heading = this.A03.A0F();
            iconType = DB.REPORT_AD;
            color = -552389;
        } else {
            heading = this.A03.A0H();
            iconType = DB.HIDE_AD;
            color = -13272859;
        }
        k1_2 adContext = this.A04;
        EJ adFeedbackStyle = this.A0B;
        EF adHiddenViewBuilder = new EF(adContext, adFeedbackStyle).A0I(heading);
        EF title = adHiddenViewBuilder.A0H(this.A03.A0D());
        EF body = title.A0F(adFeedbackOption.A04());
        EF showClose = body.A0K(false);
        EF colored = showClose.A0E(iconType).A0D(color);
        EF showLogo = colored.A0L(false);
        EG build = showLogo.A0J(false).A0M();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0);
        layoutParams.gravity = 17;
        layoutParams.weight = 1.0f;
        D3.A0R(this.A01);
        // Scrolls to the top (33 is FOCUS_UP) before the swap so the new content starts at the
        // top.
        this.A02.fullScroll(33);
        this.A01.removeAllViews();
        this.A01.addView(build, layoutParams);
    }

    @Override
    public final void A0O(_3k adFeedbackOption, _3i feedbackFlow) {
        // Any flow other than _3i.A06 gets the hide icon in the EZ list.
        boolean isReportFlow = feedbackFlow == _3i.A06;
        k1_2 adContext = this.A04;
        EJ adFeedbackStyle = this.A0B;
        DB iconType = isReportFlow ? DB.REPORT_AD : DB.HIDE_AD;
        EZ adOptionsListView = new EZ(adContext, adFeedbackOption, adFeedbackStyle, iconType);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, 0);
        layoutParams.gravity = 17;
        layoutParams.weight = 1.0f;
        // The icon becomes a back arrow with an Ee listener and is re-added first, so it stays
        // above the list.
        this.A00.setImageBitmap(DC.A01(DB.BACK_ARROW));
        this.A00.setOnClickListener(new Ee(this));
        this.A00.setContentDescription(A0B(0, 4, 114));
        D3.A0R(this.A01);
        this.A02.fullScroll(33);
        this.A01.removeAllViews();
        this.A01.addView(this.A00);
        this.A01.addView(adOptionsListView, layoutParams);
    }
}
