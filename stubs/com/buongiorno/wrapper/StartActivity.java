// Stand-in for the Buongiorno wrapper library: starts an activity through the given context.
package com.buongiorno.wrapper;

import android.content.Context;
import android.content.Intent;

public final class StartActivity {
    private StartActivity() {
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
