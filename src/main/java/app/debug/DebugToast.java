/*
 * Spawns a level object showing a message whose last four characters become five digits from the
 * middle of the millisecond clock.
 */
package app.debug;

import app.core.PlatformService;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.LevelObjectLoader;

public class DebugToast {
    public static void show(int w, int h, String message){
        float centerX = DebugManager.toScreenX(GameManager.viewportWidth());
        float centerY = DebugManager.toScreenY(GameManager.viewportHeight());
        LevelObjectLoader levelLoader = new LevelObjectLoader();
        long now = PlatformService.currentTimeMillis();
        // A 13-digit clock value gives length/2 = 6, so characters 6 to 10 are taken; the message
        // needs at least four characters.
        String time = (now+"").substring( (now+"").length()/2, (now+"").length()/2+5 );
        message = message.substring(0,message.length()-4)+time;
        levelLoader.spawnGameObject(LevelManager.getInstance(),message ,centerX+w*h,centerY);
    }
}
