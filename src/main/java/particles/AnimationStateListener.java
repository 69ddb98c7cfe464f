package particles;

import com.taltavik.gamemanager.particleEngine.ParticleEffect;

/**
 * Told by a particle effect when it stops emitting and when its last particle is gone
 * (GameEntity implements it; ParticleManager.createEffect hands the owner to the effect).
 */
public interface AnimationStateListener {
    /**
     * Some particles are still alive at this point. particleEffectComplete follows once the last
     * one is gone.
     */
    void particleEffectEmissionComplete(ParticleEffect effect);

    void particleEffectComplete(ParticleEffect effect);
}
