// Stand-in for Play services identity (play-services-auth): no account is signed in, so authorization fails.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AuthorizationClient {
    static final int SIGN_IN_REQUIRED = 4;

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        // Always fails; Play services can succeed.
        return Tasks.forException(new ApiException(SIGN_IN_REQUIRED, "not signed in"));
    }

    public AuthorizationResult getAuthorizationResultFromIntent(Intent intent) throws ApiException {
        throw new ApiException(SIGN_IN_REQUIRED, "not signed in");
    }
}
