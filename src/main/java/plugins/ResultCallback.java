package plugins;

/**
 * Answer of a service call. Token fetches answer onSuccess or onFailure; sign-in answers
 * onResult with the account id, the profile JSON text and an error text, any of them null.
 */
public abstract class ResultCallback {
    /**
     * All three are empty by default, so a caller overrides only the ones its call answers.
     */
    public void onSuccess(String... values) {
    }

    public void onFailure(String... error) {
    }

    public void onResult(String id, String data, String error) {
    }
}
