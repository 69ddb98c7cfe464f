/*
 * Abstract gun whose createGun returns Cooldown.getGun for the player with argument 31; its static
 * config methods do nothing.
 */
package app.weapons;

import app.gameobjects.PlayerCharacter;
import com.taltavik.newgameproject.Cooldown;

public abstract class Type31Gun extends Type31GunBase {
    public static void releaseConfig() {
    }

    public static void resetStaticConfig() {
    }

    public static Gun createGun(PlayerCharacter player) {
        return Cooldown.getGun(player, 31);
    }
}
