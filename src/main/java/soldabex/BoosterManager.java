/*
 * Builds the booster registry from RemoteConfig's booster config when present, otherwise from the
 * bundled Configs/playerBooster.json, and keys each booster by its JSON entry name in a lookup map
 * and an ordered list.
 */
package soldabex;

import app.core.ObjectList;
import app.core.ObjectMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BoosterManager {

    public static ObjectMap boosterMap;


    public static ObjectList boosterList;

    /**
     * Returns the configured duration, or defaultValue when boosters are not loaded or the id is
     * unknown.
     */
    public static float getBoosterValue(String boosterId, float defaultValue) {
        Booster booster = null;
        if (boosterMap != null)
            booster = (Booster) boosterMap.get(boosterId);

        if (booster != null)
            return booster.getDuration();

        return defaultValue;
    }

    public static void loadBoosters() {
        boosterList = new ObjectList();
        boosterMap = new ObjectMap();

        JsonValue json = null;

        if (RemoteConfig.boosterConfig != null)
            json = RemoteConfig.boosterConfig;
        else
            json = new JsonReader().parse(Gdx.files.internal("Configs/playerBooster.json"));

        for (int i = 0; i < json.size; i++) {
            JsonValue child = json.get(i);

            String name = child.getString("name");
            int cost = Integer.parseInt(child.getString("cost"));
            String id = child.name;
            // Without a duration entry the booster stores -1, and getBoosterValue then returns
            // that -1 rather than its default.
            float duration = -1;

            if (child.has("duration"))
                duration = Float.parseFloat(child.getString("duration"));

            // The cost is divided by 3 using integer division: 100 becomes 33, and any cost below
            // 3 becomes 0, which makes the booster free and unlocks it.
            Booster booster = new Booster(id, name, cost / 3, duration);

            boosterMap.put(id, booster);
            boosterList.add(booster);
        }
    }

    public static void lockBooster(String boosterId) {
        Booster booster = null;
        if (boosterMap != null)
            booster = (Booster) boosterMap.get(boosterId);

        if (booster == null) return;

        booster.lock();
    }
}
