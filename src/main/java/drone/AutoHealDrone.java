/*
 * A drone with no bullet spawner that heals the player. While it runs, each time healTimer fires
 * and the player is below maxHP, it heals the player by healAmount and shows a " +2.0 HP" floating
 * text at healOffset. The timer is restarted in the constructor, and the follow, lifetime and exit
 * behaviour comes from Drone.
 */
package drone;

import app.menu.GameplayView;
import com.taltavik.gamemanager.CountdownTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.MapObjectData;
import soldabex.BoosterManager;

public class AutoHealDrone extends Drone{

    public CountdownTimer healTimer = new CountdownTimer(5);
    public float healAmount = 2;
    public Vector22 healOffset = new Vector22(0, -4);

    public AutoHealDrone(MapObjectData data) {
        super(363, data);

        healTimer.restart();
        activeTimer = new CountdownTimer(BoosterManager.getBoosterValue("autoHealDrone",25f));

        shootStartAnim = Drone.healShootEnter;
        shootLoopAnim = Drone.healShoot;
        shootExitAnim = Drone.healShootExit;

        animation.setAnimation(shootStartAnim, false, 1);
    }

    @Override
    public void update() {
        // tick() is evaluated first, so it is called on every update even when the player is
        // already at full HP.
        if(healTimer.tick() && GameplayView.gameWorld.getPlayer().currentHP < GameplayView.gameWorld.getPlayer().maxHP){
            LevelManager.getInstance().addFloatingText(" +"+healAmount+" HP", 1500, position, healOffset, 0, 255, 0, 1f);
            GameplayView.gameWorld.getPlayer().heal(healAmount);
        }
        super.update();
    }
}
