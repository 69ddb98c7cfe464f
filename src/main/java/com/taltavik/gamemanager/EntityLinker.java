/*
 * Attaches entities to the parents named in their map data and later releases them. linkAll stores
 * the level's entity list and name map in static fields, then links each entity of the list, the
 * floating list and the spawn map. linkToParent looks parents up in that stored map, so linkAll
 * must set it before any linking. clearAll deallocates each non-null mapped entity, then drops
 * both static references.
 */
package com.taltavik.gamemanager;

import app.core.DeferredList;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.debug.DebugManager;

public class EntityLinker
{
    public boolean initialized;

    public static DeferredList entityList;
    public static ObjectMap entityMap;

    public EntityLinker()
    {
        initialized = false;
    }

    public static void clearAll()
    {
        entityList = null;

        if (entityMap != null)
        {
            // A null map skips the deallocation loop; both references still end up null.
            for (ObjectIterator keys = entityMap.keyIterator(); keys.next();)
            {
                if (entityMap.get((String) keys.current()) != null)
                    ((GameEntity) entityMap.get((String) keys.current()))._deallocateClass();
            }
            entityMap.clear();
        }

        entityMap = null;
    }

    // Links every entity of the given collections to its parent.
    public static void linkAll(DeferredList _entityList, ObjectMap _entityMap, ObjectList _floatingList, ObjectMap _spawnList)
    {
        entityList = _entityList;
        entityMap = _entityMap;

        GameEntity entity;

        for (int i = 0; i < _entityList.size(); i++)
        {
            entity = (GameEntity) _entityList.get(i);
            // Null entries in the two lists are skipped.
            if (entity != null)
                linkToParent(entity);
        }

        for (int i = 0; i < _floatingList.size(); i++)
        {
            entity = (GameEntity) _floatingList.get(i);
            if (entity != null)
                linkToParent(entity);
        }

        for (ObjectIterator keys = _spawnList.keyIterator(); keys.next();)
        {
            entity = (GameEntity) _spawnList.get((String) keys.current());
            linkToParent(entity);
        }
    }

    public static void linkToParent(GameEntity entity)
    {
        GameEntity parent = null;

        // An entity with no parentNameFromMap stays unlinked and nothing is logged.
        if (entity.parentNameFromMap != null)
        {
            parent = ((GameEntity) entityMap.get(entity.parentNameFromMap));

            // an entity whose parent carries its own name is not linked
            if(parent != null && parent.name.equals(entity.name))
                return;

            // A parent whose ID is -1 counts as not found and only produces the log line below.
            if ((parent != null) && (parent.ID != -1))
            {
                parent.addChild(entity);

               DebugManager.log(entity + " added as child for " + entity.parent);
            }
            else
                DebugManager.logInternal("NO PARENT FOUND WITH NAME "+entity.parentNameFromMap, (short) 2);

        }

    }

}
