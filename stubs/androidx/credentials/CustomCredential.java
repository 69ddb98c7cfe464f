// Stand-in for androidx.credentials (Credential Manager): a credential of a type the library does not know itself.
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
