/*
 * Draws a lightning bolt as one animation frame, stretched and rotated from a source entity's
 * position to a destination entity's, with impact effects kept on both ends. A bolt is built once
 * and then aimed by setLightiningboltEndPoint. That call resets its hide flag, removal flag,
 * animation, impact effect, lifetime, endpoints and bounce count. Each update ticks the lifetime
 * timer, removes the bolt when an end is missing or both ends are out of health, and moves the
 * impact effects. When destroyed, the bolt damages its ends, with a bounce-dependent amount for
 * SpineEnemy targets.
 */
package com.taltavik.newgameproject;

import app.enemies.SpineEnemy;
import app.core.SpriteFrame;
import app.gameobjects.PlayerCharacter;
import collision.BoundedCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BaseAnimator;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpriteAnimation;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class LightningBolt extends AnimatedGameObject {

	/**
	 * Bounce number from setLightiningboltEndPoint. onDestroy deals 6 minus this value to
	 * SpineEnemy ends, so bounce 2 deals 4.
	 */
	private int currrentBounce;
	public AnimatedGameObject sourceEntity, destinationEntity;
	private int currentAlpha = 0;
	/**
	 * Shared by every bolt: while set, all bolts skip the rest of update and skip painting.
	 * Constructing any bolt, or calling setLightiningboltEndPoint, clears it for all of them.
	 */
	public static boolean hide;
	/**
	 * Re-entry guard for _deallocateClass.
	 */
	boolean blockDeallocation = false;
	GameEntity sourceImpact;
	GameEntity destinationImpact;
	CountdownTimer timeToLive = new CountdownTimer(0.5f);
	private VFXData impactVFXData;
	private final float alphaDecrementRate;
	public LightningBolt() {
		super(863);
		ID = 863;
		targetable = false;
		Bitmap.setPacking(Bitmap.Packing.NONE);
		AnimationIds.loadLasers();
		// An inherited damage of zero becomes 1, and any other value is kept.
		if(damage != 0){
			this.damage = damage;
		} else {
			this.damage = 1;
		}


		// With animations enabled, each bolt loads its own frames from the sprite path; otherwise
		// it shares the preloaded laserAnims entry.
		if (GameConfigManager.animationsEnabled) {
			animation = new SpriteAnimation(this);
			if (GameConfigManager.animationsEnabled) {
				try {
					animation.setFrames(SpriteFrame.loadSprites("Images/lasers/animated/thunder2/thunder2"), 150);

				} catch (IOException e) {
					if(GameConfigManager.debugLogging){
						e.printStackTrace();
					}

				}
			}


			animation.setAnimation(0, false, -1);
		} else {
			animation = (BaseAnimator) AnimationIds.laserAnims.get("thunder2");
		}
		impactVFXData = VFXData.parseSpec("impact_blue1");

		collision = new BoundedCollider(this);
		collision.setAnimationName("ignoreCollisions");
		hide = false;
		timeToLive.restart();	
		// Computed once from the 0.5 second timer. If getDurationFrames returns 30, the rate is
		// 8.5 per update. setLightiningboltEndPoint changes the duration but not this rate.
		alphaDecrementRate = 255f / (int)timeToLive.getDurationFrames();
		currentAlpha = 255;
	}

	public static void _deallocateStatic() {

	}

	public static void _initStatic() {
			
	}

	@Override
	public void _deallocateClass() {
		// If the superclass teardown leads back here, the nested call returns at once. The flag is
		// cleared afterwards so that a later deallocation runs normally.
		if (blockDeallocation) {
			return;
		}
		blockDeallocation = true;
		super._deallocateClass();

		blockDeallocation = false;
		
	}

	@Override
	public void animationEvent(int trackIndex, float time, String name) {
		
	}

	@Override
	public void animationStateComplete(int trackIndex) {
	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect rect) {
		return true;
	}


	@Override
	public void delayedUpdate() {
	}

	public void initialize() {

	}

	@Override
	public boolean onCollision(AnimatedGameObject c) {
		return false;
	}

	@Override
	public void onAdditiveVFXComplete(AdditiveVFX o, int aId) {
		super.onAdditiveVFXComplete(o, aId);

		// Dropping the finished effect's reference lets playImpactVFX create a new one on the next
		// update.
		if (o.equals(sourceImpact)) {
			sourceImpact.setRemove(true);
			sourceImpact = null;
		} else if (o.equals(destinationImpact)) {
			destinationImpact.setRemove(true);
			destinationImpact = null;
		}
	}

	@Override
	public void onDestroy() {
		
		if(sourceImpact != null) {
			sourceImpact.setRemove(true);
			sourceImpact = null;
		}
		if(destinationImpact != null) {
			destinationImpact.setRemove(true);
			destinationImpact = null;
		}

		// A player character at the source end is spared. Any other source is damaged the same way
		// as the destination.
		if(sourceEntity != null && !(sourceEntity instanceof PlayerCharacter)) {
			if(sourceEntity instanceof SpineEnemy){
				sourceEntity.takeDamage(this, 6-currrentBounce);
			}else {
				sourceEntity.takeDamage(this, 999);
			}
		}

		if (destinationEntity != null) {
			if(destinationEntity instanceof SpineEnemy){
				destinationEntity.takeDamage(this, 6-currrentBounce);
			}else {
				destinationEntity.takeDamage(this, 999);
			}
		}
	}


	@Override
	public void onVFXComplete(VFX o, int aId) {
		super.onVFXComplete(o, aId);
		// Same cleanup as onAdditiveVFXComplete, for non-additive effects.
		if (o.equals(sourceImpact)) {
			sourceImpact.setRemove(true);
			sourceImpact = null;
		} else if (o.equals(destinationImpact)) {
			destinationImpact.setRemove(true);
			destinationImpact = null;
		}
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
		// Saved so the blend state can be put back after the draw call.
		int oldBlendSrc = polygonSpriteBatch.getBlendSrcFunc();
		int oldBlendDst = polygonSpriteBatch.getBlendDstFunc();

		if(hide || this.sourceEntity == null || this.destinationEntity == null) return;

		Vector22 p1 = this.sourceEntity.position;
		Vector22 p2 = this.destinationEntity.position;
		
		BaseAnimator animationobj = this.animation;
		Bitmap frame = animationobj.frames[animationobj.currentAnimation][animationobj.trackIndex].image;	
		
		
		// Width is the endpoint distance divided by scaleX, so after scaling the drawn length
		// equals the distance: ends 300 apart at scale 1.5 give width 200. The origin at half
		// height on the left edge, with y offset by half the frame height, centres the frame on p1
		// and rotates it about that point toward p2.
		Bitmap.drawBitmapAtCameraTinted(polygonSpriteBatch, frame,  p1.x, p1.y - ( frame.getHeight() / 2.0F ) , 0, -1, (int)(GeometryUtils.distanceBetween(p1, p2) * (1 / getScaleX())), frame.getHeight(), 0, frame.getHeight() / 2, (float)GeometryUtils.negatedAngleBetween(p1, p2), this.getScaleX(), this.getScaleY(), cameraPos, 255, 255, 255, 255);

		polygonSpriteBatch.setBlendFunction(oldBlendSrc, oldBlendDst);		

	}

	@Override
	public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPos) {
		if(hide) return;
		drawBounds(polygonSpriteBatch, cameraPos);
	}

	public void playImpactVFX(){
		if(sourceEntity == null || destinationEntity == null){
			return;
		}

		if(sourceImpact == null){
			// Each effect is created on first need and then moved every update, so it follows its
			// end as the entity moves.
			sourceImpact = VFXData.createVFX(impactVFXData, sourceEntity.position.x, sourceEntity.position.y, false, -1, 0, getScaleY(),false, this, false, null);
		} else {

			sourceImpact.position.x = sourceEntity.position.x;
			sourceImpact.position.y = sourceEntity.position.y;
		}
		if(destinationImpact == null){
			destinationImpact = VFXData.createVFX(impactVFXData, destinationEntity.position.x, destinationEntity.position.y, false, -1, 0, getScaleY(),false, this, false, null);
		} else {

			destinationImpact.position.x = destinationEntity.position.x;
			destinationImpact.position.y = destinationEntity.position.y;
		}
	}

	@Override
	public void resetGameObject() {

	}

	public void setDrawOrder(float drawOrder){
		this.drawOrder = drawOrder;
	}
	
	
	public void setLightiningboltEndPoint(AnimatedGameObject source, AnimatedGameObject target ,String additionalVFXData, VFXData impactVFXData, float timetolive,int bounceNo){
			
		currentAlpha = 255;
		hide = false;
		// Clearing the removal flag and restarting the timer lets a bolt already marked for
		// removal be aimed and used again.
		setRemove(false);
		if (GameConfigManager.animationsEnabled) {
			animation = new SpriteAnimation(this);
			if (GameConfigManager.animationsEnabled) {
				try {
					animation.setFrames(SpriteFrame.loadSprites("Images/lasers/animated/" + additionalVFXData + "/" + additionalVFXData), 150);
				} catch (IOException e) {
					if(GameConfigManager.debugLogging){
						e.printStackTrace();
					}
				}
			}
			animation.setAnimation(0, false, -1);
		} else {
			animation = (BaseAnimator) AnimationIds.laserAnims.get(additionalVFXData);
		}
		this.impactVFXData =impactVFXData;
		timeToLive.setDuration(timetolive);
		timeToLive.restart();
		
		this.sourceEntity = source;
		this.destinationEntity = target;
		this.currrentBounce = bounceNo;
	}

	@Override
	public void update() {
		// Expiry only marks the bolt for removal; the rest of this update still runs.
		if(timeToLive.tick()){
			timeToLive.stop();
			setRemove(true);;
		}
		// When either end is null, or both ends are dead, the bolt is removed and skips the rest
		// of this update.
		if(sourceEntity == null || destinationEntity == null){
			setRemove(true);
			return;
		} else if(sourceEntity.currentHP <= 0 && destinationEntity.currentHP <=0){
			setRemove(true);
			return;
		}
		if(hide) return;
		this.playImpactVFX();
		animation.updatePosition();
		// currentAlpha is an int, so the compound subtraction truncates: 255 minus 8.5 leaves 246.
		// It is then clamped at 0.
		currentAlpha -= alphaDecrementRate;
		if(currentAlpha < 0){
			currentAlpha = 0;
		}
	}

}
