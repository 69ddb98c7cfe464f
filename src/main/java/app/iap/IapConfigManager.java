/*
 * Keeps the list of on-screen product popups and routes the frame loop's touch and paint calls to
 * them. It is also the listener the dynamic config layer calls when products load and purchases
 * arrive. All state is static: activeViews is what gets painted and hit-tested, productsBySpot
 * caches popups by product id, and currentLevel and currentSpot record the canvas the list was
 * built for. reset registers a fresh instance as the listener. onProductLoaded then fills
 * activeViews, paint calls refresh to drop views on a level change or after purchase, and
 * onPurchaseCompleted grants rewards through the matching popup.
 */
package app.iap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import app.core.PlatformService;

import billing.Purchase;

import app.data.PropertyBag;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class IapConfigManager extends DynamicConfigManager implements DynamicConfigManager.ProductListener {
    /**
     * Raw list of ProductPopup instances, cast on every read; both paint passes and touch handling
     * walk it in insertion order.
     */
    public static ArrayList activeViews = new ArrayList();

    /**
     * Maps product id to its ProductPopup; only the update branch of onProductLoaded adds entries,
     * and the other branches reuse them.
     */
    public static PropertyBag productsBySpot = new PropertyBag();
    public static String currentSpot;
    /**
     * Set while handleTouch walks the views, so a nested call made during that walk skips the
     * loop.
     */
    public static boolean updating = false;
    public static boolean paused;
    /**
     * -1 means no level recorded yet, so the first refresh on any real level clears activeViews.
     */
    public static int currentLevel = -1;
    /**
     * Kind of the most recent impression; ProductPopup.dismiss reads it to tag its dismiss event.
     */
    public static boolean autoImpression;

    @Override public void onMessage(String s){}
    @Override public void onConfigReset(){}
    @Override public void onConfigReceived(JSONObject jsonObject){}
    /**
     * A failed purchase only flushes pending logs; no view changes state.
     */
    @Override public void onPurchaseFailed(DynamicIAPProduct dynamicIAPProduct){
        PlatformService.flushPendingLogs();
    }

    //clears all views and registers a fresh listener
    public static void reset(){
        // Fresh collections replace the old ones instead of clearing them, so code still holding
        // the old list keeps its contents.
        activeViews = new ArrayList();
        productsBySpot = new PropertyBag();
        currentSpot = null;
        updating = false;
        currentLevel = -1;
        // The instance carries no state of its own because every field is static; it only serves
        // as the callback target.
        DynamicConfigManager.setListener(new IapConfigManager());
    }

    /**
     * True when a popup has a product that has no pending purchase and is in SHOWING; an exception
     * during the scan, such as a failed cast, ends it with false.
     */
    public static boolean isAnyShowing(){
        if(activeViews==null) return false;
        try {
            for (int i = 0; i < activeViews.size(); i++) {

                if(((ProductPopup)activeViews.get(i)).product!=null && ((ProductPopup) activeViews.get(i)).product.pendingPurchase==null && ((ProductPopup) activeViews.get(i)).product.state== DynamicIAPProduct.State.SHOWING){
                    return true;
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }


        return false;
    }

    public static void sendImpression(boolean isAuto, DynamicIAPProduct product){
        PropertyBag impressionPB = new PropertyBag();
        impressionPB.put("isAutoImpression",isAuto);
        product.logEventWithData(DynamicIAPProduct.EVENTS.IMPRESSION, product.productId, impressionPB);
        autoImpression = isAuto;
    }
    public static void sendStickerImpression(DynamicIAPProduct product){
        product.logEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, product.productId);
    }

    /**
     * Every view is offered the touch and the results are ORed, so several popups can react to one
     * touch. The return value is true if any popup consumed it.
     */
    public static boolean handleTouch(int x, int y){

        if (GameConfigManager.iapSuppressed) return false;

        // Any entity on the current canvas blocks touches to all popups; paint applies the same
        // test.
        if(GameManager.currentCanvas!=null && GameManager.currentCanvas.getEntities().size()>=1){
            return false;
        }
        boolean flag = false;
        if(!updating){
            Iterator it = activeViews.iterator();
            while (it.hasNext()){
                ProductPopup productPopup = (ProductPopup) it.next();
                updating = true;
                if(productPopup.handleTouch(x , y)){
                    flag = true;
                }
            }
        }
        // Cleared even when the loop was skipped, so the flag never stays set after this call
        // returns.
        updating = false;

        return flag;
    }
    /**
     * Returns early while paused, while IAP is suppressed, or while the canvas has entities;
     * otherwise it refreshes the list, then draws.
     */
    public static void paint(PolygonSpriteBatch batch){
        if(paused){
            return;
        }

        if (GameConfigManager.iapSuppressed) return;

        if(GameManager.currentCanvas!=null && GameManager.currentCanvas.getEntities().size()>=1){
            return;
        }

        // Runs before drawing so views are updated and purchased ones removed before this frame
        // paints them.
        refresh();
        if(!activeViews.isEmpty()){
            // First pass draws only minimized widgets; the second pass draws full popups, so a
            // showing popup and its dim overlay cover every widget.
            Iterator it = activeViews.iterator();
            while(it.hasNext()){
                ProductPopup productPopup = (ProductPopup) it.next();
                // Calls onOpen on the most recently constructed popup, not on the one being drawn
                // in this iteration.
                ProductPopup.current.onOpen();
                productPopup.paintMinimized(batch);
            }

            it = activeViews.iterator();

            while(it.hasNext()){
                ProductPopup productPopup = (ProductPopup) it.next();
                ProductPopup.current.onOpen();
                productPopup.paint(batch);
            }
        }

    }
    /**
     * Uses the current canvas type as the level, so currentCanvas must be non-null. A new level
     * empties activeViews, and popups must arrive again through onProductLoaded.
     */
    public static void refresh(){
        int level = GameManager.currentCanvas.getType();

        if(level != -1) {
            if(currentLevel != level) {
                currentLevel = level;
                activeViews.clear();
            }

            // Recomputed on every call; onProductLoaded compares against this value to decide
            // whether an updated product is bound to the screen.
            currentSpot = DynamicConfigManager.getSpot(level);
            if(currentSpot != null && !activeViews.isEmpty()){
                //update views & remove purchased views
                Iterator it = activeViews.iterator();
                while(it.hasNext()){
                    ProductPopup view = (ProductPopup) it.next();
                    view.update();
                    // Removal goes through the iterator so the list can shrink while it is being
                    // walked.
                    if(view.getProduct(true)!=null && view.getProduct(true).state== DynamicIAPProduct.State.PURCHASED){
                        it.remove();
                    }
                }
            }
        } else {
            // Type -1 clears every view and also marks no active screen in the config layer.
            DynamicConfigManager.activeScreen = -1;
            activeViews.clear();
        }

    }

    //implementation of loadedProducts listener
    @Override
    public void onProductLoaded(DynamicIAPProduct product, boolean isUpdate){
        // Three cases. An id already cached reuses its popup. A first load of an uncached id gets
        // a new popup shown at once but not cached. An update for an uncached id is cached and
        // shown only if its spot list names currentSpot. Each view that is added sends an
        // impression if SHOWING, otherwise a sticker impression.
        try{
            if(productsBySpot.containsKey(product.productId)){
                //view already exists for this product
                ProductPopup existingView = (ProductPopup) productsBySpot.get(product.productId);
                // Appends the cached popup to activeViews again without any spot check.
                activeViews.add(existingView);
                if(existingView.product.state == DynamicIAPProduct.State.SHOWING){
                    sendImpression(true,product);
                }else {
                    sendStickerImpression(product);
                }
            } else if(!isUpdate && !productsBySpot.containsKey(product.productId)){
                //create
                ProductPopup newProductPopup = new ProductPopup(product);
                // This popup is not stored in productsBySpot, so a later update for the same id
                // takes the third branch and builds another popup.
                activeViews.add(newProductPopup);
                if(newProductPopup.product.state == DynamicIAPProduct.State.SHOWING){
                    sendImpression(true,product);
                }else {
                    sendStickerImpression(product);
                }
            } else {

                //create
                ProductPopup newProductPopup = new ProductPopup(product);
                // Cached even when the spot test below fails, so a later load of this id reuses
                // it.
                productsBySpot.put(product.productId, newProductPopup);
                //bind if sub spot = current sub spot
                if(product.extras != null && product.extras.get("spot")!=null) {
                    // The "spot" extra must hold a String[]; any other type throws here and is
                    // caught below.
                    String[] spots = (String[]) product.extras.get("spot");
                    boolean validSpot = false;

                    for (int i = 0; i < spots.length; i++) {
                        // For example, spots {"shop","map"} with currentSpot "map" binds the view.
                        // A null currentSpot never matches, so the popup stays cached but hidden.
                        if (spots[i].equals(currentSpot)) {
                            //current sub spot is listed as valid
                            validSpot = true;
                            break;
                        }
                    }

                    if (validSpot) {
                        activeViews.add(newProductPopup);
                        if(newProductPopup.product.state == DynamicIAPProduct.State.SHOWING){
                            sendImpression(true,product);
                        }else {
                            sendStickerImpression(product);
                        }
                    }
                }

            }

        }catch (Exception e){
            // Any failure is printed and this product gets no view for this call.
            e.printStackTrace();
        }
    }

    /**
     * Applies the transaction to the product, flushes logs and always returns false.
     */
    @Override
    public boolean onPurchaseReceived(DynamicIAPProduct product, Purchase transaction) {
        product.applyPurchase(transaction);
        PlatformService.flushPendingLogs();

        return false;
    }

    /**
     * s identifies the purchase and is passed to grantReward, which resolves the rewards from it.
     */
    @Override
    public void onPurchaseCompleted(DynamicIAPProduct dynamicIAPProduct, String s) {
        PlatformService.flushPendingLogs();
        // Every active view whose product id matches is rewarded. showing is static, so clearing
        // it affects all popups.
        if (dynamicIAPProduct != null) {
            Iterator it = activeViews.iterator();
            while(it.hasNext()){
                ProductPopup productPopup = (ProductPopup) it.next();
                if(productPopup.product.productId.equals(dynamicIAPProduct.productId)){
                    productPopup.grantReward(s);//call method to grant rewards
                    productPopup.showing=false;
                }
            }
        }
    }
}
