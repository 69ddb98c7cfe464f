package iap;

/**
 * The game server's answer on whether a purchase is genuine.
 */
public class VerificationResponse {
}
