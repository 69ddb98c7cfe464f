package app.options;

/**
 * One option a custom dialog offers (PlatformService.showCustomDialog); text is its label.
 */
public class DialogOption {
    /**
     * Shown as the option's button label.
     */
    public String text;

    /** Runs when the option's button is pressed (RewardPopup); the option's own action, none here. */
    public void invoke() {
    }
}
