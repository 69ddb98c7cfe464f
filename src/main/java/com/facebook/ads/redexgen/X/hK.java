/*
 * An Ff that measures itself as a square and applies its scale type only during measurement.
 * onMeasure picks the side from whichever dimensions are exact, and setScaleType just records the
 * value for the next pass.
 */
package com.facebook.ads.redexgen.X;

import android.view.View;
import android.widget.ImageView;

public final class hK extends Ff {
    public static String[] A01 = {"", "", "", "", "", "", "", ""};
    public ImageView.ScaleType A00;

    public hK(k1_2 adContext) {
        super(adContext);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Worked cases: width exact 300 and height exact 200 gives 200x200; width exact 300 with
        // height size 0 gives 300x300; height exact 200 with width size 150 gives 150x150.
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        if (View.MeasureSpec.getMode(widthMeasureSpec) == 1073741824 && View.MeasureSpec.getMode(heightMeasureSpec) == 1073741824) {
            int side = Math.min(widthSize, heightSize);
            setMeasuredDimension(side, side);
        } else if (View.MeasureSpec.getMode(widthMeasureSpec) == 1073741824) {
            if (heightSize > 0) {
                widthSize = Math.min(widthSize, heightSize);
            }
            setMeasuredDimension(widthSize, widthSize);
        } else if (View.MeasureSpec.getMode(heightMeasureSpec) == 1073741824) {
            if (widthSize > 0) {
                heightSize = Math.min(widthSize, heightSize);
            }
            setMeasuredDimension(heightSize, heightSize);
        } else {
            // With neither dimension exact, Ff's own measurement is used unchanged and may not be
            // square.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // A recorded scale type is passed to the real setter after every measure pass; until one
        // is set, nothing is applied here.
        if (this.A00 != null) {
            ImageView.ScaleType scaleType = this.A00;
            String[] strArr = A01;
            if (strArr[2].length() != 15) {
                throw new RuntimeException();
            }
            A01[0] = "";
            super.setScaleType(scaleType);
        }
    }

    @Override // android.widget.ImageView
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.A00 = scaleType;
    }
}
