// Stand-in for androidx.credentials (Credential Manager): a failure to clear the signed-in state.
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
    public ClearCredentialException(String message) {
        super(message);
    }
}
