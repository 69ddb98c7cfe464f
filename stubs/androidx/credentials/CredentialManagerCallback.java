// Stand-in for androidx.credentials (Credential Manager): the outcome of a Credential Manager call.
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Exception> {
    void onResult(R result);

    void onError(E e);
}
