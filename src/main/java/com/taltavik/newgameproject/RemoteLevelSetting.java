/*
 * Holds one setting whose value depends on the level number, read from JSON whose keys name level
 * ranges. parseValues turns each key such as "level3-7" into an int pair (with "level" removed)
 * and stores the entry's value, converted by readTypedValue. getValueForLevel returns the value of
 * the first stored range that contains the number, or defaultValue. loadRemoteValues gets the JSON
 * text from RemoteConfigManager.
 */
package com.taltavik.newgameproject;

import app.core.ObjectIterator;
import app.core.ObjectMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class RemoteLevelSetting {

    /**
     * Passed to readTypedValue as the type name ("float", "string", "int" or "bool"), not used as
     * a JSON key.
     */
    public final String name;
    public ObjectMap valuesByRange;
    public final Object defaultValue;

    public RemoteLevelSetting(String jsonName, Object defaultValue)
    {
        this.name = jsonName;
        this.valuesByRange = new ObjectMap();
        this.defaultValue = defaultValue;
    }

    public void parseValues(JsonValue data)
    {
        // The map is replaced before the null check, so null data clears any earlier values.
        valuesByRange = new ObjectMap();
        if(data == null) {
            return;
        }
        JsonValue.JsonIterator iterator = data.iterator();
        while(iterator.hasNext())
        {
            JsonValue value = iterator.next();
            String rangeStr = value.name();

            Object typeValue = readTypedValue(value, name);
            int[] levels = GeometryUtils.parseIntRange(rangeStr.replace("level", "").trim());
            valuesByRange.put(levels, typeValue);
        }
    }

    public Object getCurrentValue(){
        Level level = LevelManager.getCurrentLevel();
        int levelNumber = level.getNumber();
        return getValueForLevel(levelNumber);
    }

    public Object getValueForLevel(int levelNumber)
    {
        if(valuesByRange == null)
            return defaultValue;

        ObjectIterator iterator = valuesByRange.keyIterator();
        while(iterator.next())
        {
            int[] key = (int[])iterator.current();
            Object objValue = valuesByRange.get(key);
            // Both bounds are inclusive. When ranges overlap, the map's iteration order decides
            // which value is returned.
            if(levelNumber >= key[0] && levelNumber <= key[1]) {
                return objValue;
            }
        }

        return defaultValue;
    }

    /**
     * The argument is the remote config key. A null or empty result keeps the current values, and
     * exceptions are printed instead of thrown.
     */
    public void loadRemoteValues(String defaultString){
        try {
            String remoteMap = RemoteConfigManager.getString(defaultString);
            if (remoteMap!=null && !remoteMap.equals("")) {
                JsonValue remoteAdMap = new JsonReader().parse(remoteMap);
                parseValues(remoteAdMap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final Object readTypedValue(JsonValue value, String className)
    {
        // Matching ignores case. Any unknown type name throws a RuntimeException, which
        // loadRemoteValues catches.
        String className2 = className.toLowerCase();
        if(className2.equals("float"))
        {
            return value.asFloat();
        }
        else if(className2.equals("string"))
        {
            return value.asString();
        }
        else if(className2.equals("int") || className2.equals("integer"))
        {
            return value.asInt();
        }
        else if(className2.equals("bool") || className2.equals("boolean"))
        {
            return value.asBoolean();
        }

        throw new RuntimeException("Class Type not set: " + className2);
    }
}
