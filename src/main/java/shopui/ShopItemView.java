package shopui;

/**
 * Shop item view statics, released between sessions; it holds none, so there is nothing to dispose.
 */
public class ShopItemView {
    /**
     * Has no effect, however often it is called.
     */
    public static void disposeStatics() {
    }
}
