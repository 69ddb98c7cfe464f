/*
 * Builds the shared loading spinner: a ProgressBar stored in AndroidLauncher.progressBar with a
 * circular indeterminate drawable, plus wrap-content layout params. PlatformBridge later positions
 * it with these params, shows it and removes it.
 */
package app.platform;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taltavik.newgameproject.android.AndroidLauncher;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class LoadingSpinner {
    public static RelativeLayout.LayoutParams layoutParams;

    public static void createSpinner(RelativeLayout layout, Context context) {
        AndroidLauncher.progressBar = new ProgressBar(context);
        AndroidLauncher.progressBar.getIndeterminateDrawable().setColorFilter(0xFF00FFFF, PorterDuff.Mode.MULTIPLY);

        // Kept static because PlatformBridge.setWindowSize sets its margins, so createSpinner must
        // run before the spinner is positioned.
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);


        // Sweep speed 1 and stroke width 12 set how fast the arc moves and how thick it is drawn.
        CircularProgressDrawable mDrawable = new CircularProgressDrawable.Builder(context)
                .sweepSpeed(1f)
                .strokeWidth(12f)
                .build();
        AndroidLauncher.progressBar.setIndeterminateDrawable(mDrawable);
    }
}
