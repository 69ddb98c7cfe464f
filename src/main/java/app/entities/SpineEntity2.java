/*
 * Drives a map entity through a ParticleEffectVFX instead of a Spine skeleton, reusing the
 * SpineEntity hooks. The constructor reads overrideEmissionAngle, and createAnimation builds the
 * effect from the folder that buildTexturePath gives and then starts it. The per-frame hooks push
 * rotation and horizontal scale into the effect. setSkeletonOffset stores the offsets and the
 * scale that drawSpine applies when rendering, and it uses animation, so it must run after
 * createAnimation.
 */
package app.entities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ParticleEffectVFX;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;

public class SpineEntity2 extends SpineEntity {

    public Vector22 offsetPosition = new Vector22();
    public boolean overrideEmissionAngle;
    public String animName;

    public SpineEntity2(MapObjectData mapObjectData) {
        // No SpineLoader is passed, because the effect is made later in createAnimation.
        // Boolean.parseBoolean treats only "true", in any case, as true, so an absent attribute
        // gives true and any other text gives false.
        super(null, mapObjectData);
        overrideEmissionAngle = Boolean.parseBoolean((String) mapObjectData.attributes.getOrDefault("overrideEmissionAngle", "true"));
    }

    @Override
    public void createFollower() {}

    @Override
    public void createAnimation(SpineLoader skeleton) {
        String textureName = buildTexturePath(entityMapInfo);
        animName = (String) entityMapInfo.attributes.getOrDefault("animToSet","default");
        // animToSet defaults to "default". soundLooping defaults to false and goes to
        // setSoundEnabled before the effect starts.
        animation = new ParticleEffectVFX(textureName, animName, this);
        boolean soundLooping = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("soundLooping","false"));
        animation.effects.setSoundEnabled(soundLooping);
        animation.effects.start();
    }

    @Override
    public void setAnimation(SpineLoader skeleton, MapObjectData mapObjectData) {
    }

    @Override
    public void checkAdditiveBlend() {
    }

    @Override
    public void cacheAnimationSize() {
        // Falls back to 100 by 100 while no effect exists.
        animWidth = animation == null? 100 : animation.getWidth();
        animHeight = animation == null? 100 : animation.getHeight();
    }

    @Override
    public void applySkeletonState() {
        // With overrideEmissionAngle set, the rotation feeds setSpeed; otherwise its negation
        // feeds setAlpha. updateBeforeCinematicTimeLineUpdate makes the same calls but leaves out
        // updatePosition.
        if(overrideEmissionAngle)
            animation.effects.setSpeed(rotation);
        else
            animation.effects.setAlpha(-rotation);
        animation.effects.setTint(this.getScaleX());
        animation.updatePosition();
    }

    public final String buildTexturePath(MapObjectData spawn){
        String texturePath = (String) spawn.properties.get("texture");
        String path = spawn.mapPath;

        // Without a map path, the bare texture property is returned, with no map folder and no
        // trailing slash. Example: mapPath "maps/a.tmx" keeps "maps/" and yields "maps/" +
        // mapFolder + "/" + texture + "/".
        if(path == null){
            return texturePath;
        }

        // Keeps the folder of the map file, with its separator. A path with no separator is in the
        // working folder, so nothing is kept.
        int index = Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\"));
        path = index < 0 ? "" : path.substring(0, index + 1);

        path = path + LevelManager.getInstance().mapFolder + "/" + texturePath + "/";

        return path;
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate(){
        if(overrideEmissionAngle)
            animation.effects.setSpeed(rotation);
        else
            animation.effects.setAlpha(-rotation);
        animation.effects.setTint(this.getScaleX());
    }

    public float offsetX, offsetY;

    @Override
    public void setSkeletonOffset(float widthRatio, float heightRatio, float offsetX, float offsetY){
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        animation.effects.setScale(widthRatio, heightRatio);
    }

    @Override
    public void drawSpine(PolygonSpriteBatch getBatch, Vector22 point) {
        // offsetPosition is one shared vector that is overwritten on each draw, so this method
        // allocates no new vector per frame.
        offsetPosition.set(point);
        offsetPosition.x -= offsetX;
        offsetPosition.y -= offsetY;
        animation.effects.render(getBatch, offsetPosition);
    }

    @Override
    public void updateObjectBounds() {
        float w, h;
        w = animation == null? animWidth : animation.getWidth();
        h = animation == null? animHeight: animation.getHeight();
        // The box is centred on position: position.x 50, width 40 and scale 2 give left 10 and
        // right 90.
        this.left = position.x - ((w * getScaleX()) / 2);
        this.right = position.x + ((w * getScaleX()) / 2);
        this.top = position.y - ((h * getScaleY()) / 2);
        this.bottom = position.y + ((h * getScaleY()) / 2);
    }
}
