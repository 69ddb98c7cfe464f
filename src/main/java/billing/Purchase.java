package billing;

/**
 * A purchase the store reported; its token identifies it when it is consumed.
 */
public class Purchase {
    /**
     * Null until whoever builds the Purchase sets it.
     */
    public String token;
}
