package london.secondscreen.red61.client;

/**
 * A response for a checkout, detailing a URL to redirect to.
 */
public class CheckoutResponse {

    /**
     * The URL to the payment page.
     */
    public String paymentUrl;
}
