// Stand-in for androidx.credentials (Credential Manager): a request to forget the signed-in state.
package androidx.credentials;

public class ClearCredentialStateRequest {
}
