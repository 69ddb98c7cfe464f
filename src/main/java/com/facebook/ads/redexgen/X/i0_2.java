/*
 * On A05, when hz.A01 of the task's A01 is non-null, sends the task's text field content through
 * AG5 as a parameter map; the dialog is cancelled either way.
 */
package com.facebook.ads.redexgen.X;

import android.content.DialogInterface;

public final class i0_2 extends BY {
    public final DialogInterface A00;
    public final DG A01;

    public i0_2(DG adWarningDialogSubmitTask, DialogInterface dialog) {
        this.A01 = adWarningDialogSubmitTask;
        this.A00 = dialog;
    }

    @Override
    public final void A05() {
        if (hz.A01(this.A01.A01) != null) {
            hz.A01(this.A01.A01).AG5(BE.A03(hz.A00(this.A01.A01)), new Jf().A05(hz.A04(this.A01.A01, this.A01.A00.getText().toString())).A08());
        }
        this.A00.cancel();
    }
}
