/*
 * Draws and runs a damaging laser beam between two points, acting as an enemy that cannot be
 * targeted. The constructor picks the beam frames by skin name and builds a four-vertex Collider2
 * trigger. Callers then set the endpoints, activity, scrolling and collider shape through the
 * public setters. Each frame, updateMovement advances the beam animation and reports audible
 * active lasers through two static fields that every instance shares. paintBody draws either the
 * animated beam or a scrolling idle texture, and updateObjectBounds turns the collider vertices
 * into the box used for bounds checks.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

import collision.Collider2;
import app.enemies.EnemyBase;
import app.core.SpriteFrame;
import collision.Collider;

public class LaserBeam extends EnemyBase	{
	/**
	 * Basic Laser Beam, uses a Collider2 collider
	 * 
	 */
	public  boolean 		active ;
	public static boolean 	inScreenView;
	public static float		lowestVolume;
	
	/** Laser Beam properties */
	public Vector22 		startPosition;
	public Vector22 		endPosition;
	public boolean 		scrolling	;
	public int  			textureOffset			= 0;
	public boolean       disposed = false;
 
	/**Beam Textures */
	public float         scaleFactor			    = 1.0f;
	
	public Bitmap 	beamTexture;
	public SpriteAnimation beamAnimation;

	public LaserBeam(int index, MapObjectData obj, float damage, float volume, String skinName) {
		super(index,obj);
		doesShockDamage = true ;
		targetable      = false;
		
		// Packing is switched off only while the node bitmap loads and is reset right after, so
		// other loads keep the default packing.
		Bitmap.setPacking(Bitmap.Packing.NONE);
		AnimationIds.loadLaserNodeBitmap();
		beamTexture = AnimationIds.laserNodeBitmap;
		Bitmap.resetPacking();

		this.beamTexture.setWrap(1, 0);
		// The default skin uses the shared beam frames with a timing value of 500. Any other skin
		// uses 100, plus a scale factor looked up by skin name.
		if(skinName.equals("default")){
			beamAnimation = new SpriteAnimation(this);
			beamAnimation.setFrames(AnimationIds.laserBeamFrames, 500);
			beamAnimation.setAnimation(0, false, -1);
		}else{
			beamAnimation = new SpriteAnimation(this);
			if(GameConfigManager.useAnimatedLasers) {
				try {
					// Frames load from a folder and a file both named after the skin. On an
					// IOException the frames stay unset, and the trace prints only when debug
					// logging is on.
					SpriteFrame[] list = SpriteFrame.loadSprites("Images/lasers/animated/" + skinName + "/" + skinName);
					beamAnimation.setFrames(list, 100);
				} catch (IOException e) {
					if (GameConfigManager.debugLogging) {
						e.printStackTrace();
					}
				}
			}else{
				beamAnimation.setFrames((SpriteFrame[]) AnimationIds.laserFrames.get(skinName),100);
			}
			beamAnimation.setAnimation(0, false, -1);
			// Falls back to 0.4 when the skin has no entry in the speed table; paintBody scales
			// the animated beam by this factor.
			scaleFactor = AnimationIds.thunderSpeeds.get(skinName) != null? ((Float) AnimationIds.thunderSpeeds.get(skinName)).floatValue() : 0.4f;

		}

		// Only a damage of 0 is kept; any other value, including a negative one, becomes 1.
		if(damage==0){
			this.damage = damage;
		}else{
			this.damage=1;
		}
		this.maxVolume = volume;
		// Trigger
		Collider collider = new Collider2( "laserCollider", new float[]{position.x, position.y, position.z}, new float[4][2], left, right, top, bottom, obj.attributes);
		collision 		= collider;
		// Mode 1009 tags the collider as environmental damage; every other mode treats it like an
		// enemy bullet that is not destroyed on hit.
		if(com.taltavik.newgameproject.LevelManager.currentMode.modeId == 1009){
			collider.setAnimationName("environmentalDamage");
		}else{
			collider.setAnimationName("enemyBulletNonDestroyable");
		}

		animation = new SpriteAnimation(this);
		hasAnimation = true;
	}
	
	/**
	 * Builds the axis-aligned box around the four vertices, shifted by the collider offset, and
	 * writes it both to the collider and to the inherited edge fields. top takes the smallest y
	 * and bottom the largest. For example, vertex x values 0, 10, 10, 0 with an offset x of 50
	 * give left 50 and right 60.
	 */
	private void updateColliderBounds(Vector22[] vector22s){

		collision.collider2.maxX = right = collision.collider2.offset[0] + GeometryUtils.maxOfValues(vector22s[0].x, vector22s[1].x, vector22s[2].x, vector22s[3].x);
		collision.collider2.minX = left = collision.collider2.offset[0] + GeometryUtils.minOfValues(vector22s[0].x, vector22s[1].x, vector22s[2].x, vector22s[3].x);
		collision.collider2.minY = top = collision.collider2.offset[1] + GeometryUtils.minOfValues(vector22s[0].y, vector22s[1].y, vector22s[2].y, vector22s[3].y);
		collision.collider2.maxY = bottom = collision.collider2.offset[1] + GeometryUtils.maxOfValues(vector22s[0].y, vector22s[1].y, vector22s[2].y, vector22s[3].y);


	}

	@Override
	public void onCollisionExtra( AnimatedGameObject gameEntity) {}

    @Override
    public void onPlayerCollision(AnimatedGameObject gameEntity){
        // An inactive beam never deals damage. In mode 1009 it hurts any entity that is not a
        // bullet; in other modes it hurts only entities with ID 100.
        if(active){
            if(com.taltavik.newgameproject.LevelManager.currentMode.modeId == 1009 && !gameEntity.isBullet){
                gameEntity.takeDamage(this, damage);
            }else if (gameEntity.ID == 100){
                gameEntity.takeDamage(this, damage);
            }

        }
    }

	@Override
	public void paintBody(PolygonSpriteBatch batch, Vector22 point) {
		Bitmap bT = beamTexture;

		// Gives the length in source pixels: the world distance divided by the drawn scale, so
		// after scaling the beam spans exactly from start to end. A 200-unit gap with scale 1 and
		// factor 0.4 gives 500.
		double dis = GeometryUtils.distanceBetween(startPosition,endPosition) * (1.0f/(getScaleX() * scaleFactor));
		if(Math.abs(dis) < 5000){ //Condition to check if we have to draw laser
			if(active){
				Bitmap image = beamAnimation.frames[beamAnimation.currentAnimation][beamAnimation.trackIndex].image;

				// The frame is raised by half its height and rotated about its left-middle point,
				// so the beam's centre line runs from start to end.
				Bitmap.drawBitmapAtCamera(batch, image, startPosition.x, startPosition.y -(image.getHeight()/2),textureOffset,-1,(int) dis, image.getHeight(), 0, image.getHeight()/2, (float) GeometryUtils.negatedAngleBetween(startPosition,endPosition), getScaleX() * scaleFactor, getScaleY()  * scaleFactor, point);
				collision.draw(batch, point);
			}
			else if (scrolling) {
				if(textureOffset>(100)) textureOffset=0;
				// Shifting the offset by 2 on each paint moves the idle texture along the beam; an
				// inactive beam that is not scrolling draws nothing.
				textureOffset -= 2;

				Bitmap.drawBitmapAtCamera(batch, bT, startPosition.x, startPosition.y -(bT.getHeight()/2),textureOffset,-1,(int) (GeometryUtils.distanceBetween(startPosition,endPosition) * (1.0f/getScaleX())), bT.getHeight(), 0, bT.getHeight()/2, (float) GeometryUtils.negatedAngleBetween(startPosition,endPosition), getScaleX(), getScaleY(), point);

			}
		}
	}

	@Override
	public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        drawBounds(polygonSpriteBatch, point);
	}
	
	@Override
	public void updateMovement() {
		beamAnimation.updatePosition();
		// Both static fields are shared by every laser. Any active laser inside the sound rect
		// sets inScreenView, and lowestVolume keeps the largest volume seen.
		if(active && areObjectBoundsInsideRect(LevelManager.soundRect)){
			inScreenView = true;
			if(volume>lowestVolume) lowestVolume= volume;
		}
	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect gameRect) {
		return super.areObjectBoundsInsideRect(gameRect);
	}

	@Override
	public void onCreatedAllObjects() {
		super.onCreatedAllObjects();
	}

	/** Public Methods*/
	public void setActive (boolean isActive) {
		this.active=isActive;
	}
	
	public  boolean isActive () {
		return active;
	}
	
	/**
	 * Stores the given vectors themselves, not copies. _deallocateClass later disposes them, so
	 * callers must not reuse them after the laser is freed.
	 */
	public  void setEndpoints (Vector22 start, Vector22 end) {
		this.startPosition=start;
		this.endPosition=end;
	}
	
	public void setScrolling (boolean scrolling) {
		this.scrolling=scrolling;
	}

	/**
	 * Expects at least two offset values and four vertex pairs. It only moves the vertices; the
	 * bounds box is recalculated when updateObjectBounds runs.
	 */
	public void setColliderShape(float[] offset, float[][] verticesPoints){
		Collider2 col = collision.collider2;
		col.offset[0] = offset[0];
		col.offset[1] = offset[1];
		col.vertices[0].x = verticesPoints[0][0];
		col.vertices[0].y = verticesPoints[0][1];
		col.vertices[1].x = verticesPoints[1][0];
		col.vertices[1].y = verticesPoints[1][1];
		col.vertices[2].x = verticesPoints[2][0];
		col.vertices[2].y = verticesPoints[2][1];
		col.vertices[3].x = verticesPoints[3][0];
		col.vertices[3].y = verticesPoints[3][1];
	}
	/** Public Methods Finished*/

	/** Entity callback functions*/
	public void _deallocateClass() {
		if(disposed) {
			return;
		}
		disposed = true;
		if(beamAnimation!=null)beamAnimation.dispose();beamAnimation = null;
		if(startPosition!=null)startPosition.dispose();startPosition = null;
		if(endPosition!=null)endPosition.dispose();endPosition = null;
		if(beamTexture!=null)beamTexture.dispose();beamTexture = null;

		super._deallocateClass();
		disposed = false;
	}

	public void setDrawOrder(float drawOrder){
		this.drawOrder = drawOrder;
	}

    @Override
    public void updateObjectBounds(){
        updateColliderBounds(collision.collider2.vertices);
    }
}
