/*
 * Decides when to show a rating dialog. loadConfig reads thresholds from JSON. showIfEligible
 * checks the launch count and cleared level against minimums and intervals, then a per-session cap
 * and a lifetime cap whose count GamePrefs stores as a string. Until loadConfig sets them, the
 * MAX_VALUE launch minimum and the zero lifetime cap keep the dialog hidden.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

import com.taltavik.riextensions.AdContext;
import app.ads.AdManager2;

public class RatingPrompt {
    public static int dialogId = 10021;
    public static int minLaunchCount=Integer.MAX_VALUE;
    public static int launchCountInterval= Integer.MAX_VALUE;
    public static int minLevelCleared=0;
    public static int levelClearInterval=Integer.MAX_VALUE;
    public static int maxShowsPerLife;
    public static int maxShowsPerSession=1;
    public static String dialogTitle;
    public static String dialogMessage;
    public static int shownThisSession=0;

    public static void incrementShownCount() {
        int i = Integer.parseInt(GamePrefs.getString("maxNoOfCountShown", "0"));
        i++;
        GamePrefs.putString("maxNoOfCountShown", i + "");
    }

    /**
     * Title and message are optional. A missing condition or limit key throws JSONException, which
     * is printed, and only the fields read before it change. shownThisSession resets even for null
     * or empty data.
     */
    public static void loadConfig(String data) {
        try {
            shownThisSession=0;
            if (data==null) return;
            if (data.equals("")) return;
            JSONObject object = new JSONObject(data);
            if (object.has("title")) dialogTitle = object.getString("title");
            if (object.has("message"))dialogMessage = object.getString("message");
            JSONObject condition1=object.getJSONObject("launchCountCondition");
            minLaunchCount = condition1.getInt("greaterThanEqual");
            launchCountInterval = condition1.getInt("interval");
            JSONObject condition2=object.getJSONObject("levelClearCondition");
            minLevelCleared = condition2.getInt("greaterThanEqual");
            levelClearInterval = condition2.getInt("interval");
            maxShowsPerLife = object.getInt("maxTimesToShowThroughOutGameLife");
            maxShowsPerSession = object.getInt("maxTimesToShowInASession");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void showIfEligible(int levelCleared) {
        try {
            if (AdContext.launchCount<minLaunchCount)return;
            if (levelCleared<minLevelCleared)return;
            // Each interval check needs an exact multiple: an interval of 3 passes launches 3, 6
            // and 9. An interval of 0 throws ArithmeticException, which the catch below prints.
            if (AdContext.launchCount%launchCountInterval!=0)return;
            if (levelCleared%levelClearInterval!=0)return;
            if (shownThisSession>=maxShowsPerSession)return;
            if (Integer.parseInt(GamePrefs.getString("maxNoOfCountShown", "0"))>=maxShowsPerLife)return;
            // When the dialog cannot be built, the ad manager is shown in its place if it is ready,
            // and this still counts toward both limits.
            if (dialogTitle==null||dialogMessage==null){
                if (!AdManager2.isReady()) return;
                shownThisSession++;
                incrementShownCount();
                AdManager2.show();
                return;
            }
            shownThisSession++;
            incrementShownCount();
            System.out.println("notifications>>> inside creating Dialogbox");
            // The literal 10021 matches the default dialogId.
            PlatformService.showSimpleDialog(10021, dialogTitle,dialogMessage,new String[] {"Yes", "Skip"});
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
