/*
 * Shows one button per owned shop item in a row, each with a text label, and lets a click finish
 * that item's construction. The constructor and refresh both rebuild the id, label and button
 * arrays from ShopManager's owned-item list. update rewrites the labels each frame from the live
 * item state, and paint draws each button and label by shared index. Every owned item is cast to
 * DailyReward, so the owned list must hold only that type.
 */
package app.mission;

import app.dialog.DialogAssets;
import app.shop.DailyReward;
import app.shop.ShopManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameSprite;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

public class ClaimPanel extends AnimatedGameObject{

    /**
     * Parallel arrays: index i of itemIds, itemButtons and labels describe the same item, and all
     * three are rebuilt together so their lengths stay equal.
     */
    public String itemIds[];
    public FrameSprite[] itemButtons;
    public String[] labels;
    public SpriteFont font;
    public boolean deallocating=false;

    public ClaimPanel(MapObjectData mapInfo){
        super(15555,mapInfo);
        font=DialogAssets.owner;
        itemIds=ShopManager.getOwnedItemNames();
        labels=new String[itemIds.length];
        for(int i=0;i<itemIds.length;i++){
            // The cast throws ClassCastException if an owned item is not a DailyReward.
            if(((DailyReward)ShopManager.getItem(itemIds[i])).claimable){
                labels[i]=labels[i]="Claim: "+ ShopManager.getBuildProgressText(itemIds[i]);
            }else{
                labels[i]="Time Remaining: ";
            }
        }
        itemButtons=new FrameSprite[itemIds.length];
        // Running x offset from the panel's screen position. Because it is an int, the compound +=
        // truncates: 100-pixel buttons sit at 0, 125 and 250, while a 90-pixel button advances it
        // by 112 (112.5 cut down).
        int currWidth=0;
        for(int i=0;i<itemIds.length;i++){
            // The screen position is taken once here, from position minus the level paint offset,
            // so the row does not follow later moves until refresh rebuilds it.
            itemButtons[i]=FrameSprite.createLabeledFrames(10000, itemIds[i],(int)(position.x-LevelManager.paintOffset.x)+currWidth,(int)(position.y-LevelManager.paintOffset.y),new Bitmap[]{StoreUtils.loadImage(itemIds[i]),StoreUtils.loadImage(itemIds[i])},0.7f,0.7f);
            currWidth+=itemButtons[i].width*1.25f;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch P, Vector22 cameraOffset){


        for(int i=0;i<itemButtons.length;i++){
            itemButtons[i].draw(P);
            // Centres the label horizontally on the button's x and lifts it by a fifth of the
            // button height.
            font.drawRounded(labels[i],P,itemButtons[i].getX()-(font.getTextWidth(labels[i])/2),itemButtons[i].getY()+(itemButtons[i].height*0.2f));
        }
    }

    public void handleClick(int mx,int my){
        for(int i=0;i<itemButtons.length;i++){
            if(itemButtons[i].hitTest(mx,my)){
                // Finishing construction changes the item's state, so refresh rebuilds the arrays
                // and labels to match.
                ShopManager.finishConstruction(itemButtons[i].text);
                refresh();
            }
        }
    }

    public final void refresh(){
        // Same rebuild as the constructor, but buttons are placed 1.5 widths apart instead of
        // 1.25, so the row spreads out after the first click.
        itemIds=ShopManager.getOwnedItemNames();
        labels=new String[itemIds.length];
        itemButtons=new FrameSprite[itemIds.length];
        int currWidth=0;
        for(int i=0;i<itemIds.length;i++){
            itemButtons[i]=FrameSprite.createLabeledFrames(10000, itemIds[i],(int)(position.x-LevelManager.paintOffset.x)+currWidth,(int)(position.y-LevelManager.paintOffset.y),new Bitmap[]{StoreUtils.loadImage(itemIds[i]),StoreUtils.loadImage(itemIds[i])},0.7f,0.7f);
            currWidth+=itemButtons[i].width*1.5f;
        }
        for(int i=0;i<itemIds.length;i++){
            if(((DailyReward)ShopManager.getItem(itemIds[i])).claimable){
                labels[i]=labels[i]="Claim: "+ShopManager.getBuildProgressText(itemIds[i]);
            }else{
                labels[i]="Time Remaining: ";
            }
        }

    }

    @Override
    public void update() {

        // Runs every frame; for items that are not claimable it shows ShopManager's default label
        // rather than the constructor's fixed text.
        if(itemIds!=null){
            for(int i=0;i<itemIds.length;i++){
                if(((DailyReward)ShopManager.getItem(itemIds[i])).claimable){
                    labels[i]=labels[i]="Claim: "+ShopManager.getBuildProgressText(itemIds[i]);
                }
                else{
                    labels[i]=""+ShopManager.getDefaultLabel(itemIds[i]);
                }
            }
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject otherGBE) {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackindex) {

    }

    @Override
    public boolean shouldUpdateObject(Rect visibleArea) {
        // Always true, so the panel is updated whatever the visible area is.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paintEntity(PolygonSpriteBatch N,Vector22 vector2) {
        super.paintEntity(N,vector2);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch N){
        super.paintOnGUI(N);
    }

    @Override
    public void _deallocateClass(){
        // Guard flag: a nested call made while the parent's teardown runs returns at once instead
        // of repeating it.
        if(deallocating)return;
        deallocating=true;
        itemButtons=null;
        super._deallocateClass();
        deallocating=false;
    }
}
