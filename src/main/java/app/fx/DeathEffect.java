package app.fx;

import app.gameobjects.PlayerCharacter;
import com.taltavik.gamemanager.Vector22;

/**
 * What a player's death leaves behind once its death sequence is over (DeathState hands it to
 * PlayerCharacter.setDeathEffect). Nothing in the tree draws or reads it, so it only records who
 * died and where.
 */
public class DeathEffect {
    public PlayerCharacter owner;
    public Vector22 position;

    public DeathEffect(PlayerCharacter owner) {
        this.owner = owner;
        this.position = new Vector22(owner.position);
    }

    /**
     * Same as the constructor. owner must not be null, as its position is read.
     */
    public static DeathEffect create(PlayerCharacter owner) {
        return new DeathEffect(owner);
    }
}
