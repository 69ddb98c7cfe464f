package com.taltavik.newgameproject.data;

import app.core.PlatformService;

/**
 * Animations of the loot crate skeleton (Images/GUI/lootCrates), by name: for each rarity the
 * crate idles, plays its open animation once touched, then its opened animation.
 */
public class CrateAnimations {
    /**
     * Ids are hashes of the animation names. Each string must match the skeleton's animation name
     * exactly, case included.
     */
    public static final int commonIdle = PlatformService.hashString("commonIdle");
    public static final int commonOpen = PlatformService.hashString("commonOpen");
    public static final int commonOpened = PlatformService.hashString("commonOpened");
    public static final int rareIdle = PlatformService.hashString("rareIdle");
    public static final int rareOpen = PlatformService.hashString("rareOpen");
    public static final int rareOpened = PlatformService.hashString("rareOpened");
    /**
     * All nine ids are computed once, when the class loads.
     */
    public static final int legendaryIdle = PlatformService.hashString("legendaryIdle");
    public static final int legendaryOpen = PlatformService.hashString("legendaryOpen");
    public static final int legendaryOpened = PlatformService.hashString("legendaryOpened");
}
