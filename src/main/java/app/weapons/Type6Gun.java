/*
 * Abstract gun built with zero and null values for every Gun constructor argument; createGun
 * returns Cooldown.getGun for the player with argument 6.
 */
package app.weapons;

import app.gameobjects.PlayerCharacter;
import com.taltavik.newgameproject.Cooldown;

public abstract class Type6Gun extends Gun {
    protected Type6Gun() {
        super(0, null, 0, null, null, 0);
    }

    public static void releaseConfig() {
    }

    public static void resetStaticConfig() {
    }

    public static Gun createGun(PlayerCharacter player) {
        return Cooldown.getGun(player, 6);
    }
}
