// Stand-in for androidx.credentials (Credential Manager): a failure to get a credential.
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    public static final String TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";

    /**
     * Unlike the library, no getter exposes this type.
     */
    private final String type;

    public GetCredentialException(String type, String message) {
        super(message);
        this.type = type;
    }
}
