/*
 * Shows one in-app product offer using Spine skeletons: a full popup in SHOWING state and a small
 * widget in MINIMIZED state, with price, timer or combo labels drawn at named bones. The
 * constructor posts load to the render thread; load builds the skeletons, bones, hit grid, price
 * text and widget, and then the product's state is set from initialState. Each frame the manager
 * calls update, paintMinimized, then paint. handleTouch drives the state changes: tapping the
 * widget opens the popup, tapping the popup buys, and tapping elsewhere dismisses. The static
 * current, showing and firstPaint are shared by all instances.
 */
package app.iap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import app.core.ItemFilter;
import app.core.ObjectList;
import app.core.ObjectMap;
import app.core.PlatformService;
import app.core.SkeletonListener;

import app.dialog.DialogAssets;

import collision.HitGrid;

import assets.SpineItemConfig;

import app.data.PropertyBag;

import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelSelectNode;
import com.taltavik.gamemanager.RenderState;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.ComboItem;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

public class ProductPopup implements SkeletonListener, ItemFilter {
    public static boolean firstPaint = true;
    /**
     * Last popup constructed, overwritten by every new instance.
     */
    public static ProductPopup current;
    /**
     * Static, so it reflects whichever popup wrote it last, not a single product.
     */
    public static boolean showing;
    /**
     * SpineItem overlays pinned to bones of the main skeleton; paint draws them after the popup,
     * in reverse order.
     */
    public ObjectList animations = new ObjectList();

    public SpineSkeleton skeleton;
    public DynamicIAPProduct product;
    public HitGrid comboGrid;
    public FrameSprite widget;

    /**
     * slideOffset is the popup's current root-bone scale and slideTarget the scale it moves
     * toward; 0 means collapsed. comboScale sizes the combo timer and iconScale the price label.
     */
    public float slideOffset, slideTarget, comboScale, iconScale;
    public static void onDismissed(){

    }
    /**
     * Until the posted runnable runs, skeleton is null and product.state is unchanged. An
     * initialState other than showing or minimized leaves the state as it was.
     */
    public ProductPopup(final DynamicIAPProduct product) {
        this.current = this;
        this.showing = false;
        this.product = product;
        // Deferred to the libGDX render thread, where textures and atlases can be created; a
        // failure in load is printed and the state is not set.
        Gdx.app.postRunnable(new Runnable() { @Override public void run() {
            try {
                load();
                ProductPopup.this.skeleton.update();

                // Lower-casing accepts any capitalisation, for example "Showing" or "SHOWING".
                if (product.initialState.toLowerCase().equals("showing")) {
                    product.state = DynamicIAPProduct.State.SHOWING;
                } else if (product.initialState.toLowerCase().equals("minimized")) {
                    product.state = DynamicIAPProduct.State.MINIMIZED;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }});
    }

    /**
     * Grants the rewards for purchase s. Non-combo products also get a thank-you dialog that uses
     * rewardMessage when it is non-empty, otherwise default text. Combo products get no dialog.
     */
    public void grantReward(String s){
        try{
            RewardApplier.grantRewards(product.getRewards(s));
            if(product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                String message = "Your have received the rewards.";
                if(product!=null && product.rewardMessage!=null && !product.rewardMessage.isEmpty()){
                    message = product.rewardMessage;
                }
                PlatformService.showSimpleDialog(10022, "Thank You", message, new String[]{"OK"});
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The flag is ignored; the same product is always returned.
     */
    public DynamicIAPProduct getProduct(boolean isUpdate){
        return product;
    }


    public Bone titleBone, priceBone, badgeBone;
    public String priceText;
    public String timeLeftText;
    public boolean hidden;

    /**
     * Steps, in order: main skeleton, title and combo bones, price bone, hit grid, price text,
     * timer text, font, widget, then extra animations. Files and GL objects are created here, so
     * it runs on the render thread.
     */
    public final void load() {
        // load the popup skeleton, texts and widget for the product

        Vector22 origin = new Vector22(), position = new Vector22();

        position.x = product.posX;
        position.y = product.posY;

        // Starting at showOffset lets a product that loads in SHOWING grow to that scale in
        // update.
        slideTarget = product.showOffset;
        comboScale = product.timerScale;
        iconScale = product.priceScale;

        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));


        // JSON is preferred when the file exists. A binary load failure is printed and leaves
        // skeleton null, so the next call throws and the exception reaches the constructor's
        // runnable.
        if(product.jsonFile==null || !product.jsonFile.exists()) {
            try {
                SkeletonBinary binaryLoader = new SkeletonBinary(atlas);
                binaryLoader.setScale(product.skeletonScale);


                SkeletonData skeletonData = binaryLoader.readSkeletonData(new FileHandle(product.binaryFile));

                skeleton = new SpineSkeleton(this, atlas, skeletonData);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // Unlike the binary path, the JSON load is not wrapped, so its exceptions go straight
            // to the caller.
            SkeletonJson jsonLoader = new SkeletonJson(atlas);
            jsonLoader.setScale(product.skeletonScale);

            SkeletonData skeletonData = jsonLoader.readSkeletonData(new FileHandle(product.jsonFile));
            skeleton = new SpineSkeleton(this, atlas, skeletonData);
        }

        skeleton.setOwner(this);
        skeleton.skeleton.setPosition(position.x, position.y);

        skeleton.setAnimationByNameLooped(product.animationName, true);

        // Spine's findBone returns null for an unknown name; paint checks titleBone and priceBone
        // for null before use.
        titleBone = skeleton.skeleton.findBone(product.titleBoneName);

        // Combo products map each ComboItem to its bone; paint reads the bones from this map to
        // place item labels.
        if(product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
            comboBones = new ObjectMap();
            Object[] itemActions = product.comboItems.values();
            for(int i = 0; i < itemActions.length ; i++) {
                ComboItem itemAction = (ComboItem) itemActions[i];
                comboBones.put(itemAction, skeleton.skeleton.findBone(itemAction.boneName));
            }
        }

        priceBone = skeleton.skeleton.findBone(product.priceBoneName);

        // Built from the main skeleton; update refreshes its bounds each SHOWING frame so hits
        // match the drawn size.
        comboGrid = new HitGrid(skeleton.skeleton);
        if(product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
            // Skips leading non-digits, for example "$4.99" to "4.99". With no digit, start stays
            // 0 and the price is unchanged. product.price itself is overwritten.
            int start = 0;
            for (int i = 0; i < product.price.length(); i++) {
                if (Character.isDigit(product.price.charAt(i))) {
                    start = i;
                    break;
                }
            }

            product.price = product.price.substring(start, product.price.length());
            // Only a currency of exactly one space becomes "USD"; for example, "USD" and "4.99"
            // give "USD:4.99".
            if (product.currency.equalsIgnoreCase(" ")) {
                product.currency = "USD";
            }
            priceText = product.currency.trim() + ":" + product.price.trim();
        }
        timeLeftText = formatTimeLeft(product.timeLeft);
        try{
            // pendingRedraw is kept at its earlier value across the font lookup.
            boolean outDated = RenderState.pendingRedraw;
            font = DialogAssets.owner;
            RenderState.pendingRedraw = outDated;
        } catch (Exception e){
            e.printStackTrace();
        }



        // Load the widget for the product
        try {
            // An existing widget atlas selects a skeleton widget; otherwise a single image file is
            // used. The widget scale is the product of the two factors, for example 0.5 × 2 = 1.0.
            if (product.widgetAtlasFile.exists()) {
                atlas = new TextureAtlas(new FileHandle(product.widgetAtlasFile));
                SpineSkeleton widgetSkeleton = null;
                if (product.widgetJsonFile == null || !product.widgetJsonFile.exists()) {
                    try {
                        SkeletonBinary binaryLoader = new SkeletonBinary(atlas);
                        binaryLoader.setScale(product.widgetScale * product.widgetScaleFactor);

                        SkeletonData skeletonData = binaryLoader.readSkeletonData(new FileHandle(product.widgetBinaryFile));

                        widgetSkeleton = new SpineSkeleton(this, atlas, skeletonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    SkeletonJson jsonLoader = new SkeletonJson(atlas);
                    jsonLoader.setScale(product.widgetScale * product.widgetScaleFactor);

                    SkeletonData skeletonData = jsonLoader.readSkeletonData(new FileHandle(product.widgetJsonFile));
                    widgetSkeleton = new SpineSkeleton(this, atlas, skeletonData);
                }


                // These four animation names go to the widget node together with an id hashed from
                // the product id.
                String[] reservedAnimations = {"enter", "idle", "click", "exit"};
                widget = LevelSelectNode.create(PlatformService.hashString(product.productId), widgetSkeleton, 0, 0, reservedAnimations, this);


                // The badge bone is on the widget skeleton, and paintMinimized draws the timer
                // there.
                if(product.badgeBoneName != null) {
                    try {
                        badgeBone = widgetSkeleton.skeleton.findBone(product.badgeBoneName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } else {
                // The image is wrapped in a Bitmap whose sprite is flipped vertically before it
                // becomes the widget.
                Bitmap widgetBitmap = new Bitmap();

                Texture texture = new Texture(new FileHandle(product.widgetImageFile));
                widgetBitmap.texture = texture;
                widgetBitmap.sprite = new Sprite(widgetBitmap.texture, 0, 0, widgetBitmap.texture.getWidth(), widgetBitmap.texture.getHeight());
                widgetBitmap.sprite.flip(false, true);

                // origin is never assigned, so the widget starts at 0,0; paintMinimized
                // repositions it every frame.
                widget = FrameSprite.createFromBitmap(1, (int)origin.x, (int)origin.y, widgetBitmap);
                widget.setPosition(origin.x, origin.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each extra animation config becomes a SpineItem that follows a bone of the main
        // skeleton.
        if (product.extraAnimations.size() != 0) {
            Object[] keys = product.extraAnimations.keys();
            for (Object key : keys) {
                animations.add(new SpineItem(skeleton, (SpineItemConfig) product.extraAnimations.get(key)));
            }
        }

    }

    /**
     * Assigned in load from DialogAssets.owner; null before load runs.
     */
    public SpriteFont font;
    /**
     * Secondary skeleton that tracks one bone of a parent skeleton and scales with it. It loads
     * JSON when present and binary otherwise, and its listener callbacks do nothing.
     */
    public static class SpineItem implements SkeletonListener{
        public SpineSkeleton skeleton;
        public Bone bone;
        public float scale;

        public SpineItem(SpineSkeleton parentSkeleton, SpineItemConfig config) {
            if(config.jsonFile == null || !config.jsonFile.exists()) {
                try {
                    TextureAtlas atlas = new TextureAtlas(new FileHandle(config.atlasFile));

                    SkeletonBinary binaryLoader = new SkeletonBinary(atlas);
                    binaryLoader.setScale(config.skeletonScale);


                    SkeletonData skeletonData = binaryLoader.readSkeletonData(new FileHandle(config.binaryFile));

                    skeleton = new SpineSkeleton(this, atlas, skeletonData);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(config.atlasFile));
                SkeletonJson jsonLoader = new SkeletonJson(atlas);
                jsonLoader.setScale(config.skeletonScale);

                SkeletonData skeletonData = jsonLoader.readSkeletonData(new FileHandle(config.jsonFile));
                skeleton = new SpineSkeleton(this, atlas, skeletonData);
            }

            // A failed binary load leaves skeleton null, so this call throws and the exception
            // reaches load's caller.
            skeleton.setAnimationByNameLooped(config.animationName, true);

            scale = config.scale;
            bone = parentSkeleton.skeleton.findBone(config.boneName);
        }

        @Override
        public void animationStateCompleteOfSkeleton(int trackIotherIndex) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int trackIotherIndex, int trackIindex) {

        }

        @Override
        public void animationEventOfSkeleton(int trackIotherIndex, float time, String eventName) {

        }

        /**
         * Copies the bone's world position and multiplies its world scale by the config scale, for
         * example 1.2 × 0.5 = 0.6. The parent's world transform should already be updated;
         * ProductPopup.update updates its skeleton before its items.
         */
        public void update() {
            skeleton.skeleton.setPosition(bone.getWorldX() , bone.getWorldY());
            skeleton.skeleton.getRootBone().setScale(bone.getWorldScaleX() * scale, bone.getWorldScaleY() * scale);
            skeleton.update();
        }

        public void paint(PolygonSpriteBatch polyBatch) {
            SpineSkeleton.drawSkeleton(polyBatch, skeleton.skeleton);
        }



    }

    /**
     * The filter accepts nothing and rejects nothing.
     */
    @Override
    public boolean accepts(FrameSprite frameSprite) {
        return false;
    }

    @Override
    public boolean rejects(FrameSprite item) {
        return false;
    }
    /**
     * Both offsets go to 0, so reopening grows the popup from nothing. The DISMISS event carries
     * the kind of the last impression.
     */
    public final void dismiss() {
        slideTarget = slideOffset = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
        PropertyBag dismissPB = new PropertyBag();
        dismissPB.put("isAutoImpression",IapConfigManager.autoImpression);
        product.logEventWithData(DynamicIAPProduct.EVENTS.DISMISS, product.productId,dismissPB);
    }
    /**
     * Checked in order: a hit on the popup grid while SHOWING buys. A widget hit while MINIMIZED
     * opens the popup. Any other touch while SHOWING with a nonzero target dismisses. Returns true
     * when the touch is consumed.
     */
    public boolean handleTouch(int x, int y) {
        if(comboGrid != null && comboGrid.containsPoint(x, y) && product.state == DynamicIAPProduct.State.SHOWING) {

            if(product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                String selectedItem = comboGrid.hitTest(x, y);
                selectedItem = product.getComboItemKey(selectedItem);
                ComboItem selectedAction = (ComboItem) product.comboItems.get(selectedItem);
                // A shop item leaves the popup and starts a level instead of buying.
                if(selectedAction.actionType == DynamicIAPProduct.ActionType.SHOP) {
                    dismiss();
                    GameConfigManager.startLevel(515);
                    return true;
                }
                // Unpurchased items start a combo purchase; already bought ones only play a sound.
                if(!selectedAction.isPurchased()) {//If the item is not yet purchased
                    product.purchaseComboItem(selectedItem);
                }else{
                    GameEvents.playSoundSimple(152,false);
                }
            } else {
                GameConfigManager.showHint();
                PlatformService.setResolution(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                product.purchase(true);
            }
            return true;
        }else if(widget!=null && widget.hitTest(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED) {
            // slideTarget is restored because dismiss zeroed it; slideOffset stays 0 and update
            // grows it. The impression is sent as user-initiated (false).
            onOpen();
            firstPaint = true;
            slideTarget = product.showOffset;
            product.state = DynamicIAPProduct.State.SHOWING;
            showing = true;
            IapConfigManager.sendImpression(false,product);
            return true;
        } else if(slideTarget != 0 && product.state == DynamicIAPProduct.State.SHOWING){
            dismiss();
            onDismissed();
            return true;
        }
        return false;
    }

    public ObjectMap comboBones;

    /**
     * Draws only in SHOWING: overlay, skeleton, then labels and overlays. Any state other than
     * SHOWING or MINIMIZED clears showing instead.
     */
    public void paint(PolygonSpriteBatch polyBatch) {

        try {
        if(product.state == DynamicIAPProduct.State.SHOWING) {
            showing=true;
            // Black fill with alpha 100, sized beyond the screen (2 × width by 2.4 × height) so
            // the whole view is dimmed.
            Bitmap.fillRect(polyBatch, -GameManager.screenWidth / 2, -GameManager.screenHeight, GameManager.screenWidth * 2, 2.4f * GameManager.screenHeight, 0, 0, 0, 100);
            SpineSkeleton.drawSkeleton(polyBatch, skeleton.skeleton);

            if(product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                // Non-combo products draw priceText at the title bone with iconScale.
                if(titleBone != null)
                    font.drawCentered(polyBatch, priceText, titleBone.getWorldX(), titleBone.getWorldY(), iconScale, 0);

                if(priceBone != null) {
                    // Recomputed every frame so the countdown advances.
                    timeLeftText = formatTimeLeft(product.timeLeft);

                    if(!hidden) {
                        // Centres the text on the bone: with text width 80, bone scale 1 and
                        // timerScale 0.5, x = boneX − 20.
                        float x = priceBone.getWorldX() - font.getTextWidth(timeLeftText) * priceBone.getScaleX() * product.timerScale / 2;
                        float y = priceBone.getWorldY() - font.getLineHeight() * priceBone.getScaleY() * product.timerScale / 2;
                        float scale = priceBone.getWorldScaleX();
                        font.drawScaled(polyBatch, timeLeftText, x, y, product.timerScale * scale);
                    }
                }
            } else {
                // Bought items read "Purchased", shop items get no label, and others show
                // "currency:price".
                Object[] itemActions = product.comboItems.values();
                for(int i = 0; i < itemActions.length ; i++) {
                    ComboItem itemAction = (ComboItem) itemActions[i];
                    if(itemAction.isPurchased()) {
                        font.drawCentered(polyBatch, "Purchased", ((Bone) comboBones.get(itemAction)).getWorldX(), ((Bone) comboBones.get(itemAction)).getWorldY(), itemAction.textScale, 0);
                    } else {
                        if(itemAction.actionType != DynamicIAPProduct.ActionType.SHOP)
                            font.drawCentered(polyBatch, itemAction.currency.trim() + ":" + itemAction.price.trim(), ((Bone) comboBones.get(itemAction)).getWorldX(), ((Bone) comboBones.get(itemAction)).getWorldY(), itemAction.textScale, 0);
                    }
                }
                if(priceBone != null) {
                    timeLeftText = formatTimeLeft(product.timeLeft);
                    if(!hidden) {
                        // The combo timer is centred on the price bone and scaled by comboScale.
                        font.drawScaled(polyBatch, timeLeftText, priceBone.getWorldX() - comboScale * font.getTextWidth(timeLeftText) / 2, priceBone.getWorldY() - comboScale * font.getLineHeight() / 2, comboScale);
                    }
                }
            }
            // Reverse order draws the first configured overlay last, so it ends up on top.
            for(int i = animations.size() - 1 ; i >= 0 ; i--) {
                SpineItem animationEntry = (SpineItem) animations.get(i);
                animationEntry.paint(polyBatch);
            }
        } else if(product.state != DynamicIAPProduct.State.MINIMIZED) {
            firstPaint=true;
            showing=false;
        }
        } catch (Exception e){
            // A paint failure is printed and showing is cleared; the frame goes on.
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
            showing=false;
        }
    }

    /**
     * Draws the widget only in MINIMIZED, at the coordinates stored for the current canvas type. A
     * canvas type with no entry fails on unboxing and is caught below.
     */
    public void paintMinimized(PolygonSpriteBatch polyBatch) {
        try {
        if(product.state == DynamicIAPProduct.State.MINIMIZED) {

            widget.setPosition((Float) product.widgetXPositions.get(GameManager.currentCanvas.getType()), (Float) product.widgetYPositions.get(GameManager.currentCanvas.getType()));
            showing=false;
            widget.draw(polyBatch);
            if(badgeBone != null) {
                timeLeftText = formatTimeLeft(product.timeLeft);
                if(!hidden) {
                    // Centres the timer on the badge bone, scaled by badgeScale times the bone's
                    // world scale.
                    font.drawScaled(polyBatch, timeLeftText, badgeBone.getWorldX() - font.getTextWidth(timeLeftText) * badgeBone.getScaleX() * product.badgeScale / 2,
                            badgeBone.getWorldY() - font.getLineHeight() * badgeBone.getScaleY() * product.badgeScale / 2, badgeBone.getWorldScaleX() * product.badgeScale);
                }
            }
        }
        } catch (Exception e){
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
            showing=false;
        }
    }


    public void onOpen() {

    }
    /**
     * timeLeft is in milliseconds; seconds are not zero-padded. For example, 93,784,000 ms is
     * 93,784 s, which gives 26 h, 3 m and 4 s, shown as "1D:2H". 3,725,000 ms gives "1h:2m",
     * 125,000 ms gives "2m:5s", and zero or negative gives "Last Chance".
     */
    public final String formatTimeLeft(long timeLeft) {
        StringBuilder formattedString= new StringBuilder();
        // A chance count under 5 replaces the timer; 3 chances show "Chances left : 2".
        if(product.chancesLeft < 5){
            int splitted = product.chancesLeft ;
            splitted = splitted - 1;
            return ("Chances left : " + splitted);
        }
        timeLeft = (int) (timeLeft / 1000);
        int hours = (int)(timeLeft / 3600);
        timeLeft -= hours * 3600;
        int minutes = (int)(timeLeft / 60);
        timeLeft -= minutes * 60;
        // Whole days; a nonzero value switches the output to the day and hour form.
        int temp = hours/24; // hours to days

        if(temp==0){
            if(hours==0) {
                if(minutes == 0){
                    if(timeLeft <= 0){
                        return "Last Chance";
                    }
                    formattedString= new StringBuilder(String.valueOf(timeLeft )+ "s");
                    return formattedString.toString();
                }
                formattedString= new StringBuilder(String.valueOf(minutes) + "m" +":"+String.valueOf(timeLeft )+ "s");
                return formattedString.toString();
            }
            else{
                formattedString= new StringBuilder(String.valueOf(hours) + "h" +":"+String.valueOf(minutes) + "m");
                return formattedString.toString();
            }
        }
        else{
            // Hours left after whole days, for example 26 − 24 = 2.
            int remainingHours = ((-24*temp)+hours); // hours
            formattedString= new StringBuilder(String.valueOf(temp) + "D" +":"+String.valueOf(remainingHours) + "H");
            return formattedString.toString();
        }

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIotherIndex) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIotherIndex, int indexOfUniqueEntities) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIotherIndex, float time, String relativePathOfSkin) {

    }
    /**
     * Only a SHOWING popup moves slideOffset toward slideTarget with factor 0.1 and uses it as the
     * root-bone scale, then refreshes the skeleton and hit grid. The widget and overlays update in
     * every state.
     */
    public void update() {
        if(product.state == DynamicIAPProduct.State.SHOWING) {
            slideOffset = GeometryUtils.lerp(slideOffset, slideTarget, 0.1F);
            skeleton.skeleton.getRootBone().setScale(slideOffset);

            skeleton.update();


            comboGrid.updateBounds();

        }
        if(widget!=null) widget.update();
        for(int i = 0 ; i < animations.size() ; i++) {
            SpineItem item = (SpineItem) animations.get(i);
            item.update();
        }
    }
}
