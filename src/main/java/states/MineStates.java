package states;

import app.core.PlatformService;

/** Animations of the land-mine skeleton (AnimationIds.landMinesAnim) that WaterMine plays, by name. */
public class MineStates {
    /**
     * Hashed when the class loads. Each name must equal the skeleton's animation name exactly, or
     * no animation matches.
     */
    public static final int typeOneIdle = PlatformService.hashString("typeOneIdle");
    public static final int typeOneActive = PlatformService.hashString("typeOneActive");
    public static final int defaultIdle = PlatformService.hashString("defaultIdle");
    public static final int defaultActive = PlatformService.hashString("defaultActive");
}
