package london.secondscreen.red61.client;

/**
 * A wrapper for a Basket request response.
 */
public class CreateBasketResponse {

    /**
     * The id of the created session.
     */
    public String sessionId;
}
