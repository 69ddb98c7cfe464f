package app.gameobjects;

import app.audio.ParticleManager;
import app.weapons.Gun;

/**
 * Hooks a gun up to the player: its effects are preloaded, it is equipped, and its bullets are
 * owned by the player.
 */
public final class Engine {

    private Engine() {
    }

    /** Preloads the muzzle and shell effects of a gun; a null name means the gun has none. */
    public static void loadGunEffects(int gunId, String muzzleEffect, String shellEffect) {
        // Both effects are loaded under the same rule, so either one may be null without the
        // other.
        loadEffect(muzzleEffect);
        loadEffect(shellEffect);
    }

    private static void loadEffect(String particleName) {
        if (particleName == null) return;
        // The path ends in a slash, so it names the effect's folder rather than a file.
        ParticleManager.getInstance().preloadEffect("Images/GameObjects/particleEffects/" + particleName + "/");
    }

    public static void attachGun(Gun gun, PlayerCharacter player) {
        // equipGun detaches the gun already in hand before this one is attached.
        player.equipGun(gun);
    }

    /** The gun's bullets and effects are spawned on behalf of the player. */
    public static void configureGun(Gun gun, PlayerCharacter player) {
        gun.effects.effectOwner = player;
    }
}
