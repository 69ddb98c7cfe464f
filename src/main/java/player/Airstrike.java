package player;

import com.taltavik.gamemanager.GameEntity;

/**
 * The entity the player's airstrike is aimed at; LevelManager clears it with the session data.
 */
public class Airstrike {
    /**
     * A static, so it keeps the entity reachable until LevelManager clears it.
     */
    public static GameEntity target;

    public static void setTarget(GameEntity entity) {
        target = entity;
    }
}
