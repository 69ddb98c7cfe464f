/*
 * Builds a single-row feedback bar on the EH base: a tinted icon at the left, then a
 * HorizontalScrollView holding row A02 of EL items. A0L fills the row with the three first-menu
 * items behind a close icon, and A0O refills it with one item per child of the chosen option
 * behind a back arrow. A0N empties the whole bar A03, not just the row, and puts a centered
 * TextView in its place. Each content change first calls D3.A0R on the bar.
 */
package com.facebook.ads.redexgen.X;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public final class hE extends EH {
    public static byte[] A06;
    public static final int A09;
    public static final int A08;
    public static final int A07;
    public final k1_2 A05;
    public final _3g A04;
    public final ImageView A01;
    public final LinearLayout A02;
    public final HorizontalScrollView A00;
    public final LinearLayout A03;

    static {
        A0C();
        // Pixel sizes from 4, 10 and 44 multiplied by CP.A02 and truncated: the item margin, the
        // icon padding and the icon side.
        A09 = (int) (4.0f * CP.A02);
        A08 = (int) (10.0f * CP.A02);
        A07 = (int) (44.0f * CP.A02);
    }

    public hE(k1_2 adContext, A7 eventListener, String dialogShownMetricsPayload) {
        super(adContext, eventListener, dialogShownMetricsPayload);
        this.A05 = adContext;
        this.A04 = _3h.A00(this.A05.A02());
        Context context = getContext();
        this.A01 = new ImageView(context);
        this.A01.setPadding(A08, A08, A08, A08);
        this.A01.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.A01.setColorFilter(-10459280);
        int iconSize = A07;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        // Gravity 16 is CENTER_VERTICAL, so the icon is centered in the bar's height.
        layoutParams.gravity = 16;
        Context context2 = getContext();
        this.A02 = new LinearLayout(context2);
        this.A02.setOrientation(0);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.gravity = 17;
        Context context3 = getContext();
        this.A00 = new HorizontalScrollView(context3);
        this.A00.setHorizontalScrollBarEnabled(false);
        this.A00.setLayoutParams(layoutParams2);
        // The row is the scroll view's only child; items wider than the bar scroll sideways, with
        // the scrollbar hidden.
        this.A00.addView(this.A02, layoutParams2);
        Context context4 = getContext();
        this.A03 = new LinearLayout(context4);
        this.A03.setOrientation(0);
        D3.A0K(this.A03, -218103809);
        // With splitting off, one touch sequence is dispatched to only one child of the bar.
        this.A03.setMotionEventSplittingEnabled(false);
        this.A03.addView(this.A01, layoutParams);
        this.A03.addView(this.A00, layoutParams2);
        addView(this.A03, new FrameLayout.LayoutParams(-1, -1));
        // A clickable bar consumes taps on its empty space instead of letting them pass to views
        // behind it.
        this.A03.setClickable(true);
    }

    /**
     * Copies length bytes of A06 from offset, XORs each with key and with 20, and builds a String
     * with the platform default charset.
     */
    public static String A0B(int offset, int length, int key) {
        byte[] copyOfRange = Arrays.copyOfRange(A06, offset, offset + length);
        for (int i = 0; i < copyOfRange.length; i++) {
            copyOfRange[i] = (byte) (copyOfRange[i] ^ key ^ 20);
        }
        return new String(copyOfRange);
    }

    public static void A0C() {
        A06 = new byte[]{};
    }

    @Override
    public final boolean A0P() {
        return true;
    }

    @Override
    public final void A0L() {
        // First menu: close icon with an EQ listener and the three items, each with a listener
        // holding it.
        this.A01.setImageBitmap(DC.A01(DB.CROSS));
        this.A01.setOnClickListener(new EQ(this));
        this.A01.setContentDescription(A0B(4, 18, 84));
        k1_2 adContext = this.A05;
        EL adMenuItemView = new EL(adContext);
        adMenuItemView.setData(this.A04.A0H(), DB.HIDE_AD);
        adMenuItemView.setOnClickListener(new ER(this, adMenuItemView));
        k1_2 adContext2 = this.A05;
        EL adMenuItemView2 = new EL(adContext2);
        adMenuItemView2.setData(this.A04.A0L(), DB.REPORT_AD);
        adMenuItemView2.setOnClickListener(new ES(this, adMenuItemView2));
        k1_2 adContext3 = this.A05;
        EL adMenuItemView3 = new EL(adContext3);
        adMenuItemView3.setData(this.A04.A0M(), DB.AD_CHOICES_ICON);
        adMenuItemView3.setOnClickListener(new ET(this, adMenuItemView3));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        // No left margin and A09 on the other sides, so neighbouring items are A09 apart.
        layoutParams.setMargins(0, A09, A09, A09);
        D3.A0R(this.A03);
        this.A02.removeAllViews();
        this.A02.addView(adMenuItemView, layoutParams);
        this.A02.addView(adMenuItemView2, layoutParams);
        this.A02.addView(adMenuItemView3, layoutParams);
    }

    @Override
    public final void A0M() {
        D3.A0G(this);
        D3.A0H(this);
    }

    @Override
    public final void A0N(_3k adFeedbackOption, _3i feedbackFlow) {
        this.A01.setOnClickListener(null);
        TextView textView = new TextView(getContext());
        D3.A0W(textView, true, 14);
        // Text comes from _3g.A0D(); gravity 17 centers it in a view that fills the bar.
        textView.setText(this.A04.A0D());
        textView.setGravity(17);
        D3.A0R(this.A03);
        this.A03.removeAllViews();
        this.A03.addView(textView, new LinearLayout.LayoutParams(-1, -1));
    }

    @Override
    public final void A0O(_3k feedbackOptionFamily, _3i feedbackFlow) {
        D3.A0R(this.A03);
        this.A01.setImageBitmap(DC.A01(DB.BACK_ARROW));
        this.A01.setOnClickListener(new EU(this));
        this.A01.setContentDescription(A0B(0, 4, 85));
        this.A02.removeAllViews();
        // Resets the row to its start (17 is FOCUS_LEFT) before the new items go in.
        this.A00.fullScroll(17);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMargins(0, A09, A09, A09);
        // One item per entry of feedbackOptionFamily.A05(), with no icon, and each EV listener
        // holds its own option; an empty list leaves the row empty.
        for (_3k feedbackOption : feedbackOptionFamily.A05()) {
            k1_2 adContext = this.A05;
            EL adMenuItemView = new EL(adContext);
            adMenuItemView.setData(feedbackOption.A04(), (DB) null);
            adMenuItemView.setOnClickListener(new EV(this, adMenuItemView, feedbackOption));
            this.A02.addView(adMenuItemView, layoutParams);
        }
    }
}
