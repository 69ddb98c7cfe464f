package app.options;

/**
 * One option a custom dialog offers (PlatformService.showCustomDialog); text is its label.
 */
public class DialogOption {
    public String text;
}
