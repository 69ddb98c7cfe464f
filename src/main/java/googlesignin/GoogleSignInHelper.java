/*
 * Runs a Google sign-in through Credential Manager, asks Play services to authorize extra scopes
 * for the returned ID token, then hands the account to PeopleFetcher to load the profile. signIn
 * stores the caller's callback and starts a timeout in PluginState. The credential callback calls
 * processCredential, whose authorization result either starts PeopleFetcher directly or opens a
 * consent screen whose result comes back through onActivityResult. Results and error strings go to
 * that one shared callback, and the asynchronous steps check the timeout before acting. signOut
 * clears credential state and waits briefly; buildProfileJson and its birthday helpers flatten the
 * People API JSON into a small object.
 */
package googlesignin;

import plugins.Logger;
import plugins.PluginBase;
import plugins.PluginState;
import plugins.ResultCallback;
import listeners.ActivityResultListener;
import utils.AppInfo;
import com.taltavik.riextensions.AdContext;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException;
import com.taltavik.riextensions.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInHelper extends PluginBase implements ActivityResultListener {

    /**
     * Created in signIn and reused by signOut, which creates its own only when no sign-in has run
     * yet.
     */
    public CredentialManager credentialManager;
    /**
     * Set by processCredential and read later by the authorization success path and by
     * onActivityResult, so it must be set before the consent screen returns.
     */
    public GoogleIdTokenCredential idTokenCredential;


    public GoogleSignInHelper() {
    }

    @Override
    public void initialize() {
        // Registering with AdContext.listeners is what routes onActivityResult here; without it
        // the consent screen's result for request code 124 would not reach this helper and the
        // flow would stop after consent.
        AdContext.listeners.add(this);
    }


    /**
     * Static entry used by signIn's credential callback; a GoogleIdTokenParsingException from
     * createFrom propagates out to that callback, which reports it with the "gcm_res_ " prefix.
     */
    public static void handleCredentialResponse(GoogleSignInHelper helper, GetCredentialResponse response) throws GoogleIdTokenParsingException {
        helper.processCredential(response);
    }

    /**
     * Stores the Google ID token. When the credential type is unsupported, an error is reported
     * and the authorization request below does not run.
     */
    public final void processCredential(GetCredentialResponse response) throws GoogleIdTokenParsingException {
        // Handle the successfully returned credential.
        Credential credential = response.getCredential();
        // Check if credential is of type Google ID
        if (credential instanceof CustomCredential) {
            // Only a CustomCredential whose type is the Google ID token type is parsed; any other
            // custom type is reported and ends the flow.
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                // Create a Google ID Token
                idTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
            } else {
                Logger.log("unsupported credential type: " + credential, GoogleSignInHelper.class);
                PluginState.resultCallback.onResult(null, null, "unsupported credential type: " + credential);
                return;
            }
        } else if (credential instanceof GoogleIdTokenCredential) {
            idTokenCredential = (GoogleIdTokenCredential) credential;
        }
        else{
            Logger.log("unsupported credential type: " + credential, GoogleSignInHelper.class);
            PluginState.resultCallback.onResult(null, null, "unsupported credential type: " + credential);
            return;
        }


        // The scope list comes from Logger.getAuthorizationScopes; the authorization client checks
        // it against what the account has already granted.
        List scopes = Logger.getAuthorizationScopes();
        AuthorizationRequest authorizationRequest =
                AuthorizationRequest.builder()
                        .setRequestedScopes(scopes)
                        .build();

        // Authorization runs as a Play services Task; failure and cancellation each report an
        // error string, while success continues to either the consent screen or PeopleFetcher.
        Identity.getAuthorizationClient((Context) AdContext.activity).authorize(authorizationRequest)
                .addOnSuccessListener(
                        new OnSuccessListener<AuthorizationResult>() {
                            @Override
                            public void onSuccess(AuthorizationResult authorizationResult) {
                                // Checked first so a success arriving after the timer expired
                                // reports "timeOut" instead of opening UI or starting a fetch.
                                if(PluginState.hasTimedOut("OnSuccessListener<AuthorizationResult")) {
                                    PluginState.resultCallback.onResult(null, null, "timeOut");
                                    return;
                                }
                                Logger.log("OnSuccessListener<AuthorizationResult ", GoogleSignInHelper.class);
                                // hasResolution means the user still has to grant some scope; the
                                // pending intent shows the consent screen, and its result returns
                                // through onActivityResult with request code 124, which must match
                                // the check there.
                                if (authorizationResult.hasResolution()) {
                                    // Access needs to be granted by the user
                                    PendingIntent pendingIntent = authorizationResult.getPendingIntent();
                                    try {
                                        ((Activity) AdContext.activity).startIntentSenderForResult(
                                                pendingIntent.getIntentSender(),
                                                124,
                                                null, 0, 0, 0, null);
                                    } catch (IntentSender.SendIntentException e) {
                                        Logger.log("Couldn't start Authorization UI: " + e.getLocalizedMessage(), GoogleSignInHelper.class);
                                        PluginState.resultCallback.onResult(null, null, "gcm_success_" + e.toString());
                                    }
                                } else {
                                    // Access already granted, continue with user action
                                    Logger.log("Access already granted: gitc_id: " + getIdTokenCredential(GoogleSignInHelper.this).getId(), GoogleSignInHelper.class);
                                    // No consent is needed, so the profile fetch starts at once
                                    // with the credential's id, which GoogleIdTokenCredential
                                    // gives as the account's email and PeopleFetcher uses as the
                                    // account name.
                                    PeopleFetcher.fetchProfile(getIdTokenCredential(GoogleSignInHelper.this).getId());
                                }
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.log("OnFailureListener onFailure", GoogleSignInHelper.class);
                        PluginState.resultCallback.onResult(null, null, "gcm_sign_in_fail_"+e.toString());
                        e.printStackTrace();
                    }
                }).addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Logger.log("OnCanceledListener onCanceled", GoogleSignInHelper.class);
                        PluginState.resultCallback.onResult(null, null, "gcm_sign_in_user_cancel");
                    }
                });
    }

    public static GoogleIdTokenCredential getIdTokenCredential(GoogleSignInHelper h) {
        return h.idTokenCredential;
    }

    @Override
    public void signIn(ResultCallback callback) {
        // The callback lives in shared static state so later steps, including onActivityResult and
        // PeopleFetcher, report to it; a second signIn replaces it.
        PluginState.resultCallback = callback;
        // Starts the window that each later hasTimedOut check measures against.
        PluginState.startTimeoutTimer();
        try {
            credentialManager = CredentialManager.create((Context) AdContext.activity);
            // The server client id is read from a string resource and passed to
            // GetSignInWithGoogleOption, which needs it to issue an ID token.
            String serverClientId = ((Context) AdContext.activity).getString(R.string.e);
            GetSignInWithGoogleOption googleIdOption = new GetSignInWithGoogleOption.Builder(
                    serverClientId)
                    .build();

            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .setPreferImmediatelyAvailableCredentials(true)
                    .build();

            // Runs on the executor created below, not the UI thread; a success goes through
            // processCredential, while an error, including the user dismissing the sign-in sheet,
            // is reported with the "gcm_onError_" prefix.
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> signInCallback = new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                @Override
                public void onResult(GetCredentialResponse result) {
                    if(PluginState.hasTimedOut("CredentialManagerCallback_onResult")) {
                        PluginState.resultCallback.onResult(null, null, "timeOut");
                        return;
                    }

                    try {
                        handleCredentialResponse(GoogleSignInHelper.this, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PluginState.resultCallback.onResult(null, null, "gcm_res_ " + e.toString());
                    }
                }

                @Override
                public void onError(GetCredentialException e) {
                    Logger.log("handleFailure result: "+e, GoogleSignInHelper.class);
                    PluginState.resultCallback.onResult(null, null, "gcm_onError_" + e.toString());
                }
            };

            android.os.CancellationSignal cs = new android.os.CancellationSignal();
            // A new single-thread executor per call keeps the credential callback off the main
            // thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            credentialManager.getCredentialAsync(
                    (Activity) AdContext.activity,
                    request,
                    cs,
                    executor,
                    signInCallback
            );
        } catch (Exception e) {
            // Synchronous failures, such as a missing resource or a context that is not an
            // Activity, are reported here instead of being thrown to the caller.
            PluginState.resultCallback.onResult(null, null, "gcm_sign_in " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Object intent) {

    }

    @Override
    public void onResume(Object o) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object intent) {
        // Ignored when the result is not for request code 124 or no sign-in has set a callback.
        if(requestCode != 124 || PluginState.resultCallback == null) return;
        Logger.log("onActivityResult", GoogleSignInHelper.class);
        try {


            // Throws ApiException when the intent carries a failed or cancelled authorization; the
            // call is used here only for whether it throws.
            Identity.getAuthorizationClient((Context) AdContext.activity).getAuthorizationResultFromIntent((Intent)intent);


            // Relies on idTokenCredential, which processCredential set before the consent screen
            // opened.
            Logger.log("gitc_id: " + idTokenCredential.getId(), GoogleSignInHelper.class);
            PeopleFetcher.fetchProfile(idTokenCredential.getId());

        } catch (ApiException e) {
            // Only a cancelled activity is reported to the callback; other ApiException cases are
            // only printed.
            if (resultCode == Activity.RESULT_CANCELED) {
                PluginState.resultCallback.onResult(null, null, "activity_cancelled");
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Object o) {

    }

    @Override
    public void onDestroy(Object o) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void signOut() {

        // Creating the manager here lets sign-out run even when signIn was never called in this
        // process.
        if(credentialManager == null) {
            credentialManager = CredentialManager.create((Context) AdContext.activity);
        }

        ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
        // A one-element array lets the anonymous callback, running on the executor thread, set a
        // flag that the wait loop below reads.
        boolean[] done = {false};
        // Create the ClearCredentialStateCallback
        CredentialManagerCallback<Void, ClearCredentialException> callbackSignOut = new CredentialManagerCallback<Void, ClearCredentialException>() {
            @Override
            public void onResult(Void result) {
                Logger.log("sign out success", GoogleSignInHelper.class);
                done[0] = true;
            }

            @Override
            public void onError(ClearCredentialException e) {
                // handle error
                Logger.log("sign out error "+e, GoogleSignInHelper.class);
                e.printStackTrace();
                done[0] = true;
            }
        };

        CancellationSignal cs = new android.os.CancellationSignal();
        ExecutorService executor = Executors.newSingleThreadExecutor();

        credentialManager.clearCredentialStateAsync(
                clearRequest,
                cs,
                executor,
                callbackSignOut

        );
        // The loop polls every 100 ms up to 2000 ms, so it returns even if the callback never
        // fires, after about 20 loops; a callback arriving at 250 ms ends the wait with loops at
        // 3.
        long startTime = System.currentTimeMillis();
        int loops = 0;
        // Wait up to two seconds for the sign-out callback
        while (!done[0] &&(System.currentTimeMillis() - startTime < 2000)){
            loops++;
            AppInfo.sleep(100);
        }
        Logger.log("loops waited: "+ loops, GoogleSignInHelper.class);


    }

    /**
     * Returns null when googleId is null or the profile cannot be parsed, and only the googleID
     * key when profile is null. Example: names[0].unstructuredName "Ann Lee",
     * genders[0].formattedValue "Female" and a birthday of day 5, month 3, year 1990 give
     * googleName "Ann Lee", googleGender "Female" and googleDOB "5/3/1990".
     */
    @Override
    public JSONObject buildProfileJson(String googleId, String profile) {

        if (googleId == null){
            return null;
        }
        try {
            if (profile == null) {
                JSONObject profileObj = new JSONObject();
                profileObj.put("googleID", googleId);
                return profileObj;
            }

            JSONObject json = new JSONObject(profile);

            // Only the first entry of names and genders is read; a missing array or key throws
            // JSONException, caught below, so the whole result becomes null rather than a partial
            // object.
            JSONArray array = json.getJSONArray("names");
            JSONObject str = array.getJSONObject(0);
            String googleName = str.getString("unstructuredName");

            array = json.getJSONArray("genders");
            str = array.getJSONObject(0);
            String googleGender = str.getString("formattedValue");

            String googleDob = extractBirthday(json);

            JSONObject profileObj = new JSONObject();
            profileObj.put("googleID", googleId);
            profileObj.put("googleName", googleName);
            profileObj.put("googleDOB", googleDob);
            profileObj.put("googleGender", googleGender);
            return profileObj;

        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }
    /**
     * Prefers the first birthday entry that has day, month and year; otherwise it formats entry 0,
     * so a profile with only a yearless birthday still yields a partial date. An empty or absent
     * birthdays array throws JSONException up to buildProfileJson.
     */
    public final String extractBirthday(JSONObject json) throws JSONException {
        JSONArray birthdays = json.getJSONArray("birthdays");

        // First try to find full birthday
        for (int i = 0; i < birthdays.length(); i++) {
            JSONObject obj = birthdays.getJSONObject(i);
            JSONObject date = obj.getJSONObject("date");
            if (date.has("day") && date.has("month") && date.has("year")) {
                return formatBirthday(date);
            }
        }

        // If no full date found, fallback
        JSONObject date = birthdays.getJSONObject(0).getJSONObject("date");
        return formatBirthday(date);
    }

    /**
     * Builds "day/month/year" without zero padding, putting "NA" for each missing part; for
     * example day 5 and month 3 with no year give "5/3/NA". A value that getInt cannot read makes
     * the whole result "NA".
     */
    public final String formatBirthday(JSONObject date) {
        try {
            String day   = date.has("day")   ? String.valueOf(date.getInt("day"))   : "NA";
            String month = date.has("month") ? String.valueOf(date.getInt("month")) : "NA";
            String year  = date.has("year")  ? String.valueOf(date.getInt("year"))  : "NA";
            return day + "/" + month + "/" + year;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "NA";
    }

}
