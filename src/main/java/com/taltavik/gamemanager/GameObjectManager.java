/*
 * Holds a static entity list and message queue that the constructor replaces. clearAll deallocates
 * each non-null entity, disposes the queue and nulls both, while releaseStatics only drops the
 * references.
 */
package com.taltavik.gamemanager;
import app.core.ObjectList;

public class GameObjectManager {

    public static ObjectList entities;
    public static MessageQueue timelineManager;
    public boolean initialized = false;


    public GameObjectManager() {
        entities = new ObjectList();
        timelineManager = new MessageQueue();
    }

    public static void clearAll() {

        if (entities != null) {
            for (int i = 0; i < entities.size(); i++) {
                if (entities.get(i) != null) {
                    ((AnimatedGameObject) entities.get(i))._deallocateClass();
                }
            }
            entities.clear();
        }
        entities = null;

        if (timelineManager != null) {
            timelineManager.dispose();
        }
        timelineManager = null;
    }

    public static void releaseStatics() {
        entities = null;
        timelineManager = null;
    }

}
