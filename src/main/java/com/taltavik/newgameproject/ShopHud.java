/*
 * A quick-shop overlay drawn from a Spine skeleton, whose bones place each item's price, free
 * count and the wallet totals. openShop plays the press animation. Animation event 111 sets ready,
 * and only then are prices and balances drawn. When any animation other than press, intro or idle
 * finishes, resetShop closes the overlay. update refreshes every item's free count and price text
 * each frame. A granted reward adds one to the amount of the item matching the static
 * selectedName.
 */
package com.taltavik.newgameproject;

import debug.Debug;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import app.core.ObjectIterator;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.core.SkeletonListener;
import app.gameobjects.Inventory;
import app.gameobjects.PlayerProgress;
import app.gameobjects.Wallet;
import app.menu.GameplayView;
import app.mission.TransitionListener;
import app.powerups.GunSlotHud;
import app.shop.ConfigStore;
import app.shop.ShopManager;
import collision.HitGrid;

public class ShopHud implements SkeletonListener, TransitionListener {
    /**
     * Compared with each item's itemName in refreshCounts, so it must be non-null before a reward
     * arrives. In mode 1001 or unlimited mode it must include the InGame suffix.
     */
    public static String selectedName;
    /**
     * Must be assigned before rendering, because render and paint use it without a check.
     */
    public static SpriteFont font;
    public static final int adrenalinePressId = PlatformService.hashString("_adrenaline_press");
    public static final int airstrikePressId = PlatformService.hashString("_airstrike_press");
    public static final int bulletsPressId = PlatformService.hashString("_bullets_press");
    public static final int lifePressId = PlatformService.hashString("_life_Press");
    public static final int shopId = PlatformService.hashString("shop");
    public static final int shopInId = PlatformService.hashString("_shop_in");
    public static final int shopPressId = PlatformService.hashString("_shop_press");
    public static final int mgDronePressId = PlatformService.hashString("_MGDrone_press");
    public static final int chaserDronePressId = PlatformService.hashString("_chaserDrone_press");
    public static final int heavyDronePressId = PlatformService.hashString("_heavyDrone_press");
    /**
     * Keyed by item id; each ShopItem looks up its bones on skeletonAnim when it is constructed.
     */
    public ObjectMap<String, ShopItem> items = new ObjectMap<>();
    public boolean loaded = false;
    public SpineSkeleton skeletonAnim;
    public HitGrid hitGrid;
    /**
     * Anchor bones for the cash and gold totals drawn in render.
     */
    public Bone cashBone;
    public Bone goldBone;
    public static void resetStatics()
    {
        
    }

    /**
     * shopOpen gates all drawing; ready gates the price and balance text and is set only by
     * animation event 111.
     */
    public boolean shopOpen;
    public boolean ready;

    public ShopHud()
    {
        // quickShopAnim is read on the next lines, so the assets must be loaded first.
        AnimationIds.loadQuickShop();
        NativeBridge.loadShopAssets();
        skeletonAnim = new SpineSkeleton(this, AnimationIds.quickShopAnim);
        hitGrid = new HitGrid(skeletonAnim.skeleton);
        cashBone = skeletonAnim.skeleton.findBone("cash");
        goldBone = skeletonAnim.skeleton.findBone("gold");
        // Runs after the skeleton and hit grid exist, since every ShopItem resolves bones on
        // skeletonAnim.
        createItems();
        skeletonAnim.setAnimationLooped(shopId, false);
        // The skeleton is stepped three times before the hit grid bounds are computed.
        skeletonAnim.update();
        skeletonAnim.update();
        skeletonAnim.update();
        hitGrid.updateBounds();
        skeletonAnim.skeleton.setPosition(GameManager.screenWidth * 0.95f, GameManager.screenHeight * 0.5f);
        // This call overrides the previous one, leaving the skeleton centred on screen.
        skeletonAnim.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f);
    }

    @Override
    public void animationEventOfSkeleton(int event_name_id, float t, String s)
    {
        if (event_name_id == 111)
        {
            ready = true;
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id)
    {
        // Finishing the press, intro or idle shop animation keeps the shop open; any other
        // finished animation closes it.
        if (id != shopPressId && id != shopInId && id != shopId)
        {
            resetShop();
        }
    }

    /**
     * Clears the active screen and both shop flags, then starts the intro animation, so the next
     * open needs event 111 again before text appears.
     */
    public final void resetShop() {
        GameplayView.setScreen(null);
        GunSlotHud.shopActive = false;
        shopOpen = false;
        ready = false;
        skeletonAnim.setAnimationLooped(shopInId, false);
        if (Debug.resetScreenTwice)
            GameplayView.setScreen(null);
    }
    public void onKeyDown(int keyCode, int gamePadId) {
    }

    //deallocating resources
    public void disposeResources(){
        if(skeletonAnim != null)skeletonAnim.dispose();
        if(hitGrid != null)hitGrid.dispose();
    }

    @Override
    public void onRewardGranted() {
        refreshCounts();
    }

    @Override
	public void animationInterruptedOfSkeleton(int id, int track) {

	}

    @Override
    public void onNoInternet() {
      
    }

    @Override
    public void onNoVideo() {

    }

    public void onResize(int w, int h) {

    }

    public final void createItems()
    {
        // Arguments are id, text bone, label bone, item name, cost, unlockable, icon bone and
        // maxCount.
        ShopItem item1 = new ShopItem("adrenaline", "adrenaline", "bone5", "adrenaline", ConfigStore.PrefKeyNames.Adrenaline.price, true, "bone6", 2);
        items.put(item1.id, item1);

        ShopItem item2 = new ShopItem("airstrike", "airstrike", "bone4", "airstrike", ConfigStore.PrefKeyNames.Airstrike.price, true, "bone9", 2);
        items.put(item2.id, item2);

        // Bullets and life use a pref key as their name and a cost of -999; life alone has
        // maxCount 0.
        ShopItem item3 = new ShopItem("bullets", "bullets", "bone3", ConfigStore.PrefKeyNames.bullets, -999, false, "bone10", 2);
        items.put(item3.id, item3);

        ShopItem item4 = new ShopItem("life", "life", "bone2", ConfigStore.PrefKeyNames.life, -999, false, "bone15", 0);

        ShopItem item5 = new ShopItem("mgDrone", "MGDrone", "bone12", "machineGunDrone", ConfigStore.PrefKeyNames.MachineGunDrone.price, true, "bone13", 2);
        ShopItem item6 = new ShopItem("chaserdrone", "chaserDrone", "bone7", "chaserDrone", ConfigStore.PrefKeyNames.ChaserDrone.price, true, "bone11", 2);
        ShopItem item7 = new ShopItem("energydrone", "heavyDrone", "bone8", "heavyDrone", ConfigStore.PrefKeyNames.HeavyDrone.price, true, "bone14", 2);

        items.put(item4.id, item4);
        items.put(item5.id, item5);
        items.put(item6.id, item6);
        items.put(item7.id, item7);
    }

    public void refreshCounts()
    {
        ObjectIterator<String> keys = items.keyIterator();
        // Every key is checked, so each item whose name matches gets one more.
        while (keys.next())
        {
            if (selectedName.equals(items.get(keys.current()).itemName))
            {
                ShopItem item = items.get(keys.current());
                ShopItem.setAmount(item, ShopItem.getAmount(item) + 1);
            }
        }
    }

    public void openShop()
    {
        shopOpen = true;
        skeletonAnim.setAnimationLooped(shopPressId, false);
    }

    public void render(PolygonSpriteBatch spriteBatch)
    {
        // Nothing is drawn unless PlayerProgress.needsSetup and shopOpen are both true.
        if (!PlayerProgress.needsSetup) {return;}
        if (!shopOpen) {return;}
        SpineSkeleton.drawSkeleton(spriteBatch, skeletonAnim.skeleton);
        hitGrid.draw(spriteBatch, Vector22.ZERO);
        ObjectIterator<String> keys = items.keyIterator();
        while (keys.next())
        {
            ShopItem item = items.get(keys.current());
            item.paint(spriteBatch);
        }
        if (ready)
        {
            // Wallet index 1 is drawn at cashBone and index 0 at goldBone, centred at scale 0.3.
            // For example, text 200 wide draws 60 wide and starts 30 left of the bone.
            font.drawScaled(spriteBatch, " " + GeometryUtils.formatCount((int)Wallet.getBalance(1)), cashBone.getWorldX() - font.getTextWidth(" " + GeometryUtils.formatCount((int)Wallet.getBalance(1))) * 0.3f / 2, cashBone.getWorldY() - font.getLineHeight() * 0.3f / 2, 0.3f);
            if (!Debug.hideGold) {
                font.drawScaled(spriteBatch, SpriteFont.separator + " " + GeometryUtils.formatCount((int)Wallet.getBalance(0)), goldBone.getWorldX() - font.getTextWidth(SpriteFont.separator + " " + GeometryUtils.formatCount((int)Wallet.getBalance(0))) * 0.3f / 2, goldBone.getWorldY() - font.getLineHeight() * 0.3f / 2, 0.3f);
            }
        }
    }

    public void update()
    {
        ObjectIterator<String> keys = items.keyIterator();
        while (keys.next()) {
            items.get(keys.current()).refresh();
        }
        skeletonAnim.update();
        hitGrid.updateBounds();

        // frame2 is cleared on every update while gold is hidden.
        if (Debug.hideGold)
        {
            skeletonAnim.skeleton.setAttachment("frame2", null);
        }
    }


    /**
     * One item's price and free-count display, bound to three bones of the enclosing shop's
     * skeleton.
     */
    public class ShopItem //shop item class having shop item details
    {
        public String id;
        public String itemName;
        public String valueText = "";
        public String baseName;
        /**
         * Count of this item held in the player's inventory, looked up by baseName.
         */
        public int freeItems;
        public int cost;
        /**
         * 0 draws SpriteFont.separator before the price; 1 draws nothing there.
         */
        public int showPrefix = 0;
        public boolean unlockable;
        public String countLabel;
        public Bone textBone;
        public Bone labelBone;
        public Bone iconBone;
        public final int maxCount;
        /**
         * Set to maxCount in mode 1001 or unlimited mode, and raised by refreshCounts.
         */
        public int amount;

        public ShopItem(String id, String textBone, String labelBone, String itemName, int cost, boolean unlockable, String iconBone, int maxCount) //constructor
        {
            this.id = id;
            this.textBone = skeletonAnim.skeleton.findBone(textBone);
            this.labelBone = skeletonAnim.skeleton.findBone(labelBone);
            this.iconBone = skeletonAnim.skeleton.findBone(iconBone);
            this.itemName = itemName;
            this.baseName = itemName;

            // In mode 1001 or unlimited mode itemName gets the InGame suffix, while baseName keeps
            // the plain name for inventory lookups.
            if (1001 == LevelManager.currentMode.modeId || LevelManager.currentMode.unlimited)
            {
                this.itemName = itemName + "InGame";
            }

            this.cost = cost;

            // Runs while showPrefix and freeItems are still 0, so the first label is never Free;
            // refresh recomputes both.
            this.updateText();
            this.updateFreeCount();

            this.unlockable = unlockable;
            this.maxCount = maxCount;

            // In the special modes only adrenaline and bullets use 1; in other modes every item
            // does, before the overrides below.
            if (1001 == LevelManager.currentMode.modeId || LevelManager.currentMode.unlimited)
            {
                if (this.baseName.equals("adrenaline") || this.baseName.equals(ConfigStore.PrefKeyNames.bullets))
                {
                    this.showPrefix = 1;
                }
            }
            else
            {
                this.showPrefix = 1;
            }

            // Only the unsuffixed names match, so this applies only outside the special modes.
            if (this.itemName == "chaserDrone" || this.itemName == "heavyDrone")
            {
                this.showPrefix = 0;
            }

            // Hidden gold forces 1 last, overriding every earlier rule.
            if (Debug.hideGold)
            {
                this.showPrefix = 1;
            }

            // In mode 1001 or unlimited mode each item starts at its full maxCount.
            if (1001 == LevelManager.currentMode.modeId || LevelManager.currentMode.unlimited)
            {
                this.amount = maxCount;
            }
        }

        public final void updateFreeCount() // updating free count from inventory
        {
            freeItems = Inventory.getCount(baseName, GameplayView.gameWorld.getPlayer());
        }

        public final void updateText()                //updating price text of the item
        {
            // The computed value is truncated to an int, turned into text, then parsed back so it
            // can be formatted.
            countLabel = "" + (int)ShopManager.computeTotalValue(itemName, 100, showPrefix);

            valueText = GeometryUtils.formatCount(Integer.parseInt(countLabel));
            // Only countLabel becomes Free; valueText keeps the formatted price.
            if (freeItems > 0)
            {
                countLabel = "Free";
            }

        }

        public final void clearState()
        {

        }

        public void refresh()             //used to refresh the shop item
        {
            // The free count is refreshed before the text, so Free reflects the current inventory.
            updateFreeCount();
            updateText();
            clearState();
        }

        public static int getAmount(ShopItem shopItem)
        {
            return shopItem.amount;
        }
        public static void setAmount(ShopItem shopItem, int amount)
        {
            shopItem.amount = amount;
        }

        public void paint(PolygonSpriteBatch p)            //painting this shop item
        {
            // Requires the shop's ready flag as well as shopOpen.
            if (!isReady(ShopHud.this)) { return; }
            if (shopOpen)
            {

                String prefix = "";

                if (showPrefix == 0)
                {
                    prefix = SpriteFont.separator;
                }

                if (countLabel.equals("Free"))
                {
                    // The centring width is measured without the prefix, so a prefixed label sits
                    // slightly off centre.
                    font.drawScaled(p, prefix + " " + countLabel, labelBone.getWorldX() - font.getTextWidth(" " + countLabel) * 0.3f / 2, labelBone.getWorldY() - font.getLineHeight() * 0.3f / 2, 0.3f);
                }
                else
                {
                    font.drawScaled(p, prefix + valueText, labelBone.getWorldX() - font.getTextWidth(" " + valueText) * 0.3f / 2, labelBone.getWorldY() - font.getLineHeight() * 0.3f / 2, 0.3f);
                }

                if (freeItems > 0)
                {
                    // The free icon and an x count are drawn at iconBone only while the inventory
                    // holds the item.
                    Bitmap.drawBitmap(p, NativeBridge.freeIcon, iconBone.getWorldX() - NativeBridge.freeIcon.getWidth() / 2, iconBone.getWorldY() - NativeBridge.freeIcon.getHeight() / 2);
                    font.drawScaled(p, "x " + GeometryUtils.formatCount(freeItems), iconBone.getWorldX() - font.getTextWidth("x " + GeometryUtils.formatCount(freeItems)) * 0.3f / 2, iconBone.getWorldY() - font.getLineHeight() * 0.3f / 2, 0.3f);
                }
            }
        }
    }

    public static boolean isReady(ShopHud shopHud) {
        return shopHud.ready;
    }
}
