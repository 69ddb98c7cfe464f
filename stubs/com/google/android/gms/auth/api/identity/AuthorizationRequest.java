// Stand-in for Play services identity (play-services-auth): the scopes an app asks access to.
package com.google.android.gms.auth.api.identity;

import java.util.List;

public class AuthorizationRequest {
    private final List<?> requestedScopes;

    private AuthorizationRequest(List<?> requestedScopes) {
        this.requestedScopes = requestedScopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private List<?> requestedScopes;

        /**
         * Accepts a list of any element type, where the library's builder takes a List of Scope.
         */
        public Builder setRequestedScopes(List<?> requestedScopes) {
            this.requestedScopes = requestedScopes;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(requestedScopes);
        }
    }
}
