package london.secondscreen.red61.client;

/**
 * A simple type for when mapping a request to set tickets for a session.
 */
public class TicketsRequest {

    /**
     * The price band id.
     */
    public int priceBandId;

    /**
     * The concession id.
     */
    public int concessionId;

    /**
     * The quantity of tickets for this concessionId and price band id.
     */
    public int quantity;

    /**
     * The id of the performance to set tickets for.
     */
    public String performanceId;
}
