/*
 * Draws and animates an enemy's health bar in one of two layouts, chosen by a hashed state name: a
 * screen-edge bar placed from the screen size, or a bar attached to a skeleton bone. The
 * constructor only records the owner, offset and optional bone, so init must run next; it sets the
 * position, scale and displayed HP, and for screen-edge bars it also creates the damage tracker.
 * Each frame, update moves the bar, eases displayedHP and trailValue toward the owner's real HP,
 * and runs the hit fade. drawHealthBar and drawFrame then render from that shared state.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.RgbaColor;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import constants.BarState;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.powerups.PowerUpManager;

public class EnemyHealthBar {
	public GameEntity owner;
	/**
	 * Hash of the state name given to the constructor, compared against the BarState constants in
	 * init and update.
	 */
	public int state;
	public boolean isVisible;
	public SpineSkeleton barSprite;
	public Vector22 position;
	public Bone rotationBone;
	public Bone anchorBone;
	/**
	 * The HP value actually drawn; it eases toward owner.currentHP in update instead of jumping,
	 * so a hit shows as a shrinking bar.
	 */
	public float displayedHP;
	public boolean isBoss;
	public float boneAngle;
	public float lastHP;
	public CountdownTimer timer;
	public boolean fadeOnHit;
	public int alpha = 255;
	/**
	 * alpha is the current opacity; flashAlpha is the target it eases toward, 255 while recently
	 * hit and 0 once the timer runs out.
	 */
	public int flashAlpha;
	public float barScale;
	public int trailValue;
	public float trailMax;
	/**
	 * Created only by init for screen-edge states; drawFrame, drawLabel and the visible branch of
	 * update dereference it, so they need that state.
	 */
	public RainbowTrack damageTracker;
	public boolean disposed = false;
	
	public EnemyHealthBar(GameEntity owner, String stateName, Vector22 offset){
		this(owner, stateName, offset,null);
	}
	public EnemyHealthBar(GameEntity owner, String stateName, Vector22 offset,Bone bone){
		state = PlatformService.hashString(stateName);
		position = new Vector22(offset);
		this.owner = owner;
		anchorBone = bone;
		alpha=255;
		timer = new CountdownTimer(1f);
	}
	
	public void dispose() {
		// Guards against a second call releasing the same owner, position and sprite twice.
		if (disposed)
			return;
		
		disposed = true;

		if (owner != null)
			owner._deallocateClass();
		owner = null;
		if (position != null)
			position.dispose();
		position = null;
		if (barSprite != null)
			barSprite.dispose();
		barSprite = null;
		rotationBone = null;
		anchorBone = null;

		if (damageTracker != null)
			damageTracker.clear();
		damageTracker = null;
		
		disposed = false;
	}
	
	public final void drawLabel(PolygonSpriteBatch batch, float x, float y){
		SpriteFont textSprite = PowerUpManager.hudGroup;
		// The label text is "x" followed by the tracker's remaining text for the current displayed
		// HP.
		String extra = "x" + damageTracker.remainingText(displayedHP);
		float ox = x+29;
		float oy = y+45;
		
		Bitmap bg = AnimationIds.labelBackground;
		Bitmap.drawBitmap(batch, bg, ox-bg.getWidth()/2, oy-bg.getHeight()/2);
		
		float scale = .5f;
		// Text is drawn at half size, so centring subtracts half of the scaled width and line
		// height from the label centre.
		textSprite.drawScaledXY(batch, extra, ox-(scale*textSprite.getTextWidth(extra)/2f), oy-(scale*textSprite.getLineHeight()/2f), scale, scale);
	}
	
	public final void updateFade(){
		// Any change in HP since the last call counts as a hit: the bar snaps fully opaque and the
		// timer restarts.
		if (lastHP != owner.currentHP) {
			timer.restart();
			alpha = 255;
			flashAlpha=255;
		}
		// Alpha moves toward flashAlpha by deltaTime*0.1 of the gap on each call; with deltaTime 1
		// and flashAlpha 0, 255 drops to 229, then to 206.
		alpha = (int)GeometryUtils.lerp(alpha, flashAlpha, owner.deltaTime * 0.1f);
		// Once the timer expires the target becomes 0, so the bar fades out until the next hit.
		if (timer.advance(owner.deltaTime)){
			flashAlpha=0;
		}
		lastHP = owner.currentHP;
	}
	
	
	public void drawHealthBar(PolygonSpriteBatch spriteBatch, Vector22 drawOffset){
		// Nothing is drawn without an anchor bone, or once the bar has drained to 0.1 or less and
		// the owner is dead.
		if(anchorBone == null || (displayedHP <= .1f && owner.currentHP <= 0)) return;
		// 771 is GL_ONE_MINUS_SRC_ALPHA; the current source factor is kept for alpha-blended
		// drawing.
		spriteBatch.setBlendFunction(spriteBatch.getBlendSrcFunc(), 771);
		float px = this.position.x - drawOffset.x;
		float py = this.position.y - drawOffset.y;
		float rotate = boneAngle;
		// Fraction of the fill to show; 40 displayed HP of 100 max crops the fill bitmap to 40% of
		// its width.
		float fillAmount = displayedHP/owner.maxHP;
		
		// Layers are drawn in order (frame, cropped fill, then outline), each rotated by boneAngle
		// about its centre and scaled 1.3.
		Bitmap sprite = isBoss? AnimationIds.healthBarBitmap1: AnimationIds.smallBarBitmap;
		Bitmap.renderBitmap(spriteBatch, sprite, px-sprite.getWidth()/2, py-sprite.getHeight()/2, -1, -1, -1, -1, 255, 255, 255, alpha, sprite.getWidth()/2, sprite.getHeight()/2, rotate, 1.3f, 1.3f);
		
		sprite = isBoss? AnimationIds.healthBarBitmap2: AnimationIds.smallFillBitmap;
		Bitmap.renderBitmap(spriteBatch, sprite, px-sprite.getWidth()/2, py-sprite.getHeight()/2, 0, 0, sprite.getWidth()*fillAmount, sprite.getHeight(), 255, 255, 255, alpha, sprite.getWidth()/2, sprite.getHeight()/2, rotate, 1.3f, 1.3f);
		
		sprite = isBoss? AnimationIds.healthBarBitmap3: AnimationIds.smallBarOutlineBitmap;
		Bitmap.renderBitmap(spriteBatch, sprite, px-sprite.getWidth()/2, py-sprite.getHeight()/2, -1, -1, -1, -1, 255, 255, 255, alpha, sprite.getWidth()/2, sprite.getHeight()/2, rotate, 1.3f, 1.3f);
		
		if(isBoss){
			// Boss bars add a fourth piece left of the main bar, shifted by half of each scaled
			// width so the two edges meet.
			px -= AnimationIds.healthBarBitmap1.getWidth()*1.3f*.5f + AnimationIds.healthBarBitmap4.getWidth()*1.3f*.5f;
			sprite = AnimationIds.healthBarBitmap4;
			Bitmap.renderBitmap(spriteBatch, sprite, px-sprite.getWidth()/2, py-sprite.getHeight()/2, -1, -1, -1, -1, 255, 255, 255, alpha, sprite.getWidth()/2, sprite.getHeight()/2, rotate, 1.3f, 1.3f);
		}
		
		if(DebugManager.collisionsAndPaths) Bitmap.drawDotAtCameraColored(spriteBatch, this.position.x, this.position.y, drawOffset, RgbaColor.GREEN);
	}
	
	public void drawFrame(PolygonSpriteBatch spriteBatch){
		Bitmap sprite;
		float px = this.position.x;
		float py = this.position.y - AnimationIds.barLeftCap.getHeight()/2 - AnimationIds.labelFrame.getHeight()/2 - -6;
		drawLabel(spriteBatch,px,py);
		
		sprite = AnimationIds.rainbowBar;
		float OPxShift=1;
		float h = this.position.y+0;
		float w = 0;
		// Two tinted passes: the full-length bar in the tracker's next colour as a background,
		// then a bar cut to fractionAt(displayedHP) in the current colour on top.
		Bitmap.drawBitmapTinted(spriteBatch, sprite, this.position.x+OPxShift-sprite.getWidth()/2, h+AnimationIds.rainbowHolder.getHeight()/2, w, w, w, 1, -this.barScale, damageTracker.redNext(displayedHP), damageTracker.greenNext(displayedHP), damageTracker.blueNext(displayedHP), damageTracker.alphaAfterEnd(displayedHP));
		Bitmap.drawBitmapTinted(spriteBatch, sprite, this.position.x+OPxShift-sprite.getWidth()/2, h+AnimationIds.rainbowHolder.getHeight()/2, w, w, w, 1, -(this.barScale*damageTracker.fractionAt(displayedHP)), damageTracker.redAt(displayedHP), damageTracker.greenAt(displayedHP), damageTracker.blueAt(displayedHP), damageTracker.alphaAt(displayedHP));
		
		sprite = AnimationIds.barLeftCap;
		Bitmap.drawBitmap(spriteBatch, sprite, this.position.x - sprite.getWidth()/2,
				this.position.y - sprite.getHeight()/2);
		
		// Trail alpha below 1 is clamped to 0 before it is used for drawing.
		if(trailValue < 1){
			trailValue = 0;
		}
		
		sprite = AnimationIds.labelFrame;
		Bitmap.drawBitmap(spriteBatch, sprite, this.position.x - sprite.getWidth()/2, py - sprite.getHeight()/2);
		
		sprite = AnimationIds.trailFill;
		Bitmap.drawBitmapCenteredAlpha(spriteBatch, sprite, this.position.x+3 - sprite.getWidth()/2, py - sprite.getHeight()/2, trailValue);
		
		sprite = AnimationIds.barRightCap;
		Bitmap.drawBitmap(spriteBatch, sprite, this.position.x - sprite.getWidth()/2,
				py - sprite.getHeight() / 2);
		
		if (DebugManager.collisionsAndPaths) Bitmap.drawDotColored(spriteBatch, this.position.x, this.position.y, RgbaColor.BLUE);
		
		if(isVisible){
		// The blend function is saved and restored around the skeleton draw, which may change it.
		int blendSource	= spriteBatch.getBlendSrcFunc();
		int blendDest	= spriteBatch.getBlendDstFunc();
		SpineSkeleton.drawFlagged(spriteBatch, barSprite.skeleton,false);
		spriteBatch.setBlendFunction(blendSource, blendDest);
		}
	}
	
	public void init(){
		// Screen-edge bars are placed at 4% (left) or 96% (right) of screenWidth, and at 66% of
		// screenHeight vertically.
		if(state == BarState.SCREEN_RIGHT || state == BarState.SCREEN_LEFT){
			boolean useTwo = (state == BarState.SCREEN_LEFT);
			this.position.x = (GameManager.screenWidth*(useTwo?.04f:.96f));
			this.position.y = (GameManager.screenHeight*(.66f));
			
			// Scale that stretches the rainbow bar to the holder's height; a 200-pixel holder and
			// a 50-pixel bar give 4.
			this.barScale = AnimationIds.rainbowHolder.getHeight() / AnimationIds.rainbowBar.getHeight() ;
			
			this.trailValue = 255;
			this.trailMax = 255;
			
			this.displayedHP = owner.currentHP;
			this.damageTracker = new RainbowTrack(owner.maxHP);
		}
		else if(state == BarState.ATTACHED){
			this.barScale =  1;
			
			// Bone lookup falls back in order: the bone passed to the constructor, then the
			// skeleton's "hpBarBone", then the enemy's healthBarBone.
			Bone bone = (anchorBone != null)?anchorBone:owner.gameObject.animation.renderer.skeleton.findBone("hpBarBone");

            anchorBone = bone;
			
			if (bone == null)
				bone = owner.gameObject.enemy.healthBarBone;
			
			this.anchorBone = bone;
			
			this.displayedHP = owner.currentHP;
	        // The angle is taken once here, so later rotation of the bone does not turn the bar.
	        this.boneAngle = -bone.getWorldRotationX();
	        
	        lastHP = owner.currentHP;
	        
	        // Bars that fade on hit start invisible and appear only when updateFade sees the HP
	        // change.
	        if(fadeOnHit) alpha=0;
		}
	}
	
	public void update(){
		if(state == BarState.ATTACHED){
			// Attached bars follow the anchor bone's world position on every update.
			if (anchorBone != null) {
				this.position.x = this.anchorBone.getWorldX();
				this.position.y = this.anchorBone.getWorldY();
			}
		}
		
		if(isVisible){
			float percent = AnimationIds.rainbowHolder.getHeight();
			float barDist = AnimationIds.rainbowBar.getHeight();
			// Places the marker skeleton at the top of the current fill: the holder's top minus
			// the scaled length of the filled part.
			float y = this.position.y + percent/2 - barDist*(this.barScale*damageTracker.fractionAt(displayedHP));
			barSprite.skeleton.setY(y);
			barSprite.skeleton.setX(this.position.x);
			rotationBone.setRotation(90);
			barSprite.update();
		}
		
		float diff = owner.currentHP;
		// Dead owners drain at 0.1 per unit of deltaTime and living ones at 0.05, so the bar
		// empties faster after death.
		if(diff <= 0) diff = .1f; else diff = .05f;
		this.displayedHP = GeometryUtils.lerp(this.displayedHP, owner.currentHP, owner.deltaTime * diff);
		
		// Trail alpha eases slowly toward trailMax scaled by the HP fraction; at half HP with
		// trailMax 255 it heads for 127.5.
		this.trailValue = (int)GeometryUtils.lerp(this.trailValue, this.trailMax*owner.currentHP/owner.maxHP, owner.deltaTime*.01f);
		
		if(fadeOnHit) updateFade();
	}
}
