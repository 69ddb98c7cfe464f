/*
 * Shows feedback as a card docked to the bottom of a full-size RelativeLayout whose own clicks go
 * to an EM listener. A0L builds a card of EW info items, A0O a card with an EZ option list, and
 * A0N a full-height result view built by EF. A0L and A0O set a transition through A0C before
 * swapping content, while A0N calls D3.A0R on the whole view. The six-argument base constructor
 * also takes the message provider that A0N reads as A0A for its footer text.
 */
package com.facebook.ads.redexgen.X;

import android.content.Context;
import android.transition.ChangeBounds;
import android.transition.Explode;
import android.transition.TransitionSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class hF extends EH {
    public static String[] A03 = {"", "", "", "", "", "", "", ""};
    /**
     * Padding unit: 8 times CP.A02, truncated; the cards use twice this on the left and right.
     */
    public static final int A04 = ((int) (8.0f * CP.A02));
    public final k1_2 A02;
    public final _3g A01;
    public final RelativeLayout A00;

    public hF(k1_2 adContext, A7 adEventHandler, String dialogShownMetricsPayload, _2n messageProvider, DS adFeedbackListener, DR adAnalytics) {
        super(adContext, adEventHandler, dialogShownMetricsPayload, messageProvider, adFeedbackListener, adAnalytics);
        this.A02 = adContext;
        this.A01 = _3h.A00(this.A02.A02());
        Context context = getContext();
        this.A00 = new RelativeLayout(context);
        addView(this.A00, new RelativeLayout.LayoutParams(-1, -1));
        D3.A0K(this.A00, -1728053248);
        this.A00.setOnClickListener(new EM(this));
    }

    /**
     * Full-width params aligned to the parent's bottom (rule 12), with match-parent height when
     * true and wrap-content height when false; for example, A0B(false) gives a bottom card only as
     * tall as its content.
     */
    public static RelativeLayout.LayoutParams A0B(boolean matchParentHeight) {
        int width = -1;
        int height = matchParentHeight ? -1 : -2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(12);
        return layoutParams;
    }

    /**
     * Groups ChangeBounds and Explode with ordering 0 (ORDERING_TOGETHER), so both run at once,
     * and passes the set to D3.A0T.
     */
    private void A0C() {
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.setOrdering(0);
        TransitionSet transitionSetAfterTransition = transitionSet.addTransition(new ChangeBounds());
        transitionSetAfterTransition.addTransition(new Explode());
        D3.A0T(this, transitionSet);
    }

    @Override
    public final boolean A0P() {
        return false;
    }

    @Override
    public final void A0L() {
        _3k adFeedbackOption = this.A01.A0A();
        k1_2 adContext = this.A02;
        EW infoItemView = new EW(adContext);
        infoItemView.setInfo(DB.HIDE_AD, this.A01.A0H(), this.A01.A0G());
        infoItemView.setOnClickListener(new EN(this));
        _3k adFeedbackOption2 = this.A01.A0B();
        k1_2 adContext2 = this.A02;
        EW adInfoItemView = new EW(adContext2);
        adInfoItemView.setInfo(DB.REPORT_AD, this.A01.A0L(), this.A01.A0K());
        adInfoItemView.setOnClickListener(new EO(this));
        k1_2 adContext3 = this.A02;
        EW adInfoItemView2 = new EW(adContext3);
        // The AdChoices item has an empty subtitle.
        adInfoItemView2.setInfo(DB.AD_CHOICES_ICON, this.A01.A0M(), "");
        adInfoItemView2.setOnClickListener(new EP(this));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        Context context = getContext();
        LinearLayout linearLayout = new LinearLayout(context);
        // A clickable card consumes taps inside it, so only taps outside reach the EM listener on
        // A00.
        linearLayout.setClickable(true);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(A04 * 2, A04, A04 * 2, A04);
        D3.A0K(linearLayout, -1);
        // Hide and Report items are added only when their _3k option has children; the AdChoices
        // item is always added.
        if (!adFeedbackOption.A05().isEmpty()) {
            linearLayout.addView(infoItemView, layoutParams);
        }
        if (!adFeedbackOption2.A05().isEmpty()) {
            linearLayout.addView(adInfoItemView, layoutParams);
        }
        linearLayout.addView(adInfoItemView2, layoutParams);
        A0C();
        this.A00.removeAllViews();
        this.A00.addView(linearLayout, A0B(false));
    }

    @Override
    public final void A0M() {
        D3.A0G(this);
        this.A00.removeAllViews();
        D3.A0H(this);
    }

    @Override
    public final void A0N(_3k adFeedbackOption, _3i feedbackFlow) {
        String heading;
        // The _3i.A05 flow leaves the current content unchanged.
        if (feedbackFlow == _3i.A05) {
            return;
        }
        boolean isReportFlow = feedbackFlow == _3i.A06;
        k1_2 adContext = this.A02;
        EJ adFeedbackStyle = this.A0B;
        EF adHiddenViewBuilder = new EF(adContext, adFeedbackStyle);
        if (isReportFlow) {
            _3g adModel = this.A01;
            String[] strArr = A03;
            if (strArr[4].length() != 10) {
                throw new RuntimeException();
            }
            strArr[6] = "";
            heading = adModel.A0F();
        } else {
            // The hide heading here comes from _3g.A0E().
            heading = this.A01.A0E();
        }
        EF styledBuilder = adHiddenViewBuilder.A0I(heading).A0H(this.A01.A0D()).A0F(adFeedbackOption.A04()).A0E(isReportFlow ? DB.REPORT_AD : DB.HIDE_AD).A0D(isReportFlow ? -552389 : -13272859);
        String footer;
        // The footer comes from messageProvider.A01() only when a provider was given; otherwise it
        // is empty.
        if (this.A0A != null) {
            _2n messageProvider = this.A0A;
            if (A03[1].charAt(11) != 'X') {
                footer = messageProvider.A01();
            } else {
                A03[0] = "";
                footer = messageProvider.A01();
            }
        } else {
            footer = "";
        }
        EG adHiddenViewBuild = styledBuilder.A0G(footer).A0M();
        D3.A0K(adHiddenViewBuild, -1);
        D3.A0R(this);
        this.A00.removeAllViews();
        // The result view fills the parent's height, unlike the cards from A0L and A0O.
        this.A00.addView(adHiddenViewBuild, A0B(true));
    }

    @Override
    public final void A0O(_3k adFeedbackOption, _3i feedbackFlow) {
        boolean isReportFlow = feedbackFlow == _3i.A06;
        k1_2 adContext = this.A02;
        EJ adFeedbackStyle = this.A0B;
        _3g adModel = this.A01;
        // Title and icon follow the flow: A0L with REPORT_AD for _3i.A06, A0H with HIDE_AD for all
        // others.
        EZ adOptionsListView = new EZ(adContext, adFeedbackOption, adFeedbackStyle, isReportFlow ? adModel.A0L() : adModel.A0H(), isReportFlow ? DB.REPORT_AD : DB.HIDE_AD);
        // Clickable for the same reason as the A0L card: taps on the list must not reach the A00
        // listener.
        adOptionsListView.setClickable(true);
        D3.A0K(adOptionsListView, -1);
        adOptionsListView.setPadding(A04 * 2, A04, A04 * 2, A04);
        A0C();
        this.A00.removeAllViews();
        RelativeLayout relativeLayout = this.A00;
        String[] strArr = A03;
        if (strArr[3].charAt(9) == strArr[5].charAt(9)) {
            throw new RuntimeException();
        }
        A03[1] = "";
        relativeLayout.addView(adOptionsListView, A0B(false));
    }
}
