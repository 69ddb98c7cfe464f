package app.gameobjects;

import app.core.GamePrefs;
import app.shop.PackManager;
import app.shop.Vec3;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameConfigManager;
import com.taltavik.newgameproject.GameProgress;

/**
 * Wallet manages player currency in the game:
 * gold (type 0, stored as "PC") and cash (type 1, stored as "RC"),
 * their spending totals, and balance checks.
 */
public class Wallet
{
    public boolean active = false;

    /**
     * Static and shared across instances; the active field does not affect them.
     */
    public static float goldSpent; // Total gold spent, stored as SPEND_PC
    public static float cashSpent;  // Total cash spent, stored as SPEND_RC
    public static float gold; // Currently held gold amount
    public static float cash;  // Currently held cash amount

    public static void load(){

    }

    /**
     * Resets both gold and cash to 0.
     */
    public static void resetBalances(){
        gold = 0;
        cash = 0;
    }

    /**
     * Adds a specified amount of currency to the wallet based on type.
     * Gold is converted to cash when the single-currency config is enabled.
     *
     * @param amount        Amount to add
     * @param currencyType  Type of currency (0 = gold, 1 = cash)
     */
    public static void addCurrency(float amount, int currencyType)
    {
        switch (currencyType)
        {
            case 0:
                // In single-currency mode, gold is converted through Vec3.scale and truncated to
                // whole cash before being added.
                if (GameConfigManager.useSingleCurrency)
                {
                    int inrAmount = (int) Vec3.scale(amount);
                    cash += inrAmount;
                    GamePrefs.putString("RC", cash + "");
                } else
                {
                    // Gold is truncated to a whole number; cash (case 1) is added unrounded.
                    gold += (int) (amount);
                    GamePrefs.putString("PC", gold + "");
                }
                break;
            case 1:
                cash += amount;
                GamePrefs.putString("RC", cash + "");
                break;
            default:
                break;
        }
    }


    /**
     * Checks if the user can afford the given amount.
     * Converts gold to cash when the single-currency config is enabled.
     *
     * @param amount        Amount to check
     * @param currencyType  Currency type
     * @return true if the user has enough balance
     */
    public static boolean canAfford(float amount, int currencyType)
    {
        // Convert gold to cash if needed
        if (GameConfigManager.useSingleCurrency && currencyType == 0)
        {
            // The conversion here is not truncated, while spendCurrency() truncates, so the
            // checked and spent amounts can differ by a fraction.
            amount = Vec3.scale(amount);
            currencyType = 1;
        }

        // Type 2 is treated as cash in single-currency mode
        if (GameConfigManager.useSingleCurrency && currencyType == 2)
        {
            currencyType = 1;
        }

        // Negative values are not allowed
        if (amount < 0)
        {
            // Negative amounts fail, but zero always passes.
            return false;
        }

        // Compare based on balance
        switch (currencyType)
        {
            case 0:
                return amount <= gold;
            case 1:
                return amount <= cash;
            case 2:
                // Type 2 has no balance and is always affordable outside single-currency mode.
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the current balance based on currency type.
     *
     * @param type  Currency type (0 = gold, otherwise cash)
     * @return      Corresponding balance
     */
    public static float getBalance(int type)
    {
        // Any type other than 0, including 2, reports the cash balance.
        return type == 0 ? gold : cash;
    }

    /**
     * Returns a string symbol for the given currency type.
     *
     * @param t Currency type
     * @return Symbol string (e.g., "~" for cash)
     */
    public static String getCurrencySymbol(int t)
    {
        if (t == 1) return "~";
        if (t == 2) return "USD";
        if (t == 0) return "|";
        return null;
    }

    /**
     * Converts a currency string to integer type.
     *
     * @param t Currency string
     * @return Corresponding integer type (RC = 1, PC = 0, otherwise 2)
     */
    public static int getCurrencyType(String t){
        // Any string other than RC or PC maps to 2, and a null string throws.
        if(t.equalsIgnoreCase("RC")) return 1;
        else if(t.equalsIgnoreCase("PC")) return 0;
        return 2;
    }

    /**
     * Loads balance values and spending totals from persistent storage
     * when PlayerProgress.needsSetup is set; otherwise clears the balances.
     */
    public static void loadBalances(){
        if(PlayerProgress.needsSetup){
            // Values are stored as float strings; a corrupt value makes parseFloat throw
            // NumberFormatException.
            gold = Float.parseFloat(GamePrefs.getString("PC", "0"));
            cash = Float.parseFloat(GamePrefs.getString("RC", "0"));
            goldSpent = Float.parseFloat(GamePrefs.getString("SPEND_PC", "0"));
            cashSpent = Float.parseFloat(GamePrefs.getString("SPEND_RC", "0"));
        }else {
            // Only the balances are cleared; the spending totals keep their previous values.
            clearBalances();
        }
    }

    /**
     * Spends a specified amount from the wallet.
     * Handles currency conversion and tracks spending for progression/rewards.
     *
     * @param amount        Amount to spend
     * @param currencyType  Type of currency
     */
    public static void spendCurrency(int amount, int currencyType)
    {
        // Convert gold to cash if needed
        if (GameConfigManager.useSingleCurrency && currencyType == 0)
        {
            // Converted gold is truncated to int before spending.
            amount = (int) Vec3.scale(amount);
            currencyType = 1;
        }

        // Type 2 is treated as cash in single-currency mode
        if (GameConfigManager.useSingleCurrency && currencyType == 2)
        {
            currencyType = 1;
        }

        // Handle spending based on currency
        if (currencyType == 0)
        {
            // No balance check is made; callers must call canAfford() first, or the balance goes
            // negative.
            gold -= amount;
            GamePrefs.putString("SPEND_PC", "" + (goldSpent += amount));
            GamePrefs.putString("PC", gold + "");
            // Once the total reaches 80, the event pack is triggered on every later gold spend,
            // because the total never resets here.
            if (goldSpent >= 80f)
            {
                PackManager.triggerEventPack("EVENT_GOLD_SUPPLY");
            }
        } else if (currencyType == 1)
        {
            cash -= amount;
            GamePrefs.putString("SPEND_RC", "" + (cashSpent += amount));
            // Cash spent counts toward the score only on platform type 500.
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.platformType == 500) {
                GameProgress.addScore(amount);
            }
            // Once the cash total reaches 20000, the pack is triggered on each later spend.
            if (cashSpent >= 20000f)
            {
                PackManager.triggerEventPack("EVENT_CASH_SUPPLY");
            }
            GamePrefs.putString("RC", cash + "");
        }
    }

    /**
     * Clears (resets) gold and cash balances to 0.
     * Same effect as resetBalances().
     */
    public static void clearBalances()
    {
        gold = 0;
        cash = 0;
    }

}
