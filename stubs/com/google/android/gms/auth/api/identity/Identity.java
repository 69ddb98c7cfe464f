// Stand-in for Play services identity (play-services-auth): entry point of the authorization client.
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
    private Identity() {
    }

    public static AuthorizationClient getAuthorizationClient(Context context) {
        return new AuthorizationClient();
    }
}
