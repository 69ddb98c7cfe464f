// Stand-in for Google ID (googleid): asks Credential Manager for a "Sign in with Google" credential.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetSignInWithGoogleOption extends CredentialOption {
    private final String serverClientId;

    private GetSignInWithGoogleOption(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private final String serverClientId;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption(serverClientId);
        }
    }
}
