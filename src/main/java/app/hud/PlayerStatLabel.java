/*
 * Fills a text label from global game state, chosen by the part of the "data" attribute after ">".
 * refresh maps each key to a source, and it runs in the constructor, on each update, and on GUI
 * events 8000 and 8001. The sources include equipped weapon names and stock through GunArmory and
 * ShopManager, and best waves and ranks from PlayerProgress counters through RankCalculator. They
 * also include wallet balances, inventory counts, energy drinks, lives, and the level or mode
 * title. Some keys also hide or show child entities.
 */
package app.hud;

import app.entities.TextEntity;
import app.gameobjects.Inventory;
import app.gameobjects.ItemTable;
import app.gameobjects.PlayerProgress;
import app.gameobjects.Wallet;
import app.menu.GameplayView;
import app.mission.RankCalculator;
import app.shop.ShopManager;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GunArmory;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;

public class PlayerStatLabel extends TextEntity {
	public String dataKey;
	public PlayerStatLabel(MapObjectData spawnData) {
		super(spawnData);
		// The attribute must split into at least two pieces on ">", because the second piece
		// becomes the key.
		dataKey =(String) spawnData.attributes.get("data");

		if (dataKey != null) {
			String[] temp = GeometryUtils.splitByRegex(dataKey, ">");
			dataKey = temp[1];
			refresh(dataKey);
		}
	}

	/**
	 * Keys are tested top to bottom and the first match wins. Most keys use equals, but
	 * noOfEnergyDrink and goldRank use contains, so longer keys holding them also match.
	 */
	public void refresh(String dataKey) {
		if(dataKey.equals("currentSkin")) {


		}
		else if(dataKey.equals("currentPrimaryGun")) {
			this.setText(GunArmory.getPrimaryName(0));
		}
		else if(dataKey.equals("currentPrimaryGun1")) {
			this.setText(GunArmory.getPrimaryName(0));
		}
		else if(dataKey.equals("currentPrimaryGun2")) {
			this.setText(GunArmory.getPrimaryName(1));
		}
		else if (dataKey.equals("saviorBestWave")) {
			// Each best-wave or best-rank key reads a single PlayerProgress counter. A value of 0
			// shows ": ?", and any other value shows the number or its RankCalculator rank name.
			// The timeattack and timeTrial keys both read hpPacks.
			if(PlayerProgress.kills == 0) this.setText(": ?");
			else this.setText(": "+PlayerProgress.kills);
		} else if (dataKey.equals("saviorBestRank")) {
			if(PlayerProgress.kills == 0) this.setText(": ?");
			else this.setText(": "+RankCalculator.getRankName( RankCalculator.getRankIndex(PlayerProgress.kills)));
		}
		else if (dataKey.equals("timeattackBestWave")) {
			if(PlayerProgress.hpPacks == 0) this.setText(": ?");
			else this.setText(": "+PlayerProgress.hpPacks);
		} else if (dataKey.equals("timeattackBestRank")) {
			if(PlayerProgress.hpPacks == 0) this.setText(": ?");
			else this.setText(": "+RankCalculator.getRankName( RankCalculator.getRankIndex(PlayerProgress.hpPacks)));
		}
		else if (dataKey.equals("bossRushBestWave")) {
			if(PlayerProgress.adrenalineCount == 0) this.setText(": ?");
			else this.setText(": "+PlayerProgress.adrenalineCount);
		} else if (dataKey.equals("bossRushBestRank")) {
			if(PlayerProgress.adrenalineCount == 0) this.setText(": ?");
			else this.setText(": "+RankCalculator.getRankName( RankCalculator.getRankIndex(PlayerProgress.adrenalineCount)));
		}
		else if (dataKey.equals("mercenaryBestWave")) {
			if(PlayerProgress.gemCount == 0) this.setText(": ?");
			else this.setText(": "+PlayerProgress.gemCount);
		}
		else if (dataKey.equals("timeTrialBestWave")) {
			if(PlayerProgress.hpPacks == 0) this.setText(": ?");
			else this.setText(": "+PlayerProgress.hpPacks);
		} else if (dataKey.equals("mercenaryBestRank")) {
			if(PlayerProgress.gemCount == 0) this.setText(": ?");
			else this.setText(": "+RankCalculator.getRankName( RankCalculator.getRankIndex(PlayerProgress.gemCount)));
		} else if (dataKey.equals("timeTrialBestRank")) {
			if(PlayerProgress.hpPacks == 0) this.setText(": ?");
			else this.setText(": "+RankCalculator.getRankName( RankCalculator.getRankIndex(PlayerProgress.hpPacks)));
		}
		else if(dataKey.equals("currentMelee")){
			this.setText(ShopManager.getFlavorText(GunArmory.getMeleeGun()));
		}
		else if(dataKey.equals("currentPrimaryGun1")) {
			this.setText(GunArmory.getPrimaryName(0));
		}
		else if(dataKey.equals("currentPrimaryGun2")) {
			this.setText(GunArmory.getPrimaryName(1));
		}
		else if(dataKey.equals("currentPistol")){
			this.setText(GunArmory.getPistolName(0));
		}
		else if(dataKey.equals("currentMeleePower")){
			this.setText(ShopManager.getMaxStock(GunArmory.getMeleeGun())+"");
		}
		else if(dataKey.equals("currentPrimaryGun1Power")){
			// An empty primary slot shows an empty string instead of a stock number.
			if(GunArmory.getPrimaryAt(0)==null) this.setText("");
			else this.setText(ShopManager.getMaxStock(GunArmory.getPrimaryAt(0).weaponName)+"");
		}
		else if(dataKey.equals("currentPrimaryGun2Power")){
			// For the second primary slot, the first child is also hidden when the slot is empty
			// and shown when it is filled. childrenList needs at least one entry.
			if(GunArmory.getPrimaryAt(1)==null) {
				this.setText("");
				if (childrenList != null) ((GameEntity) childrenList.get(0)).hide = true;
			}
			else {this.setText(ShopManager.getMaxStock(GunArmory.getPrimaryAt(1).weaponName)+""); if (childrenList != null) ((GameEntity) childrenList.get(0)).hide = false;}

		}
		else if(dataKey.equals("currentPistolPower")){
			if(GunArmory.getPistolAt(0)==null) this.setText("");
			else this.setText(ShopManager.getMaxStock(GunArmory.getPistolAt(0).weaponName)+"");
		}
		else if(dataKey.equals("currentRank")){
			this.setText(PlayerProgress.scoreMultiplier+"");
		}
		else if(dataKey.contains("noOfEnergyDrink")){
			// "Buy" shows only when there are zero drinks and difficulty differs from maxEnergy.
			// Otherwise the text is "x" plus the count, so "x0" appears when difficulty equals
			// maxEnergy.
			if(PlayerProgress.getEnergyDrinks()== 0 && PlayerProgress.difficulty != PlayerProgress.maxEnergy ){
				this.setText("Buy");
			}else this.setText("x"+PlayerProgress.getEnergyDrinks());
		}
		else if(dataKey.equals("RC")){
			// Balance index 1 backs RC and index 0 backs PC. Each balance is cast to int before
			// formatCount.
			this.setText(GeometryUtils.formatCount((int)(Wallet.getBalance(1))));
		}
		else if(dataKey.equals("PC")){
			this.setText(GeometryUtils.formatCount((int) Wallet.getBalance(0)));
		}
		else if(dataKey.equals("airstrikeCount")){
			// When the mode id is 1001, the count for the current world index is shown against the
			// item tier, for example "2/5". Other modes show the count alone.
			if(1001==LevelManager.currentMode.modeId) this.setText(Inventory.getItemCount("airstrike", GameplayView.gameWorld.getWorldIndex())+"/"+ShopManager.getItemTier("airstrike"));
			else this.setText(""+Inventory.getItemCount("airstrike", GameplayView.gameWorld.getWorldIndex()));
		} else if(dataKey.equals("adrenalineCount")){
			if(1001==LevelManager.currentMode.modeId) this.setText(Inventory.getItemCount("adrenaline", GameplayView.gameWorld.getWorldIndex())+"/"+ShopManager.getItemTier( "adrenaline"));
			else this.setText(""+Inventory.getItemCount("adrenaline", GameplayView.gameWorld.getWorldIndex()));
		}
		else if(dataKey.equals("gameMode")){
			this.setText(LevelManager.currentMode.title);
		}
		else if(dataKey.equals("lifes")){
			this.setText("x"+ PlayerProgress.getLives());
		}
		else if(dataKey.equals("currentRankName")){
			int rank=PlayerProgress.scoreMultiplier;
			this.setText(ItemTable.getEntryName(rank));
		}
		else if(dataKey.equals("currentLevel")){

			// The text is empty unless a mode and a canvas exist and platformType is not 508. Mode
			// 1001 shows "MISSION " with the level name and leaves the text unchanged when there
			// is no current level. Other modes show the upper-cased title.
			if((LevelManager.currentMode!=null&&GameManager.currentCanvas!=null&&GameManager.currentCanvas.platformType!=508)) {

				if(LevelManager.currentMode.modeId==1001){
					if(LevelManager.getCurrentLevel()!=null) this.setText("MISSION "+LevelManager.getCurrentLevel().getName());
				}
				else this.setText(LevelManager.currentMode.title.toUpperCase());
			}
			else this.setText("");


		}
		else if(dataKey.contains("goldRank")){
			// Longer keys are tested first so that "goldRankSP" is not taken by "goldRankS" and
			// "goldRankAP" is not taken by "goldRankA". They map to goldRanks indexes 0 to 3.
			// Without a current level, the label and all of its children are hidden.
			hide=false;
			if(LevelManager.getCurrentLevel()==null) hide=true;
			else if(dataKey.contains("goldRankSP")){
				this.setText(LevelManager.getCurrentLevel().goldRanks[0]+ " "+ SpriteFont.separator);
			}
			else if(dataKey.contains("goldRankS")){
				this.setText(LevelManager.getCurrentLevel().goldRanks[1]+ " "+ SpriteFont.separator);
			}
			else if(dataKey.contains("goldRankAP")){
				this.setText(LevelManager.getCurrentLevel().goldRanks[2]+ " "+ SpriteFont.separator);
			}
			else if(dataKey.contains("goldRankA")){
				this.setText(LevelManager.getCurrentLevel().goldRanks[3]+ " "+ SpriteFont.separator);
			}
			if(childrenList!=null){
				for(int i=0;i<childrenList.size();i++) ((GameEntity) childrenList.get(i)).hide=hide;
			}
		}
	}
	public boolean deallocating5 = false;
	/**
	 * The flag makes a nested call return at once during teardown.
	 */
	public void _deallocateClass() {
		if (deallocating5)
			return;
		deallocating5 = true;
		super._deallocateClass();
		deallocating5 = false;

	}

	/**
	 * Events 8000 and 8001 both re-run refresh at once.
	 */
	public void onGUIExternalEvent(int eventID) {
		super.onGUIExternalEvent(eventID);
		if (eventID == 8001) {
			refresh(dataKey);
		}
		else if (eventID == 8000) {
			refresh(dataKey);
		}
	}

	/**
	 * Refreshing on every update keeps the text in step with state even when no event arrives.
	 */
	public void update() {
		if (hideUpdateAndPaint) {
			return;
		}
		super.update();
		refresh(dataKey);
	}
}
