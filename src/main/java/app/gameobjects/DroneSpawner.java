package app.gameobjects;

/**
 * Consumable drones, adrenaline and airstrikes given to the player (rewards, debug): each grant
 * adds to the item's count in the Inventory, from where the HUD uses them.
 */
public final class DroneSpawner {

    private DroneSpawner() {
    }

    public static int getCount(String itemId, PlayerCharacter player) {
        return Inventory.getCount(itemId, player);
    }

    /**
     * The reward flag and player are not read by any of these grants. Every grant goes to variant
     * 0 of one shared count.
     */
    public static void spawnAdrenaline(int count, boolean reward, PlayerCharacter player) {
        give("adrenaline", count);
    }

    public static void spawnAirstrike(int count, boolean reward, PlayerCharacter player) {
        give("airstrike", count);
    }

    public static void spawnChaserDrone(int count, boolean reward, PlayerCharacter player) {
        give("chaserDrone", count);
    }

    public static void spawnHeavyDrone(int count, boolean reward, PlayerCharacter player) {
        give("heavyDrone", count);
    }

    public static void spawnMachineGunDrone(int count, boolean reward, PlayerCharacter player) {
        give("machineGunDrone", count);
    }

    /** Equips the booster as the player's choice, as buying it during a run does. */
    public static void equip(String itemId, PlayerCharacter player) {
        // The player argument is not read. The choice is stored through PlayerProgress.
        PlayerProgress.setEquippedBooster(itemId, true);
    }

    private static void give(String itemId, int count) {
        // Adds one unit per call at variant index 0, so a count of 3 raises the stored count by 3.
        // A zero or negative count adds nothing.
        for (int i = 0; i < count; i++) Inventory.addItem(itemId, 0);
    }
}
