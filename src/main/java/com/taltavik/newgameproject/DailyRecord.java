/*
 * Keeps a static seven-character string of '0' and '1' flags, one per day, persisted in GamePrefs
 * together with a key for the last access date. markDay sets one flag, and marking the seventh day
 * clears all seven and saves, starting a new cycle.
 */
package com.taltavik.newgameproject;

import app.core.GamePrefs;
import app.core.PlatformService;

public class DailyRecord {
    public static String recordOfDays = "";
    public static String lastAccessDate = "";
    public boolean loaded = false;
    public static boolean pendingSave = false;

    public static void resetAndSave() {
        resetRecord();

        lastAccessDate = PlatformService.getCurrentDateKey();

        GamePrefs.putString("RECORD_OF_DAYS", recordOfDays);
        GamePrefs.putString("LAST_DATE_APP_ACCESSED", lastAccessDate);
    }

    public static void clear() {
    }

    public static void resetRecord() {
        recordOfDays = "";
        for (int i = 0; i < 7; i++) {
            recordOfDays += "0";
        }
    }

    /**
     * Index is 1-based: day 3 sets character 2. recordOfDays must hold at least seven characters,
     * as resetRecord leaves it, or the array write can throw. An index outside 1 to 7 changes
     * nothing but is still saved.
     */
    public static void markDay(int index) {
        GamePrefs.getString("LAST_DATE_APP_ACCESSED", PlatformService.getCurrentDateKey());
        char a[] = recordOfDays.toCharArray();
        for (int i = 0; i < 7; i++) {
            if ((index - 1) == i) {
                a[i] = '1';
            }
        }
        recordOfDays = new String(a);

        if (index != 7) {
            GamePrefs.putString("RECORD_OF_DAYS", recordOfDays);
            GamePrefs.putString("LAST_DATE_APP_ACCESSED", PlatformService.getCurrentDateKey());
        } else {
            resetAndSave();
        }
    }

    /**
     * Returns the 0-based position of the first unmarked day, or -1 when every flag is '1' or the
     * record is empty.
     */
    public static int firstUnrecordedDay() {
        return recordOfDays.indexOf('0');
    }
}
