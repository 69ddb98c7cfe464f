// Stand-in for Play services identity (play-services-auth): the outcome of an authorization.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public class AuthorizationResult {
    private final PendingIntent pendingIntent;

    public AuthorizationResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public boolean hasResolution() {
        return pendingIntent != null;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
