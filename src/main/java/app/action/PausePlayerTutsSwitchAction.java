/*
 * Clears the play scene for a tutorial switch. Every object in the game world is flagged as in a
 * tutorial, and each level entity is made to update and paint again. Bullets, enemies and entities
 * with ID 422 are marked for removal. Wave spawners behind switches with ID 9992 are stopped and
 * reset, and pack sprites are unhidden.
 */
package app.action;

import app.core.ObjectIterator;
import app.enemies.EnemyBase;
import app.gameobjects.PlayerCharacter;
import app.menu.GameplayView;
import app.shop.PackManager;
import app.store.ButtonEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.Prefs;
import com.taltavik.newgameproject.WaveManager;

public class PausePlayerTutsSwitchAction extends ViewAction {
    public boolean flag = false;

    public PausePlayerTutsSwitchAction(String argument) {

    }

    public static void clearScene()
    {
        ObjectIterator objectIterator = GameplayView.gameWorld.getObjects().iterator();

        while(objectIterator.next())
        {
            // Every world object is cast to PlayerCharacter, so the world must hold only player
            // characters at this point.
            PlayerCharacter playerCharacter = (PlayerCharacter) objectIterator.current();
            playerCharacter.inTutorial = true;
        }

        for (int i = 0; i < LevelManager.getInstance().allEntities.size(); i++) {
            GameEntity gameEntity = (GameEntity) LevelManager.getInstance().allEntities.get(i);
            gameEntity.hideUpdateAndPaint = false;

            if (gameEntity.ID == 9992) {
                Switch_v2 switch_v2 = (Switch_v2) LevelManager.namedEntities.get(gameEntity.name);
                // Only the switch's first actor is checked; it is treated as a WaveManager only
                // when its ID is 99998, and it is deactivated before its waves are reset.
                GameEntity spawner = switch_v2.actors[0].getEntity();

                if (spawner != null && spawner.ID == 99998) {
                    WaveManager waveManager = (WaveManager) spawner;
                    waveManager.deactivate();
                    waveManager.resetAllWaves();
                }

            } else if (gameEntity.isBullet) {
                gameEntity.setRemove(true);
                continue;
            } else if(gameEntity.isEnemy) {
                EnemyBase enemyBase = (EnemyBase) gameEntity;

                // An active effect controller on the enemy is hidden and deactivated before the
                // enemy itself is removed.
                Prefs prefs = enemyBase.effectController;

                if(prefs != null && prefs.isActive) {
                    prefs.hide = true;
                    prefs.deactivate();

                }

                gameEntity.setRemove(true);
                continue;
            }

            if (gameEntity.ID == 422) {
                gameEntity.setRemove(true);
            }

        }

        PackManager.setSpritesHidden(false);
    }


    @Override
    public void execute(LevelManager level, ButtonEntity source) {
        clearScene();
    }
}
