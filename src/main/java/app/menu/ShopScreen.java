package app.menu;

import app.ui.ScreenBase;

import com.taltavik.newgameproject.shop.ShopController;

public class ShopScreen extends ScreenBase {
    /**
     * Forwards id, pools and owner unchanged to ScreenBase.
     */
    public ShopScreen(int id, String[] pools, ShopController owner) {
        super(id, pools, owner);
    }
}
