/*
 * Opens a legendary, rare or common crate from an argument of the form
 * "crateType|amount|currency". If the player already owns a crate of that type, it is shown
 * directly with false. Otherwise the cost is resolved: status 2 shows the crate with true, and
 * status 4 shows the insufficient-credits notice for the computed total. Any other crate type or
 * status does nothing. As a transition listener, only a granted reward has an effect.
 */
package app.action;

import app.gameobjects.PlayerProgress;
import app.gameobjects.Wallet;
import app.mission.TransitionListener;
import app.shop.InsufficientCredits;
import app.shop.ShopManager;
import app.store.ButtonEntity;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.shop.ShopScreen;

public class OpenCrateAction extends ViewAction implements TransitionListener {
    public boolean flag = false;
    public String crateType;
    public int amount;
    public int currencyType;

    public OpenCrateAction(String argument) {
        parseArgs(argument);
    }

    // crateType|amount|currency
    private void parseArgs(String args) {
        // Needs all three fields; the amount must parse as an int, and the currency name is turned
        // into a type by the wallet.
        String[] arguments = GeometryUtils.splitByRegex(args, "\\|");
        this.crateType = arguments[0];
        this.amount = Integer.parseInt(arguments[1]);
        this.currencyType = Wallet.getCurrencyType(arguments[2]);
    }

    @Override
    public void execute(LevelManager level, ButtonEntity source) {

        // The legendary and rare branches repeat the logic of openCommonCrate, using their own
        // crate counts and screens.
        if (crateType.equals("legendaryCrate")) {
            if (PlayerProgress.getLegendaryCrates() > 0) {
                ShopScreen.showLegendaryCrate(false);
            } else {
                int status = InsufficientCredits.resolveAmount(crateType, amount, currencyType);
                if (status == 2) {
                    ShopScreen.showLegendaryCrate(true);
                } else if (status == 4) {
                    InsufficientCredits.showInsufficient(currencyType, null, ShopManager.computeTotalValue(crateType, amount, currencyType));
                }
            }

        } else if (crateType.equals("rareCrate")) {
            if (PlayerProgress.getRareCrates() > 0) {
                ShopScreen.showRareCrate(false);
            } else {
                int status = InsufficientCredits.resolveAmount(crateType, amount, currencyType);
                if (status == 2) {
                    ShopScreen.showRareCrate(true);
                } else if (status == 4) {
                    InsufficientCredits.showInsufficient(currencyType, null, ShopManager.computeTotalValue(crateType, amount, currencyType));
                }
            }
        } else if (crateType.equals("commonCrate")) {
            openCommonCrate();
        }
    }

    public void openCommonCrate() {
        if (PlayerProgress.getCommonCrates() > 0) {
            ShopScreen.showCommonCrate(false);
        } else {
            int status = InsufficientCredits.resolveAmount(crateType, amount, currencyType);

            if (status == 2) {
                ShopScreen.showCommonCrate(true);
            } else if (status == 4) {
                InsufficientCredits.showInsufficient(currencyType, null, ShopManager.computeTotalValue(crateType, amount, currencyType));
            }
        }
    }

    @Override
    public void onNoInternet() {

    }

    @Override
    public void onNoVideo() {

    }

    @Override
    public void onRewardGranted() {
        // Grants exactly one common crate, whatever crateType or amount this action holds.
        PlayerProgress.addCommonCrates(1);
    }
}
