/*
 * Hosts an F8 child that fills this view (-1, -1 is match parent in both directions) and loads
 * media into it from a URL.
 */
package com.facebook.ads.redexgen.X;

import android.view.View;
import android.widget.RelativeLayout;

public final class he extends Dh {
    public final F8 A00;

    public he(k1_2 adContext, View.OnClickListener onClickListener) {
        super(adContext, onClickListener);
        this.A00 = new F8(adContext);
        addView(this.A00, new RelativeLayout.LayoutParams(-1, -1));
    }

    public final he A0F(String mediaUrl) {
        gc mediaLoader = new gc(this.A00, super.A01);
        // The child's current height and width are read at call time, so before layout they can
        // still be zero.
        mediaLoader.A05(this.A00.getHeight(), this.A00.getWidth()).A06(new hf(this)).A07(mediaUrl);
        A0C();
        return this;
    }

    @Override
    public int getMediaViewId() {
        return this.A00.getId();
    }
}
