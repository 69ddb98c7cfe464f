/*
 * Shows or hides a map container according to the ad state string taken from its "data" attribute.
 * Each update hides it while ads are disabled. Otherwise a state containing "adDownloaded" shows
 * it only while a video is available, and one containing "adDownloading" shows it only while none
 * is. Any other state leaves visibility unchanged.
 */
package com.taltavik.gamemanager;

import app.entities.ContainerEntity;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.MapObjectData;

public class AdStatusWidget extends ContainerEntity {
    public String adState;
    public boolean releasing = false;
    public AdStatusWidget(MapObjectData objectData) {
        super(objectData);
        adState = (String) objectData.attributes.get("data");
    }


    @Override
    public void update() {
        super.update();
        if(GameConfigManager.adsDisabled){
            hide = true;
            setVisible(!hide);
            return;
        }
        if (adState.contains("adDownloaded")) {
            if (GameConfigManager.isVideoAvailable()) hide = false;
            else hide = true;
            setVisible(!hide);
        } else if (adState.contains("adDownloading")) {
            if (!GameConfigManager.isVideoAvailable()) hide = false;
            else hide = true;
            setVisible(!hide);
        }
    }

    @Override
    public void _deallocateClass() {
        // A call made while deallocation is already running returns at once; the flag is cleared
        // afterwards, so a later call deallocates again.
        if (releasing) return;
        releasing = true;
        super._deallocateClass();
        releasing = false;
    }
}
