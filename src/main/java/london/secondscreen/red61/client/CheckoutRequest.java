package london.secondscreen.red61.client;

/**
 * A request to perform a checkout operation.
 */
public class CheckoutRequest {

    /**
     * Any delivery options.
     */
    public int deliveryOption;

    /**
     * The Red61 session id.
     */
    public String sessionId;
}
