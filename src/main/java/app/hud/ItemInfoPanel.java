/*
 * Draws up to three text lines and cost icons for a store item button. parseDataKey maps the
 * "data" attribute to a type: 1 is price and unlock rank, 2 is price and purchase info, 3 is speed
 * build, and 4 is unlock levels. On each update the panel finds its owning ButtonEntity, and
 * checkAdditiveBlend fills line1 to line3 from the ShopManager and StoreUtils selection.
 * updatePositions then lays the lines out against the owner's collider. paint draws the lines
 * first and then the icons, and mode picks the currency icon and the value format.
 */
package app.hud;

import app.entities.TextEntity;
import app.mission.StoreUtils;
import app.shop.BuildQueue;
import app.shop.ShopManager;
import app.shop.TimeFormat;
import app.store.ButtonEntity;
import app.store.ToggleButton;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.platform.Bitmap;

public class ItemInfoPanel extends TextEntity {
	/**
	 * These are the anchors for line1, line2 and line3, rebuilt by updatePositions; the icons use
	 * their y values. thirdPosition is only created for type 3.
	 */
	public Vector22 position1, position2, thirdPosition; 
	/**
	 * bitmapOne is the currency cost icon picked by mode, and bitmapTwo is the shared time cost
	 * icon.
	 */
	public Bitmap bitmapOne, bitmapTwo;
	public int type, mode;
	public String dataKey, line1, line2, line3;
	/**
	 * This multiplier applies to line2 only; type 4 sets it to 2 so that line2 draws at double
	 * size.
	 */
	public int lineScale = 1;
	public float bitmapScale = 0.5f;
	public ButtonEntity owner;

	public ItemInfoPanel(MapObjectData spawnData) {
		super(spawnData);
		// parseDataKey calls equals on this value, so it needs a non-null "data" attribute.
		dataKey = (String) spawnData.attributes.getOrDefault("data", null);
		position1 = new Vector22();
		position2 = new Vector22();
		parseDataKey();
		refreshBitmaps(true);
		float[] scale = spawnData.scale;
		setScale(scale[0], scale[1]);
	}

	/**
	 * Mode 0 returns the "PC" image and any other mode returns the "RC" image. Each image is
	 * loaded once through StoreUtils and cached in AnimationIds, so all panels share it.
	 */
	public Bitmap deactivate() {
		if (mode == 0) {
			if(AnimationIds.pcCostIcon==null) AnimationIds.pcCostIcon=StoreUtils.loadImage("PC");
			return AnimationIds.pcCostIcon;
		}
		else {
			if(AnimationIds.rcCostIcon==null) AnimationIds.rcCostIcon=StoreUtils.loadImage("RC");
			return AnimationIds.rcCostIcon;
		}
	}

	/**
	 * Each icon sits at position.x and is centred vertically on its line's y; for example, a 40px
	 * tall icon at scale 0.5 is shifted by 10px. Type 2 in mode 2 draws the currency symbol as
	 * text centred over half the time icon's scaled width instead of the cost bitmap. Types 1 and
	 * 4 draw no icons.
	 */
	public void paintBitmaps(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {
		switch (type) {
		case 1:				//Price and unlock rank

			break;
		case 2:				//Price and purchase info
			if(mode==2) font.drawRounded(ShopManager.getCurrencySymbol(StoreUtils.getSelectedId())+"", polyBatch, position.x - cameraPosition.x + bitmapScale*bitmapTwo.getWidth()/2 - font.getTextWidth(ShopManager.getCurrencySymbol(StoreUtils.getSelectedId())+"")*.5f, position1.y - cameraPosition.y - font.getLineHeight()/2 );
			else Bitmap.drawBitmapAlpha(polyBatch, bitmapOne, position.x - cameraPosition.x , position1.y-cameraPosition.y- bitmapOne.getHeight()*bitmapScale/2, 0,0,0, bitmapScale, bitmapScale, 255);
			if(bitmapTwo!=null) Bitmap.drawBitmapAlpha(polyBatch, bitmapTwo, position.x - cameraPosition.x , position2.y-cameraPosition.y- bitmapTwo.getHeight()*bitmapScale/2, 0,0,0, bitmapScale, bitmapScale, 255);
			break;
		case 3:				//Speed build
			if(bitmapTwo!=null)Bitmap.drawBitmapAlpha(polyBatch, bitmapTwo, position.x - cameraPosition.x , position2.y-cameraPosition.y- bitmapTwo.getHeight()*bitmapScale/2, 0,0,0, bitmapScale, bitmapScale, 255);
			if(bitmapOne!=null && thirdPosition!=null) Bitmap.drawBitmapAlpha(polyBatch, bitmapOne, position.x - cameraPosition.x , thirdPosition.y-cameraPosition.y- bitmapOne.getHeight()*bitmapScale/2, 0,0,0, bitmapScale, bitmapScale, 255);

			break;
		default:
			break;
		}
	}

	/**
	 * The x offset is xRatio times the scaled text width and the y offset is yRatio times the
	 * scaled line height. For example, text 100px wide at scale 1 with xRatio 0.5 starts 50px left
	 * of position.x.
	 */
	public void paintLine(PolygonSpriteBatch polyBatch, Vector22 cameraPosition, String text, Vector22 position, float scale) {
		font.drawTintedXY(text, polyBatch, position.x - font.getTextWidth(text)*scale *xRatio - cameraPosition.x, position.y - yRatio*font.getLineHeight()*scale - cameraPosition.y, 255, 255, 255, 255, scale, scale);
	}

	/**
	 * In low-end mode, a request for mode 2 is stored as mode 1. Clearing bitmapOne before a clean
	 * refresh makes it pick the icon for the new mode.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if(GameConfigManager.lowEndMode && mode ==2)this.mode =1;
		bitmapOne = null;
		refreshBitmaps(true);
	}

	/**
	 * refreshBitmaps(false) fills only null icons, so bitmapTwo's width is available below. Each
	 * branch returns early while the owner, its collider or the lines are missing, which keeps the
	 * previous positions.
	 */
	public final void updatePositions() {
		refreshBitmaps(false);

		if(this.type==4){				//Show unlock levels
			if(line1==null) return;
			lineScale = 2;
			// line1 sits 6px left of position, and line2 at double size is centred under line1's
			// width. For example, with line1 200px wide, line2 20px wide and scale 1, line2 starts
			// at position.x+80 and spans to +120.
			position1 = new Vector22(position.x-6, position.y);
			position2 = new Vector22(position.x+font.getTextWidth(line1)/2*getScaleX() - font.getTextWidth(line2)*getScaleX()* lineScale/2, position.y + font.getLineHeight()* lineScale);
		}
		else if(this.type==1) {		//Price and unlock rank
			// line1 and line2 are centred on the owner's x, at 25% and 50% of the collider height
			// above its minY.
			if(owner == null || line1 == null || line2 == null || owner.position == null) return;
			lineScale = 1;
			position1 = new Vector22(owner.position.x - font.getTextWidth(line1)/2, owner.collider.minY + owner.collider.getHeight()*.25f);
			position2 = new Vector22(owner.position.x - font.getTextWidth(line2)/2, owner.collider.minY + owner.collider.getHeight()*.5f);
		}
		else if(this.type==2) {		//Price and purchase info
			bitmapScale = 0.6f;
			if(owner == null || owner.collider == null) return;
			// The lines start 1.3 scaled icon widths to the right of position.x; for example, a
			// 40px icon at scale 0.6 gives a 31.2px offset. bitmapTwo must be non-null here.
			position1 = new Vector22(position.x + bitmapTwo.getWidth() *1.3f*bitmapScale, owner.collider.minY + owner.collider.getHeight()*.25f);
			position2 = new Vector22(position.x + bitmapTwo.getWidth() *1.3f*bitmapScale, owner.collider.minY + owner.collider.getHeight()*.5f);
			// For ToggleButton owners with accessLevel 1, both y values are reduced by 21% of the
			// collider height.
			if(owner.accessLevel==1&&owner instanceof ToggleButton){
				position1.y-= owner.collider.getHeight()*.21f;
				position2.y-= owner.collider.getHeight()*.21f;
			}
		} else if(this.type==3) {	//Speed build
			if(owner == null) return;
			if(owner.collider == null) return;
			// line1 stays at position.x at 18% of the collider height. line2 and line3 sit beside
			// their icons at 38% and 58%.
			position1 = new Vector22(position.x, owner.collider.minY + owner.collider.getHeight()*.18f);
			position2 = new Vector22(position.x + bitmapTwo.getWidth() *1.3f*bitmapScale, owner.collider.minY + owner.collider.getHeight()*.38f);
			thirdPosition = new Vector22(position.x + bitmapTwo.getWidth() *1.3f*bitmapScale, owner.collider.minY + owner.collider.getHeight()*.58f);
		}
	}

	/**
	 * Text is only filled once the owner has a non-empty dataName.
	 */
	public final void checkAdditiveBlend() {
		if(owner==null)return;
		if(owner.dataName==null) return;
		if(owner.dataName.equals("")) return;

		if(this.type==4){				//Show unlock levels
			if(owner==null) return;
			line1 = "Unlocks at Level";
			line2 = ShopManager.getMaxLevelCap(owner.dataName) + "";
		}
		else if(this.type==1) {		//Price and unlock rank
			// A selected index of -999 leaves the lines as they were.
			if(StoreUtils.getSelectedIndex()==-999)  return;
			line1 = "Unlocks at";
			line2 = "Level "+ShopManager.getMaxLevelCap(StoreUtils.getSelectedId());
		}
		else if(this.type==2) {		//Price and purchase info
			// The lines are not refreshed in two cases: when the index is -999, or when it is a
			// valid level other than 100 or 101 that canUseItem rejects.
			if(StoreUtils.getSelectedIndex()==-999 || (StoreUtils.getSelectedIndex() != 101 && StoreUtils.getSelectedIndex() != 100 && ShopManager.getItem(StoreUtils.getSelectedId()).isValidLevel(StoreUtils.getSelectedIndex()) && !ShopManager.canUseItem(StoreUtils.getSelectedId(), StoreUtils.getSelectedIndex()))) return;
			// Mode 2 prints the computed value as is, while the other modes cast it to int and
			// drop any fraction.
			line1 = (mode == 2) ? ShopManager.computeTotalValue(StoreUtils.getSelectedId(), StoreUtils.getSelectedIndex(), this.mode) + "" : (int)ShopManager.computeTotalValue(StoreUtils.getSelectedId(), StoreUtils.getSelectedIndex(), this.mode) + "";

			line2 = ShopManager.getFormattedTime(StoreUtils.getSelectedId(), StoreUtils.getSelectedIndex(),this.mode);
		} else if(this.type==3) {	//Speed build
			line1 = "Building";
			// line2 is the remaining queue time formatted by TimeFormat, and line3 is the build
			// time for this mode.
			line2 = TimeFormat.format(BuildQueue.getRemainingTime(StoreUtils.getSelectedId(), StoreUtils.getSelectedIndex()));
			line3 = ShopManager.getBuildTime(StoreUtils.getSelectedId(), StoreUtils.getSelectedIndex(), this.mode)+"";
		}
	
	}

	/**
	 * With clean set, both icons are picked again; without it, only null icons are filled.
	 * bitmapTwo is read from AnimationIds.timeCostIcon and is not loaded here.
	 */
	public final void refreshBitmaps(boolean clean) {
		if (bitmapOne == null || clean) 
			bitmapOne = deactivate();

		if (bitmapTwo == null || clean) {
			bitmapTwo = AnimationIds.timeCostIcon;
		}
	}

	public boolean deallocating7 = false;
	/**
	 * The flag makes a nested call return at once, because the owner's teardown runs from inside
	 * this one.
	 */
	public void _deallocateClass() {
		if(deallocating7)return;
		deallocating7=true;

		if(position1!=null){
			position1.dispose();
		}
		position1=null;
		if(position2!=null){
			position2.dispose();
		}
		position2=null;
		if(thirdPosition!=null){
			thirdPosition.dispose();
		}
		thirdPosition=null;
		// Teardown also deallocates the owner button. Both bitmaps are the shared cached icons, so
		// they are only unreferenced.
		if(owner!=null){
			owner._deallocateClass();
		}
		owner=null;
		bitmapOne=null;
		bitmapTwo=null;

		super._deallocateClass();
		deallocating7=false;
	}
	/**
	 * The owner is the containing ButtonEntity. The lines are filled here so that text exists
	 * before the first update.
	 */
	public void onCreatedAllObjects(){
		super.onCreatedAllObjects();
		if(belongsToEntity instanceof ButtonEntity) owner = (ButtonEntity) belongsToEntity;
		checkAdditiveBlend();
	}

	/**
	 * After any GUI event, the scale is reset to the spawn data's x scale.
	 */
	public void onGUIExternalEvent(int eventID) {
		super.onGUIExternalEvent(eventID);
		setScale(entityMapInfo.scale[0]);
	}
	/**
	 * Each line draws only when it is set, and only line2 uses lineScale.
	 */
	public void paint(PolygonSpriteBatch polyBatch, Vector22 cameraPosition) {
		if(line1!=null) paintLine(polyBatch, cameraPosition, line1, position1, this.getScaleX());
		if(line2!=null) paintLine(polyBatch, cameraPosition, line2, position2, this.getScaleX()* lineScale);
		if(line3!=null) paintLine(polyBatch, cameraPosition, line3, thirdPosition, this.getScaleX());
		paintBitmaps(polyBatch, cameraPosition);


	}

	/**
	 * An exception from parsing, text filling or layout ends that work for the frame. It is
	 * printed only when debugLogging is on.
	 */
	public void update() {
		if (hideUpdateAndPaint) {
			return;
		}

		super.update();
		if(owner==null) {
			if(belongsToEntity instanceof ButtonEntity) owner = (ButtonEntity) belongsToEntity;
		}
		try{
			parseDataKey();
			checkAdditiveBlend();
			updatePositions();
		}catch (Exception e){
			if (GameConfigManager.debugLogging) e.printStackTrace();
		}

	}

	/**
	 * This constructor shares the parent panel's font and reads "data" from the parent's spawn
	 * data. It does not allocate position1 or position2; updatePositions creates them.
	 */
	public ItemInfoPanel(MapObjectData spawnData,ItemInfoPanel parentEntity) {
		super(spawnData,parentEntity);
		font = parentEntity.font;
		dataKey = (String) parentEntity.entityMapInfo.attributes.getOrDefault("data", null);
		if(belongsToEntity instanceof ButtonEntity) owner = (ButtonEntity) belongsToEntity;
		parseDataKey();
		refreshBitmaps(true);
	}
	/**
	 * An unmatched key leaves type unchanged; the default of 0 means no text, layout or icons.
	 */
	public void parseDataKey(){
		if(dataKey.equals("itemPriceAndUnlockRank"))
			type = 1;
		else if(dataKey.equals("itemPriceAndPurchaseInfo"))
			type=2;
		else if(dataKey.equals("itemSpeedBuild"))
			type = 3;
		else if(dataKey.equals("unlockRankInfo"))
			type = 4;
	}
}
