/*
 * Shows a server-side ad full screen. onCreate hides the title and status bar, tries immersive
 * mode, and fills the window with an AdView built from intent extras and the bitmap held
 * statically in ServersideAd. Pressing back runs the default handling and then closes the view.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

import debug.Debug;

public class ServerSideAdActivity extends Activity {

    public AdView adView = null;



    public Context context;

    public void setImmersiveMode() {
        final View decorView = getWindow().getDecorView();

        try {
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            // Called through reflection. Any failure, such as the method not being found, is only
            // logged, and the window stays fullscreen without immersive mode.
            Method setSystemUiVisibility = View.class.getMethod("setSystemUiVisibility", int.class);
            setSystemUiVisibility.invoke(decorView, flags);

        } catch (Exception e) {
            Debug.log("Can't set immersive mode");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adView != null) {
            adView.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setImmersiveMode();

        context = this;
        String text = (String) getIntent().getSerializableExtra("text");
        String clickUrl = (String) getIntent().getSerializableExtra("clickUrl");
        String []beacons = (String[]) getIntent().getSerializableExtra("beacons");
        String spot = (String) getIntent().getSerializableExtra("spot");
        // Every extra is read as a Serializable, and this one must be present as a Float, since a
        // missing value cannot be unboxed.
        float cacheTimeInSeconds = (float) getIntent().getSerializableExtra("cacheTimeInSeconds");

        // The bitmap comes from ServersideAd.bitmap, not the intent, so it must be set before this
        // activity starts.
        adView = new AdView(this, text, clickUrl, beacons, ServersideAd.bitmap, spot ,cacheTimeInSeconds);
        setContentView(adView);
    }
}
