/*
 * A MovingPlatform with ID 9997 that skips painting while DebugManager.keyDebugFlag is set and
 * otherwise paints like its parent.
 */
package com.taltavik.gamemanager;

import app.debug.DebugManager;
import app.entities.MovingPlatform;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.MapObjectData;

public class ConditionalPaintEntity  extends MovingPlatform
{

    public ConditionalPaintEntity(MapObjectData e)
    {
        super(e);
        this.ID = 9997;
    }

    @Override
    public void paint(PolygonSpriteBatch gSB, Vector22 v)
    {
        if(DebugManager.keyDebugFlag)
        {
            return;
        }
        else
        {
            super.paint(gSB,v);
        }
    }
}
