/*
 * Represents a purchasable player skin with its own Spine preview, which plays an enter animation
 * and then idles while following a carousel bone. Unlock state lives in GamePrefs under id +
 * "_unlocked" for permanent unlocks and id + "_tempUnlocked" for temporary ones. The constructor
 * reads both, and unlock writes whichever applies and may equip the skin through PlayerProgress.
 */
package soldabex;

import app.core.GamePrefs;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.entities.SpineLoader;
import app.gameobjects.PlayerProgress;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.SpineSkeleton;

public class Skin implements SkeletonListener {

    public static final int skinEnterAnim = PlatformService.hashString("skinEnter");
    public static final int skinIdleAnim = PlatformService.hashString("skinIdle");

    public SpineSkeleton animator;
    public Bone bone;
    public String id;
    public String name;
    public String animation;
    public boolean unlocked;
    public boolean tempUnlocked;
    public int cost;

    public Skin(String id, String name, int cost, String animation, Bone bone) {
        this.id = id;
        this.name = name;
        this.cost = cost;
        this.animation = animation;
        this.bone = bone;

        animator = new SpineSkeleton(this, new SpineLoader(animation, 0.5f));
        animator.setAnimation(skinEnterAnim, 1);

        this.unlocked = Boolean.parseBoolean(GamePrefs.getString(id + "_unlocked", "false"));

        // A temporary unlock counts as unlocked; tempUnlocked is read only when there is no
        // permanent unlock, so a permanently unlocked skin keeps it false.
        if (!this.unlocked) {
            this.tempUnlocked = Boolean.parseBoolean(GamePrefs.getString(id + "_tempUnlocked", "false"));
            this.unlocked = this.tempUnlocked;
        }

        if (cost == 0)
            unlock(false, true, true);
    }

    /**
     * Clears only the stored flag; an existing Skin keeps its in-memory unlock until it is
     * rebuilt.
     */
    public static void clearTempUnlock(String id) {
        GamePrefs.putString(id + "_tempUnlocked", "false");
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float loopCount, String str) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int index) {

    }

    /**
     * Any completed animation, starting with the enter animation, switches the preview to the idle
     * animation.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        animator.setAnimation(skinIdleAnim, -1);
    }

    public int getCost() {
        return cost;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEquipped() {
        return PlayerProgress.getEquippedSkin().equals(getId());
    }

    public boolean isTempUnlocked() {
        return tempUnlocked;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void draw(PolygonSpriteBatch batch) {
        SpineSkeleton.drawSkeleton(batch, animator.skeleton);
    }

    /**
     * Sink events are sent only for paid skins unlocked with isOnClick set; unlike Booster, a
     * temporary unlock is also persisted.
     */
    public void unlock(boolean equip, boolean permanent, boolean isOnClick) {

        if (cost > 0 && isOnClick) {
            GameProgress.sendCurrencySinkEvent(id, cost, LevelManager.getLastUnlocked() + "");
        }

        this.unlocked = true;

        if (permanent)
            GamePrefs.putString(id + "_unlocked", "true");
        else {
            this.tempUnlocked = true;
            GamePrefs.putString(id + "_tempUnlocked", "true");
        }

        if (equip)
            PlayerProgress.setEquippedSkin(this.getId(), true);
    }

    /**
     * Copies the bone's world position and scale onto the skeleton root before stepping the
     * animation, so the preview tracks its slot.
     */
    public void updateBone() {

        animator.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
        animator.skeleton.getRootBone().setScale(bone.getScaleX(), bone.getScaleY());
        animator.update();
    }
}
