// Stand-in for androidx.credentials (Credential Manager): a request for a credential.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public class GetCredentialRequest {
    private final List<CredentialOption> credentialOptions;
    private final boolean preferImmediatelyAvailableCredentials;

    private GetCredentialRequest(List<CredentialOption> credentialOptions, boolean preferImmediatelyAvailableCredentials) {
        this.credentialOptions = credentialOptions;
        this.preferImmediatelyAvailableCredentials = preferImmediatelyAvailableCredentials;
    }

    public static class Builder {
        private final List<CredentialOption> credentialOptions = new ArrayList<>();
        private boolean preferImmediatelyAvailableCredentials;

        public Builder addCredentialOption(CredentialOption option) {
            credentialOptions.add(option);
            return this;
        }

        public Builder setPreferImmediatelyAvailableCredentials(boolean prefer) {
            preferImmediatelyAvailableCredentials = prefer;
            return this;
        }

        /**
         * An empty option list is accepted here, whereas the library's request rejects one with an
         * IllegalArgumentException.
         */
        public GetCredentialRequest build() {
            return new GetCredentialRequest(credentialOptions, preferImmediatelyAvailableCredentials);
        }
    }
}
