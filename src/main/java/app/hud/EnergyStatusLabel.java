/*
 * Switches a status text and two named panels between a recharging state and a full state. After
 * all level objects exist, onCreatedAllObjects looks up both ContainerEntity panels by name in
 * LevelManager.namedEntities. Each update then calls deactivate, which sets panel visibility and
 * returns the matching string as the text. Teardown deallocates both panels.
 */
package app.hud;

import app.entities.ContainerEntity;
import app.entities.TextEntity;
import app.gameobjects.PlayerProgress;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.gamemanager.LevelManager;

public class EnergyStatusLabel extends TextEntity {
	public final String rechargingText = "RECHARGING...";
	public final String energyFullText = "ENERGY FULL";

	public ContainerEntity rechargingPanel;
	public ContainerEntity energyFullPanel;

	public EnergyStatusLabel(MapObjectData spawnData) {
		super(spawnData);
	}

	/**
	 * A value of getDifficulty below getMaxEnergy shows the recharging panel, and equal or higher
	 * shows the full panel. Both panels must already be set by onCreatedAllObjects.
	 */
	public String deactivate() {
		if (PlayerProgress.getDifficulty() < PlayerProgress.getMaxEnergy()){
			energyFullPanel.setVisible(false);
			rechargingPanel.setVisible(true);
			return rechargingText;
		}else{
			energyFullPanel.setVisible(true);
			rechargingPanel.setVisible(false);
			return energyFullText;
		}
	}
	public boolean deallocating=false;
	/**
	 * The flag makes a nested call return at once while the panels are being torn down.
	 */
	public void _deallocateClass() {
		if(deallocating)return;
		deallocating=true;
		if(rechargingPanel!=null){
			rechargingPanel._deallocateClass();
		}
		rechargingPanel=null;
		if(energyFullPanel!=null){
			energyFullPanel._deallocateClass();
		}
		energyFullPanel=null;
		super._deallocateClass();
		deallocating=false;
	}


	public void onCreatedAllObjects(){
		super.onCreatedAllObjects();

		if(LevelManager.namedEntities.getOrDefault("upperPanel_recharging",null)!=null) rechargingPanel = (ContainerEntity) LevelManager.namedEntities.get("upperPanel_recharging");
		if(LevelManager.namedEntities.getOrDefault("upperPanel_energyFull",null)!=null) energyFullPanel = (ContainerEntity) LevelManager.namedEntities.get("upperPanel_energyFull");
	}

	public void update() {
		if (hideUpdateAndPaint) {
			return;
		}
        text=deactivate();
	}
}
