/*
 * Runs the in-game HUD for a level. It loads and holds static HUD pieces (pause button, coin
 * counter, ride, combo and bonus displays, overlays), keeps collected power-ups in up to eight
 * left-edge slots, and drives two tutorial hand animations. init() must run before draw, update,
 * handleTouch or addPowerUp, since it creates screenObjects, pickupSlots and the three maps those
 * methods read without null checks. addPowerUp puts a power-up into a slot, or raises its count if
 * it is already shown; update eases each slotted icon toward its slot; handleTouch, or
 * onBoostPressed through it, uses one charge, spawns the booster on the player and frees the slot
 * when the count reaches zero.
 */
package app.powerups;

import app.core.GamePrefs;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.debug.DebugManager;
import app.gameobjects.PlayerProgress;
import app.menu.GameplayView;

import app.entities.SpineLoader;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpineAnimation;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.newgameproject.GameProgress;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.PowerUpPickup;
import com.taltavik.newgameproject.ShopHud;
import com.taltavik.newgameproject.SimpleGameObject;
import com.taltavik.newgameproject.SpecialSpawner;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;

import soldabex.BoosterManager;
import soldabex.RemoteConfig;

public class PowerUpManager {
    public static FrameSprite pauseButton;
    public static SpriteFont hudGroup;
    public static ShopHud gameHud;
    public static Bitmap coinIcon;
    public static RideHud rideHud;
    public static GunSlotHud rideEffect;
    public static SkeletonCounterHud comboHud;
    public static TimerHud bonusHud;
    public static BestWaveHud shieldHud;
   public static ThrowIconHud targetTracker;
    public static OverlayHud gameOverlay;

    /**
     * Eight slot positions built in init; these same Vector22 objects are the keys of
     * activePowerUps, and addPowerUp fills them in list order.
     */
    public static ObjectList pickupSlots;
    /**
     * Slot position to the PowerUp shown there. A name sits under at most one slot, because
     * addPowerUp raises the count instead of adding a second entry for a name already present.
     */
    public static ObjectMap activePowerUps;
    /**
     * Name to remaining uses as an Integer; handleTouch removes the entry once the last use is
     * spent.
     */
    public static ObjectMap powerUpCounts;
    /**
     * One shared PowerUp instance per name, built in init; the same instances are what
     * activePowerUps holds.
     */
    public static ObjectMap powerUpsByName;
    /**
     * Same object as the "airstrike" entry in powerUpsByName.
     */
    public static PowerUp airstrikePowerUp;
    public static SpineLoader handSkeleton;
    // Accessor for powerUpCounts
    public static ObjectMap getPowerUpCounts() {
        return powerUpCounts;
    }

    public static GameEntity tutorialHand;
    public static GameEntity idleHand;
    /**
     * Mirrors the POWERUP_TUT_SHOWN preference: read in init, and set true by the first
     * PowerUp.setTarget call that finds it false.
     */
    public static boolean tutorialShown = false;

    public boolean enabled = false;

    public static boolean isTutorialShown() {
        return tutorialShown;
    }

    public static void setTutorialShown(boolean val) {
        tutorialShown = val;
    }

    public static void setTutorialHand(GameEntity hand) {
        tutorialHand = hand;
    }

    /**
     * Releases the HUD resources created in init and nulls the fields so a later init can rebuild
     * them. Every release is guarded by a null check, so pieces that were never created, such as
     * comboHud outside mode 1008, are skipped.
     */
    public static void dispose() {
        if(hudGroup != null)
        hudGroup.dispose();
        hudGroup = null;

        if(rideHud != null)
        rideHud.dispose();
        if(comboHud !=null)
        comboHud.update();
        comboHud = null;

        rideHud = null;

        if(rideEffect != null)
        rideEffect.dispose();
        rideEffect = null;

        if(bonusHud != null)
        bonusHud.dispose();

        if(pauseButton != null)
            pauseButton.clearFrames();

        pauseButton = null;

        if(gameHud != null)
        gameHud.disposeResources();

        gameHud = null;

        if(bonusHud != null)
        bonusHud.dispose();
        bonusHud = null;

        if(shieldHud != null)
        shieldHud.dispose();

        shieldHud = null;

        if(tutorialHand != null)
        tutorialHand.deallocate();
        tutorialHand = null;

        if(idleHand != null)
        idleHand.deallocate();
        idleHand = null;

        if(handSkeleton != null)
            handSkeleton.dispose();
        handSkeleton = null;
    }

    /**
     * Only drops these references, without disposing any resource, unlike dispose.
     */
    public static void clearReferences() {
        pauseButton = null;
        rideHud = null;
        rideEffect = null;
        gameOverlay = null;
    }

    public static FrameSprite nextButton;

    /**
     * Hashed animation names: init starts both hands with the hash of "tutorial", and draw
     * switches the idle hand to ANIM_PRESSED.
     */
    public static final int ANIM_TUTORIAL = PlatformService.hashString("tutorial");
    public static final int ANIM_PRESSED = PlatformService.hashString("pressed");

     /**
      * One power-up's HUD icon. sprite shows frame 0 when ready and frame 1 when used; stackSprite
      * is drawn on top while more than one use is held; each update moves the icon from its
      * current spot toward targetPosition.
      */
     public static class PowerUp {
        public FrameSprite sprite;
        public FrameSprite stackSprite;
        public String name;
        public boolean active;
        public boolean reached;
        public Vector22 currentPosition;
        public Vector22 targetPosition;
        public CountdownTimer cooldown;
        public boolean showingTutorial;
        /**
         * Cached copy of this name's entry in powerUpCounts, refreshed by setTarget and update5.
         */
        public int targetCount = 0;

        /**
         * Both sprites get the same two bitmaps, icon as frame 0 and icon2 as frame 1. The 0.8f
         * cooldown is restarted only by consume for "airstrike".
         */
        public PowerUp(int id, String name, Bitmap icon, Bitmap icon2) {
            this.sprite = FrameSprite.createFrames(id, 0, 0, new Bitmap[] { icon, icon2 });
            this.stackSprite = FrameSprite.createFrames(id, 0, 0, new Bitmap[] { icon, icon2 });
            this.sprite.text = name;
            this.name = name;
            this.active = true;
            this.targetPosition = new Vector22();
            this.currentPosition = new Vector22();
            this.cooldown = new CountdownTimer(0.8f);
        }

        public static boolean isActive(PowerUp powerUp){
            return powerUp.active;
        }
        public static String getName(PowerUp powerUp){
            return powerUp.name;
        }
        public static FrameSprite getSprite(PowerUp powerUp){
            return powerUp.sprite;
        }

        public static Vector22 getTargetPosition(PowerUp powerUp){
            return powerUp.targetPosition;
        }
        /**
         * Returns the icon to the ready state; update5 calls it when the cooldown ends, and
         * restorePowerUp calls it by name.
         */
        public void reset(){
            this.active = true;
            this.sprite.frameIndex = 0;
            this.stackSprite.frameIndex = 0;
            this.showingTutorial = false;
        }

        /**
         * Marks the icon used. Only airstrike restarts its cooldown, so only airstrike becomes
         * ready again by itself once update5 sees the timer tick. With a cached count of 0 both
         * sprites move to (-1000, -1000), off screen.
         */
        public void consume(){
            if(name.equals("airstrike")){
                cooldown.restart();
            }
            this.active = false;
            this.sprite.frameIndex = 1;
            this.stackSprite.frameIndex = 1;
            if (targetCount == 0) {
                sprite.setPosition(-1000, -1000);
                stackSprite.setPosition(-1000, -1000);
            }
        }
        public void draw(PolygonSpriteBatch spriteBatch){
            sprite.draw(spriteBatch);
           drawStack(spriteBatch);
        }
        /**
         * The stack overlay appears only for two or more uses; a single use shows just the main
         * sprite.
         */
        public void drawStack(PolygonSpriteBatch spriteBatch){
            if(targetCount>1){
                stackSprite.draw(spriteBatch);
            }
        }
        /**
         * The "X n" label is offset from the sprite's getVolume()/getProgress() values by 0.65 of
         * half its width and height; for an 80-pixel-wide sprite that is 26 pixels to the right.
         */
        public void drawCount(PolygonSpriteBatch spriteBatch){
            GameConfigManager.smallFont.drawRounded("X "+ targetCount, spriteBatch, sprite.getVolume() + sprite.width/2f*0.65f, sprite.getProgress() + sprite.height/2f*0.65f);
        }

        /**
         * The first call while tutorialShown is false flags this icon for the tutorial hand and
         * stores the preference, so later sessions skip the hint. powerUpCounts must already hold
         * this name, because the Integer is unboxed; addPowerUp writes the count before it calls
         * here.
         */
        public void setTarget(float x, float y){
            if(!PowerUpManager.isTutorialShown()){
                showingTutorial = true;
                PowerUpManager.setTutorialShown(true);
                GamePrefs.putString("POWERUP_TUT_SHOWN", "true");
            }
            this.targetCount = (Integer) PowerUpManager.getPowerUpCounts().get(name);
            if(targetCount>1){
                stackSprite.setPosition(x,y);
            }
            DebugManager.log("Set Target pos "+ x + " " + y + " " + name+targetCount);
            this.targetPosition.x = x;
            this.targetPosition.y = y;
        }
        /**
         * Each frame covers 8% of the remaining distance. From x=0 toward 100 the icon moves to 8,
         * then 15.36, and so on, so it approaches but never lands exactly; the distance below 2 is
         * what sets reached. The count is reread each frame so the stack overlay follows taps and
         * new pickups.
         */
        public void update5(){
            this.targetCount = (Integer) PowerUpManager.getPowerUpCounts().get(name);
            currentPosition.x = GeometryUtils.lerp(sprite.getX(), targetPosition.x, 0.08f);
            currentPosition.y = GeometryUtils.lerp(sprite.getY(), targetPosition.y,0.08f);
            sprite.setPosition(currentPosition.x, currentPosition.y);
            if(GeometryUtils.distanceBetween(currentPosition, targetPosition)<2){
                reached = true;
            }

            if(cooldown.tick()){
                cooldown.stop();
                reset();
            }
        }
    }


     /**
      * PowerUpPickup objects painted by draw; created empty in init, so add and remove need init
      * first.
      */
     public static ObjectList screenObjects;


     public static void addScreenObject(PowerUpPickup pickup) {
        screenObjects.add(pickup);
    }
     public static void removeScreenObject(PowerUpPickup pickup) {
        screenObjects.remove(pickup);
    }
     /**
      * Does nothing unless comboHud exists, which init arranges only in mode 1008.
      */
     public static void activateCombo() {
        if (comboHud != null)
            comboHud.isStopped = true;
    }
     /**
      * rideHud is used without a check, so this needs init to have run; the bullet reset is
      * skipped when there is no rideEffect.
      */
     public static void clearRideState() {
        rideHud.resetIcon();
        if (rideEffect != null)
            rideEffect.clearBullet();
    }
     /**
      * Order matters here. hudGroup is loaded before new RideHud() because RideHud copies
      * PowerUpManager.hudGroup in its constructor. The maps, pickupSlots and powerUpsByName are
      * all built before the addPowerUp call for the equipped booster, which reads all of them.
      */
     public static void init() {
        screenObjects = new ObjectList();
        Bitmap.loadAtlasPackage("Images/GUI/GamePlayView/HUD/package");
        AnimationIds.loadSmallHealthBar();
        AnimationIds.loadHudIcons();
        gameOverlay = new OverlayHud();
        // A failed font load is only logged, leaving hudGroup null, and RideHud then copies that
        // null.
        try {
            hudGroup = new SpriteFont("fonts/hudFont/font");
        } catch (java.io.IOException e) {
            if (GameConfigManager.debugLogging) e.printStackTrace();
        }
        rideHud = new RideHud();
        // The combo counter exists only in mode 1008; every later use of comboHud checks for null.
        if (LevelManager.currentMode.modeId == 1008) {
            comboHud = new SkeletonCounterHud();
        }
        Bitmap image = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");

        coinIcon = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");
        // The button sits three quarters of its image width in from the right edge, and the same
        // width measure sets its height above the viewport offset. For a 64-pixel image on a
        // 1280-wide screen: x = 1280 - 48 = 1232, y = 48 + viewportOffsetX. The hit box is 1.5
        // times the image size.
        float pauseX = GameManager.screenWidth - (image.getWidth() * 3) / 4f;
        float pauseY = (image.getWidth() * 3) / 4f + GameGDX.viewportOffsetX;
        pauseButton = FrameSprite.createImage(111,pauseX,pauseY, image, image.getWidth() * 1.5f, image.getHeight() * 1.5f);
        AnimationIds.loadHumanRescue();
        // Slots for picked-up power-ups along the left edge, top to bottom
        pickupSlots = new ObjectList();
        // All slots share x at 10% of screen width; y steps down by 10% of screen height from 0.8
        // to 0.1, and the first pickup takes the 0.8 slot.
        pickupSlots.add(new Vector22(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.8f));
        pickupSlots.add(new Vector22(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.7f));
        pickupSlots.add(new Vector22(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.6f));
        pickupSlots.add(new Vector22(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.5f));
        pickupSlots.add(new Vector22(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.4f));
        pickupSlots.add(new Vector22(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.3f));
        pickupSlots.add(new Vector22(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.2f));
        pickupSlots.add(new Vector22(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.1f));
        activePowerUps = new ObjectMap();
        powerUpCounts = new ObjectMap();
        AnimationIds.initClass();

        powerUpsByName = new ObjectMap();

        // Each name string is the key for powerUpsByName and powerUpCounts and is also the name
        // passed to SpecialSpawner.spawnBooster, so all of them must match. The ids 100 to 109 (no
        // 102) go to FrameSprite.
        PowerUp airstrike = new PowerUp(100, "airstrike", AnimationIds.getHudIcon("airstrike"), AnimationIds.getCooldownIcon("airstrike"));
        powerUpsByName.put("airstrike", airstrike);
        airstrikePowerUp = airstrike;
        PowerUp magnet = new PowerUp(101, "magnet", AnimationIds.getHudIcon("magnet"), AnimationIds.getCooldownIcon("magnet"));
        powerUpsByName.put("magnet", magnet);
        PowerUp laser = new PowerUp(103, "laser", AnimationIds.getHudIcon("laser"), AnimationIds.getCooldownIcon("laser"));
        powerUpsByName.put("laser", laser);
        PowerUp shield = new PowerUp(104, "shield", AnimationIds.getHudIcon("shield"), AnimationIds.getCooldownIcon("shield"));
        powerUpsByName.put("shield", shield);
        PowerUp machineGunDrone = new PowerUp(105, "machineGunDrone", AnimationIds.getHudIcon("machineGunDrone"), AnimationIds.getCooldownIcon("machineGunDrone"));
        powerUpsByName.put("machineGunDrone", machineGunDrone);
        PowerUp chaserDrone = new PowerUp(106, "chaserDrone", AnimationIds.getHudIcon("chaserDrone"), AnimationIds.getCooldownIcon("chaserDrone"));
        powerUpsByName.put("chaserDrone", chaserDrone);
        PowerUp autoHealDrone = new PowerUp(107, "autoHealDrone", AnimationIds.getHudIcon("autoHealDrone"), AnimationIds.getCooldownIcon("autoHealDrone"));
        powerUpsByName.put("autoHealDrone", autoHealDrone);
        PowerUp rocketLauncherDrone = new PowerUp(108, "rocketLauncherDrone", AnimationIds.getHudIcon("rocketLauncherDrone"), AnimationIds.getCooldownIcon("rocketLauncherDrone"));
        powerUpsByName.put("rocketLauncherDrone", rocketLauncherDrone);
        PowerUp omniDrone = new PowerUp(109, "omniDrone", AnimationIds.getHudIcon("omniDrone"), AnimationIds.getCooldownIcon("omniDrone"));
        powerUpsByName.put("omniDrone", omniDrone);
        // The equipped booster is only slotted when RemoteConfig is enabled; (-1, -1) makes the
        // icon start at its slot instead of flying in.
        if(PlayerProgress.getEquippedBooster() != null && RemoteConfig.enabled)
            PowerUpManager.addPowerUp(PlayerProgress.getEquippedBooster(), -1, -1);

        // Tutorial hands
        GameEntity tutorialEntity = new GameEntity() {
            @Override
            public void animationEvent(int id, float time, String name) {

            }

            @Override
            public void animationStateComplete(int id) {
                setTutorialHand(null);
            }

            @Override
            public void delayedUpdate() {

            }

            @Override
            public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraDrawPosition) {
                SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.renderer.skeleton);

            }

            @Override
            public void resetEntity() {

            }

            @Override
            public void update() {
                animation.updatePosition();
            }
        };
        // This hand never clears itself; handleTouch drops it when any power-up is used.
        GameEntity idleEntity = new GameEntity() {
            @Override
            public void animationEvent(int id, float time, String name) {

            }

            @Override
            public void animationStateComplete(int id) {

            }

            @Override
            public void delayedUpdate() {

            }

            @Override
            public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraDrawPosition) {
                SpineSkeleton.drawSkeleton(polygonSpriteBatch, animation.renderer.skeleton);

            }

            @Override
            public void resetEntity() {

            }

            @Override
            public void update() {
                animation.updatePosition();
            }
        };
        // Missing preference reads as "false", so the idle hint appears until a power-up is first
        // slotted.
        tutorialShown = Boolean.parseBoolean(GamePrefs.getString("POWERUP_TUT_SHOWN", "false"));
        // Only on the first launch and on level index 0 does the top-centre hand play its
        // "tutorial" animation, at 50% width and 85% height.
        if(GameManager.launchCount == 1 && LevelManager.getCurrentLevel().getIndex() == 0){
            handSkeleton = new SpineLoader("Images/GameObjects/hand_skeleton/", 0.05f);
            tutorialEntity.animation = new SpineAnimation(tutorialEntity, handSkeleton);
            tutorialEntity.animation.setAnimation(PlatformService.hashString("tutorial"), false, 1);
            tutorialEntity.position = new Vector22(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.85f);
            tutorialHand = tutorialEntity;
        }
        // Reuses the skeleton loaded just above when there is one. The hand is parked at (999,
        // 999) until draw moves it onto an icon flagged showingTutorial.
        if(!tutorialShown){
            if(handSkeleton == null){
                handSkeleton = new SpineLoader("Images/GameObjects/hand_skeleton/", 0.05f);
            }
            idleEntity.animation = new SpineAnimation(idleEntity, handSkeleton);
            idleEntity.animation.setAnimation(PlatformService.hashString("tutorial"), false, 1);
            idleEntity.position = new Vector22(999, 999);
            idleHand = idleEntity;
        }
        // The NEXT button sits at 30% width and 15% height and is sized to the text plus 10 pixels
        // each way; when it is disabled, nextButton stays as it was and handleNextTouch and draw
        // skip it if null.
        if(!GameConfigManager.nextButtonDisabled)
        nextButton = FrameSprite.createText(567, "NEXT", (int)(GameManager.screenWidth * 0.30f), (int)(GameManager.screenHeight * 0.15f), Bitmap.getStringWidth("NEXT") + 10, Bitmap.getFontHeight() + 10);
    }
     /**
      * Returns false before init or after dispose, when there is no button.
      */
     public static boolean isPauseTouched(int x, int y) {
        if(pauseButton!=null)
        return pauseButton.hitTest(x, y);

        return false;
    }

     /**
      * Walks a key array taken before any removal. Only a ready icon under the touch reacts. A
      * count of 2 drops to 1 and the slot stays; a count of 1 removes the name from powerUpCounts
      * and the slot from activePowerUps, freeing it for addPowerUp. A used icon in its slot
      * ignores taps until it is reset.
      */
     public static void handleTouch(int x, int y) {
        Object[] keys = activePowerUps.keys();

        for (int i = 0; i < keys.length; i++) {
            PowerUp activePowerUp = (PowerUp) activePowerUps.get((Vector22) keys[i]);
            FrameSprite powerUpSprite = PowerUp.getSprite(activePowerUp);
            if (powerUpSprite != null) {
                if (powerUpSprite.hitTest(x, y)) {
                    if (PowerUp.isActive(activePowerUp)) {
                        idleHand = null;
                        activePowerUp.consume();
                        GameEvents.playSoundWithVolume(222, 1.0f, false);
                        SimpleGameObject booster = SpecialSpawner.spawnBooster(PowerUp.getName(activePowerUp));
                        // The booster is added to the level and attached to the player unless it
                        // already hangs off the player.
                        if (booster != null && booster.parent != GameplayView.gameWorld.getPlayer()) {
                            com.taltavik.gamemanager.LevelManager.getInstance().addEntity(booster);
                            GameplayView.gameWorld.getPlayer().addChild(booster);
                        }
                        // Using the equipped booster locks it and clears the equipped choice.
                        if (PowerUp.getName(activePowerUp).equals(PlayerProgress.getEquippedBooster())) {
                            BoosterManager.lockBooster(PowerUp.getName(activePowerUp));
                            PlayerProgress.setEquippedBooster(null, true);
                        }
                        Integer targetCount = (Integer) powerUpCounts.get(PowerUp.getName(activePowerUp));
                        if (targetCount - 1 > 0)
                            powerUpCounts.put(PowerUp.getName(activePowerUp), targetCount - 1);
                        else {
                            powerUpCounts.remove(PowerUp.getName(activePowerUp));
                            activePowerUps.remove((Vector22)keys[i]);
                        }
                    }
                }
            }
        }
    }
     /**
      * True only when bonusHud exists and its isTimeUp() returns true.
      */
     public static boolean isBonusActive() {
        return (bonusHud != null && bonusHud.isTimeUp());
    }

     /**
      * The name must be one of those registered in init; otherwise the lookup yields null and
      * reset throws.
      */
     public static void restorePowerUp(String name) {
        ((PowerUp) powerUpsByName.get(name)).reset();
    }

     /**
      * x and y are where the icon starts before easing to its slot; (-1, -1) starts it at the slot
      * itself. Example: adding "magnet" twice puts it in the first free slot with count 1, then
      * raises the count to 2 and shows the stack overlay. An unknown name, or all eight slots
      * full, leaves everything unchanged.
      */
     public static void addPowerUp(String name, float x, float y) {
        Object[] keys = activePowerUps.keys();
        DebugManager.log("<<TAG>>Adding "+ name);
        //if already exisit
        boolean alreadyTaken = false;

        for(int i=0;i<keys.length;i++) {
            PowerUp activePowerUp = (PowerUp) activePowerUps.get(keys[i]);
            if (PowerUp.getName(activePowerUp).equals(name)) {
                DebugManager.log("<<TAG>>Already Taken "+ i + PowerUp.getName(activePowerUp));
                Integer targetCount = (Integer) powerUpCounts.get(name);
                powerUpCounts.put(name, targetCount+1);
                PowerUp powerUp = (PowerUp)powerUpsByName.get(name);
                PowerUp.getSprite(powerUp).setPosition(x,y);
                if(x==-1 && y==-1){
                    PowerUp.getSprite(powerUp).setPosition(((Vector22)keys[i]).x, ((Vector22)keys[i]).y);
                }
                powerUp.setTarget(((Vector22)keys[i]).x, ((Vector22)keys[i]).y);
                alreadyTaken = true;

            }
        }
        if(!alreadyTaken){
            DebugManager.log("<<TAG>>Not Taken "+ name);
            // Use the first free slot
            for(int i=0;i<pickupSlots.size();i++){
                if(activePowerUps.get(((Vector22) pickupSlots.get(i)))==null){
                    DebugManager.log("<<TAG>>Not Taken actual "+ name);
                    PowerUp item = (PowerUp)powerUpsByName.get(name);
                    if(item!=null){
                        activePowerUps.put(((Vector22) pickupSlots.get(i)), (PowerUp)powerUpsByName.get(name));
                        if(powerUpCounts.get(name)==null){
                            powerUpCounts.put(name, 0);
                        }
                        powerUpCounts.put(name, (Integer) powerUpCounts.get(name)+1);
                        PowerUp.getSprite(item).setPosition(x,y);
                        if(x==-1 && y==-1){
                            PowerUp.getSprite(item).setPosition(((Vector22)pickupSlots.get(i)).x, ((Vector22)pickupSlots.get(i)).y);
                        }
                        item.setTarget(((Vector22)pickupSlots.get(i)).x, ((Vector22)pickupSlots.get(i)).y);

                    }

                    // Returns after the first free slot even when the name is unknown, so no later
                    // slot is tried.
                    return;
                }
            }
        }

    }
     /**
      * Later calls draw on top: fixed HUD first, then icons, counts, pickups, hands and the NEXT
      * button last. pauseButton is used without a check, so draw needs init first.
      */
     public static void draw(PolygonSpriteBatch ps) {

        pauseButton.draw(ps);

        if(comboHud != null) {
            comboHud.draw(ps);
        }

        if (!GameConfigManager.hudHidden && gameHud != null)
            gameHud.render(ps);

        if (bonusHud != null)
            bonusHud.render(ps);

        if (shieldHud != null)
            shieldHud.render(ps);

        if (gameOverlay != null)
            gameOverlay.draw(ps);

       int coins = GameProgress.getCoins();
       // The coin icon sits half its width from the left and twice its height below the viewport
       // offset; the number is placed to its right, using half the text width plus the icon width
       // plus 5.
       Bitmap.drawBitmap(ps, coinIcon, coinIcon.getWidth() *0.5f , GameGDX.viewportOffsetX + coinIcon.getHeight() *2);
       GameConfigManager.smallFont.drawScaled(ps, coins+"", GameConfigManager.smallFont.getTextWidth(coins+"")/2f + coinIcon.getWidth()+5, GameConfigManager.smallFont.getLineHeight()/7f+ GameGDX.viewportOffsetX + coinIcon.getHeight() *2, 1f);

        // Icons are drawn in one pass and counts in a second, so every count label lands above
        // every icon.
        Object[] keys = activePowerUps.keys();
        for (int i = 0; i < keys.length; i++) {
            PowerUp activePowerUp = (PowerUpManager.PowerUp) activePowerUps.get(keys[i]);
            if(activePowerUp!=null){
                activePowerUp.draw(ps);
                // While an icon is flagged showingTutorial, each frame moves the idle hand onto
                // that icon's slot and sets ANIM_PRESSED.
                if(activePowerUp.showingTutorial && idleHand != null) {
                    idleHand.position.x = PowerUp.getTargetPosition(activePowerUp).x;
                    idleHand.position.y = PowerUp.getTargetPosition(activePowerUp).y;

                    idleHand.animation.setAnimation(ANIM_PRESSED, false, -1);
                }
            }
        }
        for (int i = 0; i < keys.length; i++) {
            PowerUp activePowerUp = (PowerUp) activePowerUps.get(keys[i]);
            if(activePowerUp!=null)
            activePowerUp.drawCount(ps);
        }

        for (int i = 0; i < screenObjects.size(); i++) {

            ((PowerUpPickup)screenObjects.get(i)).paintRainbow(ps, Vector22.ZERO);
        }

        if(tutorialHand != null)
        tutorialHand.paint(ps, Vector22.ZERO);

        if(idleHand != null)
        idleHand.paint(ps, Vector22.ZERO);

        if(nextButton !=  null)
            nextButton.draw(ps);

    }

    /**
     * pointer is not consulted; any touch inside the button completes the level.
     */
    public static void handleNextTouch(int pointer, int touchX, int touchY) {
        if(nextButton == null) return;
        if(nextButton.hitTest(touchX, touchY)){
            GameplayView.getInstance().onLevelComplete();
        }
    }

    /** The boost key (PlayerInputHandler) uses the first ready power-up, as a tap on its icon does. */
    public static void onBoostPressed() {
        if (activePowerUps == null) return;
        Object[] keys = activePowerUps.keys();
        // Simulates a tap at the centre of the first ready icon's minX..maxX, minY..maxY box, so
        // the use goes through the same handleTouch path, including count and slot updates. Order
        // follows keys().
        for (int i = 0; i < keys.length; i++) {
            PowerUp powerUp = (PowerUp) activePowerUps.get(keys[i]);
            if (powerUp != null && PowerUp.isActive(powerUp) && PowerUp.getSprite(powerUp) != null) {
                FrameSprite icon = PowerUp.getSprite(powerUp);
                handleTouch((int) ((icon.minX + icon.maxX) / 2), (int) ((icon.minY + icon.maxY) / 2));
                return;
            }
        }
    }

    /** Jump key hook of PlayerInputHandler; nothing in the tree tells what the power-ups do on a jump. */
    public static void onJumpPressed() {
    }

    /** Back and forward buttons of PlayerInputHandler; the tree holds no image or label for them, so nothing is drawn. */
    public static void drawBackButton(PolygonSpriteBatch batch, Vector22 position) {
    }

    public static void drawForwardButton(PolygonSpriteBatch batch, Vector22 position) {
    }

    /**
     * Non-pulsing by default.
     */
    public static void showRideIcon(int rideId) {
        showRideIcon(rideId, false);
    }

    /**
     * rideHud must exist, so init must have run; the bullet image changes only when rideEffect is
     * present.
     */
    public static void showRideIcon(int rideId, boolean pulsing) {
        rideHud.showIcon(rideId, pulsing);
        if (rideEffect != null)
            rideEffect.setBulletImage(rideId);
    }

    /**
     * The value is truncated for display: 3.9 shows as 3.
     */
    public static void setComboValue(float value) {
        if (comboHud != null)
            comboHud.showValue((int) value);
    }

    public static void resetCombo() {
        if (comboHud != null)
            comboHud.resetCounter();
    }

    /**
     * Per-frame step: each optional HUD piece that exists is updated, then every slotted
     * power-up's update5 eases its icon and ticks its cooldown. activePowerUps is read without a
     * check, so update needs init first.
     */
    public static void update() {
        if (tutorialHand != null)
            tutorialHand.update();

        if (idleHand != null)
            idleHand.update();

        if (rideEffect != null)
            rideEffect.update();

        if (comboHud != null)
            comboHud.update2();

        if (targetTracker != null)
            targetTracker.updateRotation();

        if (gameOverlay != null)
            gameOverlay.update();

        Object[] keys = activePowerUps.keys();
        for (int i = 0; i < keys.length; i++) {
            PowerUp activePowerUp = (PowerUp) activePowerUps.get((Vector22) keys[i]);
            if (activePowerUp != null)
                activePowerUp.update5();
        }
    }
}
