/*
 * Wraps a particle effect tied to a game entity, together with the sounds the effect plays. The
 * effect is built at the owner's position and scale only when effects are enabled, and the methods
 * that use the effect skip their work while it is absent. start runs the effect and plays one
 * randomly chosen group of its sounds. While sound is enabled, each sound reported back through
 * onProgress is kept in pendingVolumes. updatePosition steps the effect on every call and now and
 * then pushes the owner's volume to the kept sounds, or stops them when muted; stop halts the
 * effect and stops every kept sound.
 */
package com.taltavik.gamemanager;

import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import app.config.ValueListener;
import app.audio.ParticleManager;
import app.core.ObjectMap;
import app.core.ObjectIterator;
import app.core.SoundPlayer;
import com.taltavik.gamemanager.Utility;

public class ParticleEffectVFX extends BaseAnimator implements ValueListener {
    /**
     * Null when effects were disabled at construction.
     */
    public ParticleEffect particleEffect;
    /**
     * Counts updatePosition calls; volumes are refreshed once it passes 30, so once every 31
     * updates.
     */
    public int frameCounter = 0;
    /**
     * Gates onProgress recording, and is also passed along each time a sound is played; set
     * through setSoundEnabled.
     */
    public boolean active;
    /**
     * Maps sound event id (Integer) to playing instance id (Long); filled by onProgress and
     * emptied by stopPendingSounds, or entry by entry by updateVolumes when the owner is muted.
     */
    public ObjectMap pendingVolumes;

    public ParticleEffectVFX(String effect, String atlas, GameEntity owner) {
        this.owner = owner;
        float scaleX = owner.getScaleX();
        float scaleY = owner.getScaleY();
        this.effects = this;
        if (GameConfigManager.effectsEnabled) {
            ParticleManager.getInstance().preloadEffect(effect);
            // Scale is read from the owner once, here, so later owner scale changes need setScale.
            particleEffect = ParticleManager.createEffect(effect, atlas, owner.position.x, owner.position.y, 0.0F, -1, scaleX, scaleY, null, false, owner);
        }
        pendingVolumes = new ObjectMap();
    }

    private void playRandomSound() {
        // One group is picked with Utility.random and every sound id in it is played at the
        // owner's current volume.
        Integer[][] soundGroups = particleEffect.soundSequences;
        if (soundGroups != null) {
            Integer[] randomSounds = soundGroups[Utility.random(soundGroups.length)];
            for (int i = 0; i < randomSounds.length; i++) {
                GameEvents.playSoundWithVolumeAndListener(randomSounds[i], this.owner.volume, this.active, this);
            }
        }
    }

    private void stopPendingSounds() {
        ObjectIterator iterator = pendingVolumes.keyIterator();
        // Each kept sound is stopped and its entry removed through the iterator, so the map ends
        // empty.
        while (iterator.next()) {
            Integer key = (Integer) iterator.current();
            applySound(key, (Long) pendingVolumes.get(key));
            iterator.remove();
        }
    }

    private void applySound(Integer key, Long value) {
        GameEvents.stopSoundInstance(key, value);
    }

    // Stops sounds whose owner is muted, otherwise pushes the owner's volume to them.
    private void updateVolumes() {
        ObjectIterator iterator = pendingVolumes.keyIterator();
        while (iterator.next()) {
            Integer key = (Integer) iterator.current();
            Long id = (Long) pendingVolumes.get(key);
            SoundPlayer s = GameEvents.getSound(key);
            float targetVolume = this.owner.volume;
            if (targetVolume <= 0) {
                applySound(key, id);
                iterator.remove();
            } else if (s != null) {
                s.updateVolume(id, targetVolume);
            }
        }
    }

    @Override
    public void setAnimation(int animIndex, boolean isLooping, int trackIndex) {

    }

    @Override
    public void clearState() {
    }

    @Override
    public int getHeight() {
        // A fixed size, not taken from the effect.
        return 300;
    }

    @Override
    public int getWidth() {
        return 300;
    }

    @Override
    public void updatePosition() {
        if (particleEffect == null) return;

        particleEffect.update();
        frameCounter++;
        // The counter goes from 1 to 31 before the refresh; at 31 the check passes, volumes
        // update, and the count restarts at 0.
        if (frameCounter > 30) {
            updateVolumes();
            frameCounter = 0;
        }

    }

    @Override
    public void setSpeed(int animSpeed) {

    }

    public void render(PolygonSpriteBatch batch, Vector22 camera) {
        if (particleEffect != null)
            particleEffect.paint(batch, camera);
    }

    public void setEffectListener(BoundedCollider effectListener) {
        if (particleEffect != null)
            particleEffect.boundsCollider = effectListener;
    }

    public void setSpeed(float speed) {
        if (particleEffect != null)
            particleEffect.setSpeed(speed);
    }

    public void setScale(float multiplierX, float multiplierY) {
        if (particleEffect != null)
            particleEffect.setScale(multiplierX, multiplierY);
    }

    public void setAlpha(float alpha) {
        if (particleEffect != null)
            particleEffect.setAlpha(alpha);
    }

    public void setTint(float gray) {
        if (particleEffect != null)
            particleEffect.setTint(gray);
    }

    @Override
    public void onProgress(int eventId, long soundId, float progress) {
        // A sound id of -1 is ignored, as is any callback while sound is disabled; otherwise the
        // id is stored and replaces any earlier id for the same event.
        if (soundId == -1) {
            return;
        }
        if (!active) {
            return;
        }
        pendingVolumes.put(eventId, soundId);
    }

    public void setSoundEnabled(boolean enable) {
        this.active = enable;
    }

    public void start() {
        if (particleEffect != null) {
            particleEffect.start();
            // Sounds are played only when the effect exists, right after it starts.
            playRandomSound();
        }
    }

    public void stop() {
        if (particleEffect != null) {
            particleEffect.stop();
            // Stopping the effect also stops every kept sound, whatever the owner's volume.
            stopPendingSounds();
        }
    }


}
