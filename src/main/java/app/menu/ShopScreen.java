/*
 * Passes id, pools and the shop-package ShopScreen owner straight to ScreenBase.
 */
package app.menu;

import app.ui.ScreenBase;


public class ShopScreen extends ScreenBase {
    public ShopScreen(int id, String[] pools, com.taltavik.newgameproject.shop.ShopScreen owner) {
        super(id, pools, owner);
    }
}
