// Stand-in for the Google API client's Android extension (google-api-client-android, which needs
// play-services-auth outside Maven Central): no account is signed in, so no request is authorized.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private final String scope;
    private String accountName;

    private GoogleAccountCredential(String scope) {
        this.scope = scope;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential("oauth2: " + String.join(" ", scopes));
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    /** The device holds no Google account, so none is selected. */
    public Account getSelectedAccount() {
        return null;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        // Always throws, where the real credential fetches an OAuth token for the request.
        throw new IOException("not signed in: no account " + accountName + " for " + scope);
    }
}
