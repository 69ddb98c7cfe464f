package spawn;

import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SpawnPoint;

/**
 * The map's spawn point of the player (map object SpawnPointPlayer).
 */
public class SpawnPointPlayer extends SpawnPoint {
    /**
     * Adds nothing to SpawnPoint. Only the type marks it as the player's spawn.
     */
    public SpawnPointPlayer(MapObjectData info) {
        super(info);
    }
}
