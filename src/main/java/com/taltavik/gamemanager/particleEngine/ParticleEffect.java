package com.taltavik.gamemanager.particleEngine;

import app.core.ObjectList;
import collision.BoundedCollider;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vector22;
import particles.AnimationStateListener;

/**
 * A particle effect of the game. Its folder (for example
 * "/Images/GameObjects/particleEffects/smoke/") holds the libGDX particle file named after the
 * folder ("smoke.p") and the images it uses. ParticleManager keeps one template per folder and
 * hands out copies; the template's images are loaded at finishLoading (or at its first copy).
 */
public class ParticleEffect {
    /** Templates whose images are not loaded yet. */
    public static ObjectList pending = new ObjectList();
    /** Templates, which own the textures. */
    public static ObjectList templates = new ObjectList();
    /** Steps per second of game time; slow motion raises it (GameplayView.setTimeScale). */
    public static float frameRate = 60.0f;

    /**
     * On a template it owns the textures that disposeStatics frees; copies are built from it.
     */
    public com.badlogic.gdx.graphics.g2d.ParticleEffect effect;
    public FileHandle folder;
    public int maxParticles;

    public String soundName;
    /** Sound groups of the effect (rows of sound ids played together), from ParticleManager. */
    public Integer[][] soundSequences;
    public float rotation;
    public boolean isPointed;
    /** When set, the effect follows this bone. */
    public Bone bone;
    /** When set, it takes the box of the live particles after each update. */
    public BoundedCollider boundsCollider;
    public AnimationStateListener decorator;

    public float x, y;
    public float speed = 1.0f, scaleX = 1.0f, scaleY = 1.0f;
    /**
     * Cleared by start and reset, so particleEffectComplete fires once per run.
     */
    public boolean completed;
    private float appliedRotation;
    /**
     * Per-emitter originals, kept on copies only. They are null on templates, so setAlpha and
     * setTint do nothing there.
     */
    private float[][] baseAlpha, baseTint;

    public ParticleEffect(String filePath, int maxParticles) {
        this.maxParticles = maxParticles;
        effect = new com.badlogic.gdx.graphics.g2d.ParticleEffect();
        // A leading slash is dropped because the folder is resolved as an internal, relative path.
        String path = filePath.startsWith("/") ? filePath.substring(1) : filePath;
        folder = Gdx.files.internal(path);
        FileHandle file = folder.child(folder.name() + ".p");
        // Only a folder with its particle file waits for images; every template is registered so
        // disposeStatics reaches it.
        if (file.exists()) {
            effect.loadEmitters(file);
            pending.add(this);
        }
        templates.add(this);
    }

    public ParticleEffect(ParticleEffect template, int maxParticles) {
        // The template's images are loaded first so the copy gets emitters that already have their
        // sprites.
        template.loadImages();
        this.maxParticles = maxParticles;
        this.folder = template.folder;
        effect = new com.badlogic.gdx.graphics.g2d.ParticleEffect(template.effect);
        baseAlpha = new float[effect.getEmitters().size][];
        baseTint = new float[effect.getEmitters().size][];
        for (int i = 0; i < effect.getEmitters().size; i++) {
            ParticleEmitter emitter = effect.getEmitters().get(i);
            // A copy may only lower an emitter's cap, never raise it.
            if (emitter.getMaxParticleCount() > maxParticles) emitter.setMaxParticleCount(maxParticles);
            // The originals are cloned so that repeated setAlpha or setTint calls scale from them
            // and do not compound. Calling setAlpha(0.5) twice still leaves half the original
            // alpha.
            baseAlpha[i] = emitter.getTransparency().getScaling().clone();
            baseTint[i] = emitter.getTint().getColors().clone();
        }
    }

    private void loadImages() {
        if (pending.contains(this)) {
            pending.remove(this);
            effect.loadEmitterImages(folder);
        }
    }

    /** Loads the images of every template read so far (on the GL thread, at the end of loading). */
    public static void finishLoading() {
        // loadImages removes the head each time, so the loop always ends.
        while (pending.size() > 0) {
            ((ParticleEffect) pending.get(0)).loadImages();
        }
    }

    public static void setFrameRate(float rate) {
        frameRate = rate;
    }

    public static void resetStatics() {
        pending = new ObjectList();
        templates = new ObjectList();
        frameRate = 60.0f;
    }

    public static void disposeStatics() {
        for (int i = 0; i < templates.size(); i++) {
            ((ParticleEffect) templates.get(i)).effect.dispose();
        }
        resetStatics();
    }

    public void setDecorator(AnimationStateListener decorator) {
        this.decorator = decorator;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setScale(float scaleX, float scaleY) {
        // scaleEffect multiplies the current scale, so it is given the ratio of the new scale to
        // the old. Going from 2 to 3 passes 1.5.
        effect.scaleEffect(scaleX / this.scaleX, scaleY / this.scaleY, Math.max(scaleX, scaleY) / Math.max(this.scaleX, this.scaleY));
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setAlpha(float alpha) {
        for (int i = 0; baseAlpha != null && i < baseAlpha.length; i++) {
            float[] scaling = effect.getEmitters().get(i).getTransparency().getScaling();
            for (int j = 0; j < scaling.length; j++) scaling[j] = baseAlpha[i][j] * alpha;
        }
    }

    /** Darkens the colours toward black: 1 keeps them, 0 makes them black. */
    public void setTint(float gray) {
        for (int i = 0; baseTint != null && i < baseTint.length; i++) {
            float[] colors = effect.getEmitters().get(i).getTint().getColors();
            for (int j = 0; j < colors.length; j++) colors[j] = baseTint[i][j] * gray;
        }
    }

    public void start() {
        completed = false;
        applyRotation();
        effect.setPosition(x, y);
        effect.start();
    }

    /** Turns the emitters' angles by the change of the effect's rotation since they were last turned. */
    public void applyRotation() {
        // Only the difference is added, so calling it again without a new rotation changes
        // nothing. With rotation 30 and 10 already applied, the angles turn by 20.
        float turn = rotation - appliedRotation;
        for (ParticleEmitter emitter : effect.getEmitters()) {
            ParticleEmitter.ScaledNumericValue angle = emitter.getAngle();
            angle.setHigh(angle.getHighMin() + turn, angle.getHighMax() + turn);
            angle.setLow(angle.getLowMin() + turn, angle.getLowMax() + turn);
        }
        appliedRotation = rotation;
    }

    /** Stops emitting; the live particles play out, then the decorator hears particleEffectComplete. */
    public void stop() {
        effect.allowCompletion();
        if (decorator != null) decorator.particleEffectEmissionComplete(this);
    }

    public void reset() {
        effect.reset(false);
        completed = false;
    }

    public void update() {
        if (bone != null) setPosition(bone.getWorldX(), bone.getWorldY());
        effect.setPosition(x, y);
        // At speed 1 and 60 steps per second, each update advances the effect by 1/60 s. A higher
        // frameRate shortens the step.
        effect.update(speed / frameRate);
        if (boundsCollider != null) {
            BoundingBox box = effect.getBoundingBox();
            // The box is invalid while no particle is live; the collider then keeps its last box.
            if (box.isValid()) {
                boundsCollider.minX = box.min.x;
                boundsCollider.maxX = box.max.x;
                boundsCollider.minY = box.min.y;
                boundsCollider.maxY = box.max.y;
            }
        }
        if (!completed && effect.isComplete()) {
            completed = true;
            if (decorator != null) decorator.particleEffectComplete(this);
        }
    }

    /** Draws the particles shifted by the camera, as entities draw at position minus camera. */
    public void paint(PolygonSpriteBatch batch, Vector22 camera) {
        // The transform is copied before it is translated and put back afterwards, so later draws
        // in the batch are not shifted.
        Matrix4 transform = batch.getTransformMatrix().cpy();
        batch.setTransformMatrix(transform.cpy().translate(-camera.x, -camera.y, 0));
        effect.draw(batch);
        batch.setTransformMatrix(transform);
    }
}
