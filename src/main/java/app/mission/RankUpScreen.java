/*
 * Plays the rank-up panel for each level queued in preferences and grants that level's rewards.
 * State moves from 1 to 5 mostly through animationStateComplete: the intro finishing starts the
 * bar, a full bar starts a break effect, that effect's completion starts a timer, the timer loads
 * the rewards, and CLAIM_IN finishing shows them. A press on the "boundingbox" region plays
 * CLAIM_PRESS, and its completion grants the shown rewards and moves to the next pair, the next
 * level or the closing panel. The Spine skeletons and fonts are static, shared by every instance
 * and replaced each time the constructor runs.
 */
package app.mission;

import app.core.GamePrefs;
import app.core.ObjectIterator;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.gameobjects.ItemTable;
import app.gameobjects.PlayerProgress;
import app.hud.StoreItemEntity;
import app.shop.PackManager;
import app.shop.ShopManager;
import app.shop.Vec3;
import collision.HitGrid;

import app.entities.SpineLoader;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.StubDispatcher;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class RankUpScreen extends GameEntity{
	/**
	 * Animation ids are hashes of the animation names, compared with panelAnim.animationId and
	 * with the ids passed to animationStateComplete.
	 */
	public static final int PANNAL_IN=PlatformService.hashString("pannal_in");
	public static final int PANNAL_OUT=PlatformService.hashString("pannal_out");
	public static final int IDLE_RANK_UP=PlatformService.hashString("idle_rankUp");
	public static final int CONGRATULATION_IN=PlatformService.hashString("congratulation_in");
	public static final int CLAIM_IN=PlatformService.hashString("claim_in");
	public static final int CLAIM_IDLE=PlatformService.hashString("claim_idle");
	public static final int CLAIM_PRESS=PlatformService.hashString("claim_press");
	public static final int CLAIM_OUT=PlatformService.hashString("claim_out");
	public static final int SHAKE=PlatformService.hashString("shake");
	// 1 panel intro, 2 rank bar filling, 3 level change, 4 rewards appearing, 5 rewards shown
	public int state;
	public boolean deallocated = false;
	public GameScreen owner;
	public HitGrid hitTester;
	/**
	 * Level numbers parsed from preferences; the head is the level being shown and is removed once
	 * all its rewards are granted.
	 */
	public ObjectList pendingLevels;
	/**
	 * Rewards still to grant for the current level; the first one or two are on screen and are
	 * removed as they are claimed.
	 */
	public ObjectList rewardList;
	/**
	 * Level number drawn on the panel; it starts one below targetLevel and catches up when the
	 * break effect completes, so the number changes partway through the sequence.
	 */
	public int currentLevel;
	public int targetLevel;
	/**
	 * True while a further pair of rewards is being brought in after a claim; it picks the slower
	 * effect speed and hides the reward icons until the break effect completes.
	 */
	public boolean claimingRewards;
	public float targetBar = 1;
	/**
	 * barValue chases targetBar and is written to the fill bone's x scale on every update, so 0
	 * shows an empty bar and 1 a full one.
	 */
	public float barValue;
	/**
	 * Positions applied on every update to the left (moveX, moveY) and right (moveX2, moveY2)
	 * effect skeletons.
	 */
	public float moveX;
	public float moveY;
	public float moveX2;
	public float moveY2;
	/**
	 * Root scale of both effect skeletons, applied on every update; at 0 they are not visible
	 * until a stage sets it.
	 */
	public float rewardScale=0;
	public Bone fillBone;
	public Bone vfxBone;
	public Bone rankBone;
	public Bone rankBone1;
	public Bone claimBone;
	public Reward leftReward;
	public Reward rightReward;
	public Bitmap background;
	/**
	 * Static, so RankUpEntity can read the panel's current animation without holding an instance.
	 */
	public static SpineSkeleton panelAnim;
	public static SpineSkeleton rewardAnimLeft;
	public static SpineSkeleton rewardAnimRight;
	public static SpineSkeleton rankBarAnim;
	public static SpriteFont rankFont;
	public static SpriteFont titleFont;
	public static SpineLoader glowAsset;

	public static void _initStatic() {
		glowAsset = null;
	}
	public CountdownTimer timer;

	/**
	 * Disposes and clears every static asset; instances still holding the panel or fonts must not
	 * draw after this.
	 */
	public static void _deallocateStatic() {
		if (panelAnim != null) {
			panelAnim.dispose();
		}
		panelAnim = null;
		if (rewardAnimLeft != null) {
			rewardAnimLeft.dispose();
		}
		rewardAnimLeft = null;
		if (rewardAnimRight != null) {
			rewardAnimRight.dispose();
		}
		rewardAnimRight = null;
		if (rankBarAnim != null) {
			rankBarAnim.dispose();
		}
		rankBarAnim = null;
		if (glowAsset != null) {
			glowAsset.dispose();
		}
		glowAsset = null;
		if (rankFont != null) {
			rankFont.dispose();
		}
		rankFont = null;
		if (titleFont != null) {
			titleFont.dispose();
		}
		titleFont = null;
	}

	@Override
	public void deallocate() {
		StubDispatcher.dispatch(this, null, false);
	}

	@Override
	public void delayedUpdate() {
	}

	public RankUpScreen(GameScreen o) {
		owner = o;
		// Assets load first because the hit grid, the bone lookups and later Reward objects all
		// read panelAnim or glowAsset.
		loadAssets();
		hitTester = new HitGrid(panelAnim.skeleton);
		pendingLevels = new ObjectList();
		bindBones();
		rewardAnimLeft = new SpineSkeleton(this,AnimationIds.additiveVfxAnim);
		rewardAnimRight = new SpineSkeleton(this,AnimationIds.additiveVfxAnim);
		rankBarAnim = new SpineSkeleton(this,AnimationIds.additiveVfxAnim);
		// Times the pause between the level-change effect and the rewards; it stays stopped until
		// that effect completes in state 3.
		timer = new CountdownTimer(1.5f);
		rewardList = new ObjectList();
	}
	/**
	 * Grants the on-screen reward, or pair, through PlayerProgress and drops it from rewardList;
	 * leftReward must be set when this is called.
	 */
	public final void clearCurrentReward() {
		PlayerProgress.giveReward(leftReward.itemName, leftReward.itemValue);
		rewardList.remove(leftReward);
		if(rightReward != null) {
			PlayerProgress.giveReward(rightReward.itemName, rightReward.itemValue);
			rewardList.remove(rightReward);
		}
	}
	/**
	 * Begins state 2 with an empty bar aiming at full, a looping bar effect and the glow
	 * attachment shown; updateRankBar removes the glow when the bar fills.
	 */
	public final void startRankBar() {
		state=2;
		this.barValue=0;
		this.targetBar=1;
		rankBarAnim.setAnimation(AdditiveVFX.RANK_UP_BAR_EFFECT,-1);
		panelAnim.skeleton.setAttachment("rankBarGlow","rankBarGlow");
	}
	public final void showRewards(){
		state=5;
	}
	/**
	 * Plays the break effect once at 0.3 speed; its completion sets the new level and starts the
	 * timer.
	 */
	public final void startLevelMove() {
		state=3;
		rewardAnimLeft.setTimeScale(0.3f);
		rewardAnimLeft.setAnimation(AdditiveVFX.POWER_UP_BREAK,1);
	}
	/**
	 * Builds rewardList from the item table's name-to-value entries for currentLevel, skipping
	 * names containing "Crate" once the config is loaded. Entry 0 becomes leftReward and entry 1,
	 * if present, rightReward.
	 */
	public final void loadRewards(){
		ObjectMap entryIcon = ItemTable.getEntryIcon(currentLevel);
		rewardList.clear();
		ObjectIterator it = entryIcon.keyIterator();		
		while (true) {
			// next() advances and reports whether there is an entry; current() then gives that
			// key.
			boolean isNext =it.next()  ; if (!( isNext ) ){break;}
			if (GameConfigManager.configLoaded && ((String)it.current()).contains("Crate")) {
				continue;
			}			
			rewardList.add(new Reward((String)it.current(),(String)entryIcon.get((String)it.current())));
		}
		leftReward=(Reward) rewardList.get(0);
		if(rewardList.size()>1) rightReward=(Reward) rewardList.get(1);		
	}
	
	/**
	 * Reads the comma-separated list under "rankRewardsPending". For example "4,5" gives
	 * pendingLevels [4, 5], targetLevel 4 and currentLevel 3, so the panel shows 3 until the level
	 * change. It then resets the skeletons, bar, timer and reward scale, and enters state 1 with
	 * the intro animation.
	 */
	public void loadPendingLevels() {
		String[] levels = GeometryUtils.splitByRegex(GamePrefs.getString("rankRewardsPending", null),",");
		pendingLevels.clear();
		for (int i = 0; i < levels.length; i++) {
			pendingLevels.add(Integer.parseInt(levels[i]));
		}
		currentLevel=targetLevel=(int)pendingLevels.get(0);
		currentLevel--;
		panelAnim.skeleton.setToSetupPose();
		panelAnim.setAnimation(PANNAL_IN, 1);
		hitTester.updateBounds();
		targetBar=0;
		fillBone.setScaleX(0);
		rewardAnimLeft.skeleton.setToSetupPose();
		rewardAnimRight.skeleton.setToSetupPose();
		rankBarAnim.skeleton.setToSetupPose();
		timer.setDuration(1.5f);
		timer.stop();
		rewardScale=0;
		targetBar=0;
		barValue=0;
		state=1;		
	}
	public final void loadAssets() {
		panelAnim = new SpineSkeleton(this,new SpineLoader("Images/GUI/rankUpAssests", 1.0f));
		glowAsset = new SpineLoader("Images/GUI/rankUpAssests/glow", 0.7f);
		try {
			rankFont=new SpriteFont("fonts/rankUpFonts/rankFont/font");
			titleFont=new SpriteFont("fonts/rankUpFonts/titleFont/font");
		} catch (IOException e) {
			if (GameConfigManager.debugLogging) {
				e.printStackTrace();
			}
		}
		this.background=new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
		AnimationIds.backgroundAlpha=0.3f;
		AnimationIds.loadAdditiveVfx(false);
	}
	/**
	 * Looks up the panel bones that anchor the bar fill, the effects, the level text and the claim
	 * area; the reward slots reuse the fill and vfx bones' x for left and right.
	 */
	public final void bindBones(){
		fillBone=panelAnim.skeleton.findBone("fill");
		vfxBone=panelAnim.skeleton.findBone("vfx");
		rankBone=panelAnim.skeleton.findBone("rank");
		rankBone1=panelAnim.skeleton.findBone("rank1");
		claimBone=panelAnim.skeleton.findBone("claim");
	}
	/**
	 * Runs when CLAIM_PRESS finishes. It grants the shown rewards, then either brings up the next
	 * one or two from rewardList or, with none left, finishes the level: it reports the level to
	 * PlayerProgress, drops it from pendingLevels, and either starts the bar for the next level or
	 * plays the closing panel.
	 */
	public final void advanceRewardQueue(){

		clearCurrentReward();

		leftReward = null;
		rightReward = null;

		if(rewardList.size() > 0){
			leftReward = (Reward) rewardList.get(0);

			if(rewardList.size() >= 2)
				rightReward = (Reward) rewardList.get(1);
			claimingRewards = true;
			rewardAnimLeft.update();
			rewardAnimRight.update();
			setupRewardAnims();
			return;
		}

		PlayerProgress.onCashChanged(currentLevel);
		pendingLevels.removeAt(0);

		if(pendingLevels.size() > 0){
			currentLevel = targetLevel = (int)pendingLevels.get(0);
			// As in loadPendingLevels, the shown number starts one below the new level.
			currentLevel--;
			panelAnim.setAnimationLooped(CLAIM_OUT, false);
			startRankBar();
		}
		else{
			panelAnim.setAnimation(PANNAL_OUT, 1);
		}
	}
	/**
	 * Places and starts the break effect over each reward slot at the same spots drawRewards uses.
	 * With two rewards, left sits at the fill bone's x and right at the vfx bone's x; with one
	 * reward, it sits at the claim bone. Effects run at 0.32 speed for later pairs and 0.6 for the
	 * first.
	 */
	public final void setupRewardAnims(){
		rewardScale = 0.5f;
		if (claimingRewards) {
			rewardAnimLeft.setTimeScale(0.32f);
			rewardAnimRight.setTimeScale(0.32f);
		}else {
			rewardAnimLeft.setTimeScale(0.6f);
			rewardAnimRight.setTimeScale(0.6f);
		}
		if (rewardList.size() >= 2) {
			moveX = fillBone.getWorldX();
			moveY = claimBone.getWorldY() ;
			moveX2 = vfxBone.getWorldX();
			moveY2 = claimBone.getWorldY() ;
			rewardAnimLeft.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
			rewardAnimRight.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
		}
		else {
			moveX = claimBone.getWorldX();
			moveY = claimBone.getWorldY() ;
			rewardAnimLeft.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
		}
	}
	@Override
	public void animationEvent(int eventId, float time, String data) {
	}
	@Override
	public void animationStateComplete(int animIndex) {
		if (animIndex == PANNAL_OUT) {
			// Refreshes shop items for each tag set from 1 up to scoreMultiplier; a multiplier of
			// 2 refreshes sets 1 and 2.
			for (int i = 0; i < PlayerProgress.scoreMultiplier; i++) {
				ShopManager.refreshItems(ItemTable.getEntryTags(i+1));				
			}
			// The screen switches only when no pending pack was shown.
			if (!PackManager.showNextPendingPack(owner)) {
				owner.switchToScreen();
			}
			// Failures in the store refresh or GUI event are caught and logged only with debug
			// logging on.
			try {
			if (PlayerProgress.scoreMultiplier == 2) {
				if (StoreItemEntity.current != null) {
					StoreItemEntity.current.refreshStoreState();
				}
				LevelManager.getInstance().sendGuiEvent(8000);
			}
			}catch(Exception ex) {
				if (GameConfigManager.debugLogging) {
					ex.printStackTrace();
				}
			}
		} else if (animIndex == PANNAL_IN) {
			panelAnim.setAnimation(CONGRATULATION_IN, 1);
			startRankBar();
		} else if (animIndex == CONGRATULATION_IN) {
			panelAnim.setAnimation(IDLE_RANK_UP, -1);
			targetBar=1;
		} else if (animIndex == AdditiveVFX.POWER_UP_BREAK) {
			// The shown level catches up when the break effect finishes, and the state picks what
			// follows: 3 starts the timer, 4 brings in the claim button, and 5 (a later pair after
			// a claim) ends claiming and returns to claim idle.
			currentLevel=targetLevel;
			if (state==3) {timer.restart();}
			else if(state==4) {
				panelAnim.setAnimation(CLAIM_IN, 1);
			}else {
				claimingRewards=false;
				panelAnim.setAnimation(CLAIM_IDLE, -1);				
			}
		} else if (animIndex == CLAIM_IN) {
			panelAnim.setAnimation(CLAIM_IDLE, -1);
			showRewards();			
		} else if(animIndex == CLAIM_OUT) {
			panelAnim.setAnimation(IDLE_RANK_UP, -1);
			
		}else if(animIndex == CLAIM_PRESS) {
			// Rewards are granted only after the press animation has finished, not on the touch
			// itself.
			advanceRewardQueue();
			
		}
	}
	public final void updateIdle(){
	}
	/**
	 * Skipped while claimingRewards, so new icons appear only after their break effect ends. At
	 * scale 2, a title 150 wide unscaled spans 300, so x = screenWidth/2 - 150 centres it.
	 */
	public final void drawRewards(PolygonSpriteBatch batch) {
		if (claimingRewards) {
			return;
		}
		titleFont.drawScaled(batch, "YOUR REWARDS...", GameManager.screenWidth/2-(titleFont.getTextWidth("YOUR REWARDS...")/2)*2, panelAnim.skeleton.getRootBone().getWorldY()-rankFont.getLineHeight()/2, 2.0f);
		if (rewardList.size()>=2) {
			if (leftReward!=null) {
				leftReward.itemStars.skeleton.setPosition(fillBone.getWorldX(), claimBone.getWorldY());
				SpineSkeleton.drawSkeleton(batch, leftReward.itemStars.skeleton);
				Bitmap.drawBitmap(batch, leftReward.itemIcon, fillBone.getWorldX()-leftReward.itemIcon.getWidth()/2, claimBone.getWorldY()-leftReward.itemIcon.getHeight()/2);
				rankFont.drawScaled(batch, leftReward.itemValue, fillBone.getWorldX()-(rankFont.getTextWidth(leftReward.itemValue)*0.8f/2), claimBone.getWorldY()+leftReward.itemIcon.getHeight()/2, 0.8f);
			}
			if (rightReward!=null) {
				rightReward.itemStars.skeleton.setPosition(vfxBone.getWorldX(), claimBone.getWorldY());
				SpineSkeleton.drawSkeleton(batch, rightReward.itemStars.skeleton);
				Bitmap.drawBitmap(batch, rightReward.itemIcon, vfxBone.getWorldX()-rightReward.itemIcon.getWidth()/2, claimBone.getWorldY()-rightReward.itemIcon.getHeight()/2);
				rankFont.drawScaled(batch, rightReward.itemValue, vfxBone.getWorldX()-(rankFont.getTextWidth(rightReward.itemValue)*0.8f/2), claimBone.getWorldY()+rightReward.itemIcon.getHeight()/2, 0.8f);
			}
		}
		else if(leftReward!=null) {
			leftReward.itemStars.skeleton.setPosition(claimBone.getWorldX(), claimBone.getWorldY());
			SpineSkeleton.drawSkeleton(batch, leftReward.itemStars.skeleton);
			Bitmap.drawBitmap(batch, leftReward.itemIcon, claimBone.getWorldX()-leftReward.itemIcon.getWidth()/2, claimBone.getWorldY()-leftReward.itemIcon.getHeight()/2);
			rankFont.drawScaled(batch, leftReward.itemValue, claimBone.getWorldX()-(rankFont.getTextWidth(leftReward.itemValue)*0.8f/2), claimBone.getWorldY()+leftReward.itemIcon.getHeight()/2, 0.8f);
		}
	}
	/**
	 * Moves barValue toward targetBar with step 0.010, then keeps the bar effect on the vfx bone.
	 */
	public final void updateRankBar() {
		barValue = GeometryUtils.moveTowards(barValue, targetBar, 0.010f);		
		rankBarAnim.skeleton.setPosition( vfxBone.getWorldX() , vfxBone.getWorldY() );
		rankBarAnim.update();
		// The non-zero check keeps an empty target from counting as full. startLevelMove leaves
		// state 2, so this fires once per fill.
		if(barValue==targetBar && barValue!=0){
			panelAnim.skeleton.setAttachment("rankBarGlow",null);
			panelAnim.setAnimation(SHAKE, 1);			
			startLevelMove();
		}

	}
	/**
	 * The level number is drawn at 4/3 times the rank1 bone's y scale, with its y offset scaled
	 * the same way, so it grows and shrinks with that bone's animation.
	 */
	public final void drawLevelText(PolygonSpriteBatch batch){
		titleFont.drawScaled(batch, "YOU HAVE MOVED TO", GameManager.screenWidth/2-(titleFont.getTextWidth("YOU HAVE MOVED TO")/2)*2, panelAnim.skeleton.getRootBone().getWorldY()-rankFont.getLineHeight()/2, 2.0f);		
		rankFont.drawScaled(batch, "LEVEL ", GameManager.screenWidth*0.51f-rankFont.getTextWidth("LEVEL ")/2-(rankFont.getTextWidth(""+this.currentLevel)*2/2), rankBone.getWorldY()-rankFont.getLineHeight()/2, 1.0f);
		float x=GameManager.screenWidth*0.51f+rankFont.getTextWidth("LEVEL ")/2-(rankFont.getTextWidth(""+this.currentLevel)/2)*2;		
		rankFont.drawScaled(batch, ""+this.currentLevel,x, rankBone1.getWorldY()-rankFont.getLineHeight()*2.0f/2.5f*rankBone1.getScaleY(), 4.0f/3.0f*rankBone1.getScaleY());
	}
	
	/**
	 * Runs the stage logic for the current state. After that, every call writes the bar fill, the
	 * panel position and the effect transforms, and updates the skeletons. The hit grid updates
	 * last so that hit tests match this frame's pose.
	 */
	@Override
	public void update() {
		switch (state) {
		case 1:
			updateIdle();
			break;
		case 2:
			updateRankBar();
			break;
		case 3:
			// State 3 holds the left effect just right of the level number while waiting; the
			// timer ticks only after the break effect has restarted it.
			rewardScale=0.6f;
			moveX=rankBone1.getWorldX()+30;
			moveY=rankBone1.getWorldY();
			rewardAnimLeft.update();
			rewardAnimRight.update();
			if (timer.tick()) {
				// After the timer's 1.5 duration, moves to state 4, loads the new level's rewards
				// and starts their break effects.
				timer.stop(); state=4; loadRewards();
				setupRewardAnims();
			}
			break;
		case 5:
			if (claimingRewards) {
				rewardAnimLeft.update();
				rewardAnimRight.update();
			} else {
				if (leftReward != null) {
					leftReward.itemStars.update();
				}
				if (rightReward != null) {
					rightReward.itemStars.update();
				}
			}
			break;
		}
		fillBone.setScaleX(this.barValue);
		// The panel is placed again on every update at 97% of half the width and 84% of half the
		// height; on a 960 by 720 screen that is (465.6, 302.4).
		panelAnim.skeleton.setPosition(GameManager.screenWidth/2*0.97f, GameManager.screenHeight/2*0.84f);
		this.rewardAnimLeft.skeleton.getRootBone().setScale(this.rewardScale);
		this.rewardAnimLeft.skeleton.setPosition(this.moveX,moveY);
		panelAnim.update();
		rewardAnimLeft.update();
		// The right effect is positioned and updated only while a right reward exists.
		if (rightReward != null) {
			rewardAnimRight.skeleton.getRootBone().setScale(this.rewardScale);
			rewardAnimRight.skeleton.setPosition(this.moveX2,moveY2);
			rewardAnimRight.update();
		}

		hitTester.updateBounds();
	}
	
	/**
	 * A press counts only on the "boundingbox" region, compared without case, and only while the
	 * claim button idles, so taps during CLAIM_PRESS do not restart it.
	 */
	public void onBoundingBoxHit(int x, int y) {
		if(hitTester.hitTest(x, y).equalsIgnoreCase("boundingbox")){
			if(panelAnim.animationId == CLAIM_IDLE){
				panelAnim.setAnimation(CLAIM_PRESS, 1);
			}
		}
	}
	
	@Override
	public void _deallocateClass() {
		if (deallocated) {
			return;
		}
		deallocated = true;
		if (pendingLevels != null) {
			pendingLevels.clear();
		}
		pendingLevels = null;
		if (rewardList != null) {
			rewardList.clear();
		}
		rewardList = null;
		if (hitTester != null) {
			hitTester.dispose();
		}
		hitTester = null;
		if (background != null) {
			background.dispose();
		}
		background = null;
		if (owner != null) {
			owner.release();
		}
		owner = null;
		fillBone = null;
		rankBone = null;
		rankBone1 = null;
		claimBone = null;
		vfxBone = null;
		if (timer != null) {
			timer.dispose();
		}
		timer = null;
		leftReward = null;
		rightReward = null;
		deallocated = false;
	}
	
	public void onTouchDown(int x, int y) {
	}
	
	@Override
	public void paint(PolygonSpriteBatch g,Vector22 position) {
	}
	@Override
	public void paintOnGUI(PolygonSpriteBatch g) {
		// The blend functions are saved here and restored at the end, so drawing the skeletons
		// leaves the batch as it was for later GUI drawing.
		int srcBlend = g.getBlendSrcFunc();
		int dstBlend = g.getBlendDstFunc();
		Bitmap.drawBitmapFloat(g, background, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
		SpineSkeleton.drawFlagged(g, this.panelAnim.skeleton, true);
		// State 1 draws only the panel. States 2 and 3 add the level text, 4 adds the break
		// effects, and 5 draws the rewards with the effects over them.
		switch (state) {
		case 2:
			drawLevelText(g);
			SpineSkeleton.drawFlagged(g, this.rankBarAnim.skeleton, true);
			break;
		case 3:
			drawLevelText(g);
			SpineSkeleton.drawFlagged(g, this.rewardAnimLeft.skeleton, true);
			break;
		case 4:
			SpineSkeleton.drawFlagged(g, this.rewardAnimLeft.skeleton, true);
			if (rightReward != null) {
				SpineSkeleton.drawFlagged(g, this.rewardAnimRight.skeleton, true);
			}
			break;
		case 5:
			(this).drawRewards(g);
			SpineSkeleton.drawFlagged(g, this.rewardAnimLeft.skeleton, true);
			if (rightReward!=null) {
				SpineSkeleton.drawFlagged(g, this.rewardAnimRight.skeleton, true);
			}			
			break;
		}
		g.setBlendFunction(srcBlend, dstBlend); 
    }
    
	@Override
	public void resetEntity() {
	}
	
	/**
	 * One reward slot: the item name and amount as strings, an icon loaded from the rewards folder
	 * by name, and a looping "stars" glow built from glowAsset, which must already be loaded.
	 */
	public class Reward{
		public String itemName;
		public String itemValue;
		public Bitmap itemIcon;
		public SpineSkeleton itemStars;
		public Reward(String rewardName,String rewardValue){
			itemName=rewardName;
			itemValue=rewardValue;
			String rewardIcon=rewardName;
			// Once the config is loaded, PremiumCurrency is shown and granted as RegularCurrency,
			// its amount converted through Vec3.scale and truncated to int; the icon follows the
			// new name.
			if (GameConfigManager.configLoaded && rewardName.equalsIgnoreCase("PremiumCurrency")) {
				itemName = "RegularCurrency";
				int gems = (int)Vec3.scale(Integer.parseInt(itemValue));
				itemValue = "" + gems;
				rewardIcon = itemName;
			}
			itemIcon = new Bitmap("Images/GUI/rankUpAssests/rewards/"+rewardIcon);
			itemStars=new SpineSkeleton(null,glowAsset);
			itemStars.setAnimationByName("stars", -1);
		}
	}
	
	
}
