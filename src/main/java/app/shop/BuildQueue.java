/*
 * Tracks timed builds that are in progress, both in memory and in the "buildQueue" preference.
 * startBuild adds an entry to the static queue, appends it to the stored string and may schedule a
 * notification, while load rebuilds the queue from that string. completeFinished removes every
 * entry whose finish time has passed, deletes it from storage through removeFromQueue and hands it
 * to ShopManager.upgradeItem. finishBuild makes an entry due at once. Entries are keyed by name
 * plus index, and the queue must be created by resetQueue or load before any other method runs.
 */
package app.shop;

import app.core.GamePrefs;
import app.core.ObjectList;
import app.core.PlatformService;
import app.debug.DebugManager;
import com.taltavik.gamemanager.GeometryUtils;
import app.ads.AdManager2;

public class BuildQueue {
    public static ObjectList queue;

    public static void resetQueue() {
        queue = new ObjectList();
    }

    public static boolean isBuilding(String itemId, int attribute) {
        for (int i = 0; i < queue.size(); i++) {
            BuildItem buildItem = (BuildItem) queue.get(i);
            if (buildItem.name.equals(itemId) && buildItem.index == attribute) {
                return true;
            }
        }
        return false;
    }

    public static void completeFinished() {
        for (int i = 0; i < queue.size(); i++) {
            // The test is strict, so an entry that is due exactly now waits for a later call.
            if (((BuildItem) queue.get(i)).finishTime < PlatformService.nowMillis()) {
                BuildItem buildItem = (BuildItem) queue.get(i);
                queue.removeAt(i);
                // Stepping back keeps the entry that shifted into slot i from being skipped.
                i--;
                // Storage is updated before the upgrade is applied, so a later load does not bring
                // this entry back.
                removeFromQueue(buildItem);
                ShopManager.upgradeItem(buildItem.name, buildItem.index, buildItem.attribute, buildItem.state);
            }
        }
    }

    public static long getRemainingTime(String itemId, int attribute) {
        for (int i = 0; i < queue.size(); i++) {
            BuildItem buildItem = (BuildItem) queue.get(i);
            if (buildItem.name.equals(itemId) && buildItem.index == attribute) {
                // The result is negative once finishTime has passed and the entry is still queued;
                // -1 below means no entry matched.
                return buildItem.finishTime - PlatformService.nowMillis();
            }
        }
        return -1L;
    }

    public static void load() {
        queue = new ObjectList();
        String value = GamePrefs.getString("buildQueue", "");
        if (value.length() < 1) {
            return;
        }
        // Entries are separated by "|" and each is parsed by BuildItem(String).
        String[] array = GeometryUtils.splitByRegex(value, "\\|");
        for (int i = 0; i < array.length; i++) {
            BuildItem buildItem = new BuildItem(array[i]);
            queue.add(buildItem);
            ShopManager.recordPurchase(buildItem.name, buildItem.index);
        }
        // Builds whose time ran out before loading are completed right away.
        completeFinished();
    }

    public static void finishBuild(String itemId, int attribute) {
        for (int i = 0; i < queue.size(); i++) {
            if (((BuildItem) queue.get(i)).name.equals(itemId) && ((BuildItem) queue.get(i)).index == attribute) {
                // The notification id comes from itemId alone, the same hash startBuild scheduled
                // it with.
                AdManager2.cancelNotification(PlatformService.hashString(itemId));

                ((BuildItem) queue.get(i)).state = 2;
                ((BuildItem) queue.get(i)).finishTime = PlatformService.nowMillis();
            }
        }
    }

    public static void removeFromQueue(BuildItem buildItem) {
        String string = "";
        String value = GamePrefs.getString("buildQueue", "");
        if (value.length() < 1) {
            return;
        }
        String[] array = GeometryUtils.splitByRegex(value, "\\|");
        // Index of the entry to drop; stays out of range when nothing matches.
        int n = 99999999;
        for (int i = 0; i < array.length; i++) {
            String[] split = GeometryUtils.splitByRegex(array[i], ":");
            int index = Integer.parseInt(split[1]);
            if (split[0].equals(buildItem.name) && index == buildItem.index) {
                // When several entries match, the last one is dropped and every other entry is
                // kept in order.
                n = i;
            }
        }
        for (int j = 0; j < array.length; j++) {
            if (j != n) {
                // Each kept entry is rewritten with a trailing "|", the same form persist
                // produces.
                string += array[j] + "|";
            }
        }
        GamePrefs.putString("buildQueue", string);
    }

    public static void persist(BuildItem buildItem) {
        String value = GamePrefs.getString("buildQueue", "");
        // Appends the toString form followed by "|", so every stored entry ends with that
        // separator.
        value += buildItem + "|";
        GamePrefs.putString("buildQueue", value);
    }

    public static void startBuild(String itemId, int attribute, int material, long startTime, int state) {
        String s;
        // Only one build can exist per name and index, so a repeat call changes nothing.
        if (isBuilding(itemId, attribute)) {
            return;
        }

        // startTime is a duration that is added to now below. Zero means no notification is
        // scheduled and the entry is due immediately.
        if (startTime != 0) {
            s = "Your " + ShopManager.getItemName(itemId) + " is ready to rock, come and join the battle.";
            DebugManager.log("BUILD SCHEDULED:::: " + startTime);
            AdManager2.scheduleNotification(PlatformService.hashString(itemId), (int) startTime, "Alpha Guns 2", s);
        }
        DebugManager.log("Started Building " + itemId + " attribute " + material + " with build time " + startTime);
        // The arguments map to name, index, attribute, finishTime and state. With a startTime of
        // 60000 and now at 1000000, the entry finishes at 1060000.
        BuildItem buildItem = new BuildItem(itemId, attribute, material, PlatformService.nowMillis() + startTime, state);
        queue.add(buildItem);
        persist(buildItem);

    }

    public static class BuildItem {
        public String name;
        public int index;
        public long finishTime;
        public int attribute;
        public int state;

        public BuildItem(String name, int index, int attribute, long finishTime, int state) {
            this.name = name;
            this.index = index;
            this.finishTime = finishTime;
            this.attribute = attribute;
            this.state = state;
        }

        @Override
        public String toString() {
            // The fields are colon-separated in the order the String constructor reads them back,
            // for example "rifle:2:1:1060000:0".
            return this.name + ":" + this.index + ":" + this.attribute + ":" + this.finishTime + ":" + this.state;
        }

        /**
         * Parses toString output. state keeps its default of 0 when the fifth field is absent.
         */
        public BuildItem(String str) {
            String[] array = GeometryUtils.splitByRegex(str, ":");
            this.name = array[0];
            this.index = Integer.parseInt(array[1]);
            this.attribute = Integer.parseInt(array[2]);
            this.finishTime = Long.parseLong(array[3]);
            if (array.length > 4) {
                this.state = Integer.parseInt(array[4]);
            }
        }
    }
}
