/*
 * A container entity that shows the current side-mission goal as wrapped orange text, and the
 * mission's cash and gold through two named text entities. It only shows these while an unlimited
 * mode with a selected, active mission is running. Each paint call first runs the parent's update,
 * since its own update is empty. It then decides visibility from LevelManager and
 * SideMissionManager state, rewrites the goal text for the mode, and hides or shows its children
 * to match. The two labels are found in onCreatedAllObjects, so that call must come before a
 * visible banner is painted.
 */
package com.taltavik.gamemanager;

import app.entities.ContainerEntity;
import app.entities.TextEntity;
import app.mission.SideMissionManager;
import app.shop.TimeFormat;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MapObjectData;


import java.io.IOException;

public class GoalBanner extends ContainerEntity
{
    public SpriteFont font;
    public WrappedTextBox textBox;
    public TextEntity primaryLabel,secondaryLabel;
    public boolean released=false;

    public GoalBanner(MapObjectData eMap)
    {
        super(eMap);
        try
        {
            // On IOException the stack trace is printed only when debug logging is on, and font
            // stays null.
            font = new SpriteFont("fonts/dialogueBoxFont/font");
        }
        catch (IOException e)
        {
            if (GameConfigManager.debugLogging)
                e.printStackTrace();
        }

        // The box is 1.3 times the bitmap width, centred on both axes, drawn at scale 0.8, with
        // line spacing of 20% of the line height. For example, a bitmap 200 wide gives 260, and a
        // line height of 40 gives spacing 8. The text here is replaced on every visible paint.
        textBox = new WrappedTextBox(
                font,
                (int) (bitmap.getWidth()*1.3f),
                ("Goal: Compelete 30 waves \n in 5 mins").toUpperCase(),
                1, 4, 0.8f, (int) (font.lineHeight*0.2f),null,null);

    }

    /**
     * These three overrides always return true, so the banner counts as inside any rect and is
     * updated wherever the camera is.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean isPositionInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void update() {

    }

    public final void hideChildren()
    {
        if(childrenList!=null)
        {
            for(int i=0;i<childrenList.size();i++)
            {
                ((GameEntity) childrenList.get(i)).hide=true;
            }
        }
    }

    /**
     * Amounts are truncated to int before display, so 12.9 cash shows as "12".
     */
    public final void updateLabels()
    {
        primaryLabel.setText((int) SideMissionManager.progress.currentMission.cash+"");
        secondaryLabel.setText((int) SideMissionManager.progress.currentMission.gold+"");
    }

    /**
     * Children are unhidden only when hideConditionsActive is set and the child has no
     * hideCondition attribute. Otherwise they keep their current hide flag.
     */
    public final void showChildren()
    {
        if(childrenList!=null)
        {
            for(int i=0;i<childrenList.size();i++)
            {
                if(GameConfigManager.hideConditionsActive && !((GameEntity) childrenList.get(i)).entityMapInfo.attributes.containsKey("hideCondition"))
                {
                    ((GameEntity) childrenList.get(i)).hide=false;
                }
            }
        }
    }

    @Override
    public void _deallocateClass()
    {
        // released is set only while the release runs, so a nested call during it returns at once,
        // while a later call runs the release again.
        if(released)
            return;

        released=true;

        if(font!=null)
        {
            font.dispose();
        }
        font=null;
        if(textBox!=null)
        {
            textBox.dispose();
        }

        textBox=null;
        if(primaryLabel!=null)
            primaryLabel._deallocateClass();
        primaryLabel=null;
        if(secondaryLabel!=null)
            secondaryLabel._deallocateClass();
        secondaryLabel=null;

        super._deallocateClass();

        released=false;

    }

    @Override
    public void paintEntity(PolygonSpriteBatch gSB, Vector22 cameraPoint)
    {

    }

    @Override
    public void onCreatedAllObjects()
    {
        super.onCreatedAllObjects();

        // Both labels are looked up by fixed names, so these entities must exist in the loaded
        // level.
        primaryLabel = (TextEntity) LevelManager.namedEntities.get("s_DecorationText.60489");
        secondaryLabel = (TextEntity) LevelManager.namedEntities.get("s_DecorationText.60492");
    }

    @Override
    public void paint(PolygonSpriteBatch gSB, Vector22 cameraPoint)
    {
        // The banner's state advances here, in paint, because its own update override does
        // nothing.
        super.update();

        // Each check below hides the banner: no mode, a mode that is not unlimited, no progress, a
        // current mission not among the selected ones, or a waveIndex of -999.
        if(com.taltavik.newgameproject.LevelManager.currentMode==null)
        {
            hide=true;
        }
        else
        {
            if(!com.taltavik.newgameproject.LevelManager.currentMode.unlimited)
            {
                hide=true;
            }
            else if(SideMissionManager.progress==null)
            {
                hide=true;
            }
            else if(!SideMissionManager.progress.missionList.selectedMissions.contains(SideMissionManager.progress.currentMission))
            {
                hide=true;
            }
            else if(SideMissionManager.progress.currentMission.waveIndex==-999)
            {
                hide=true;
            }
            else if(com.taltavik.newgameproject.LevelManager.currentMode.modeId==1006)
            {
                textBox.setText(("Goal: Complete  " + (int) SideMissionManager.progress.currentMission.waves[SideMissionManager.progress.currentMission.waveIndex]+" waves").toUpperCase());
                updateLabels();
                hide = false;
            }
            else if(com.taltavik.newgameproject.LevelManager.currentMode.modeId==1007)
            {
                textBox.setText(("Goal: Complete " + (int) SideMissionManager.progress.currentMission.waves[SideMissionManager.progress.currentMission.waveIndex]+" waves \n within "+TimeFormat.format((int)SideMissionManager.progress.currentMission.timers[SideMissionManager.progress.currentMission.waveIndex])).toUpperCase());
                updateLabels();
                hide = false;
            }

            else
            {
                textBox.setText(("Goal: Defeat Boss").toUpperCase());
                updateLabels();
                hide = false;
            }
        }

        if(hide)
        {
            hideChildren();
        }

        else
        {
            showChildren();
            // Drawn relative to the camera point and 10 units further along y, in orange (255,
            // 165, 0) and fully opaque.
            textBox.draw(gSB,position.x-cameraPoint.x,position.y-cameraPoint.y+10,1.0f,255,165,0,255);
        }
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch gSB)
    {

    }

}
