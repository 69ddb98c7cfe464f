/*
 * Loads the signed-in user's People API profile and passes it to PluginState.resultCallback as the
 * googleId, the profile's JSON text and a null error, or as the googleId, null and a "gpa_" error
 * string. GoogleSignInHelper calls fetchProfile once the needed scopes are granted, and
 * buildProfileJson parses the JSON text.
 */
package googlesignin;

import plugins.Logger;
import plugins.PluginState;
import plugins.ResultCallback;
import utils.AppInfo;
import com.taltavik.riextensions.AdContext;

import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Person;

import java.util.Collection;
import java.util.concurrent.Executors;

public class PeopleFetcher {
    public static void fetchProfile(final String googleId){
        Collection<String> PEOPLE_API_SCOPES = Logger.getPeopleScopes();
        final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2((Context) AdContext.activity,PEOPLE_API_SCOPES);
        Logger.log("credential: "+credential, PeopleFetcher.class);
        // The id passed in is used as the account name, so GoogleAccountCredential gets OAuth
        // tokens for that account when the request runs.
        credential.setSelectedAccountName(googleId);
        Logger.log("credential getSelectedAccount: "+credential.getSelectedAccount(), PeopleFetcher.class);


        final HttpTransport transport = AndroidHttp.newCompatibleTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

        final PeopleService peopleService = new PeopleService.Builder(transport,
                jsonFactory,
                credential)
                .setApplicationName(AppInfo.getAppName())
                .build();

        // Checked before any network work so a timed-out sign-in does not start a request; the
        // callback is null-checked because it is shared static state.
        if(PluginState.hasTimedOut("PeopleAPIbuilder.build()")) {
            ResultCallback timeoutCallback = PluginState.resultCallback;
            if (timeoutCallback != null) {
                timeoutCallback.onResult(null, null, "timeOut");
            }
            return;
        }

        // The executor is created once and kept in PluginState, so later fetches queue behind
        // earlier ones on the same thread.
        if (PluginState.executor == null) {
            PluginState.executor = Executors.newSingleThreadExecutor();
        }

        PluginState.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute() is a blocking HTTP call, which is why it runs on the executor; the
                    // personFields list limits the response to the three fields buildProfileJson
                    // reads.
                    Person meProfile = peopleService.people().get("people/me")
                            .setPersonFields("names,birthdays,genders")
                            .execute();

                    if(PluginState.hasTimedOut("PeopleAPI")) {
                        PluginState.resultCallback.onResult(null, null, "timeOut");
                        return;
                    }

                    Logger.log("meProfile: "+meProfile.toString(), PeopleFetcher.class);
                    ResultCallback callback = PluginState.resultCallback;
                    if (callback != null) {
                        // toString on the Person model gives its JSON form, which is passed on as
                        // the profile string.
                        callback.onResult(googleId, meProfile.toString(), null);
                    }
                }
                catch (Exception e){
                    ResultCallback callback = PluginState.resultCallback;
                    if (callback != null) {
                        callback.onResult(googleId, null, "gpa_"+e.toString());
                    }
                    e.printStackTrace();
                }
            }
        });
    }

}
