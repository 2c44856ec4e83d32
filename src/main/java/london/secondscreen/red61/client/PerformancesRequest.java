package london.secondscreen.red61.client;

/**
 * A simple type for when mapping a request to return multiple performances.
 */
public class PerformancesRequest {
    /**
     * The event id to get performances for.
     */
    public String eventId;

    /**
     * Creates a new instance of this class.
     * @param eventId The event id to get performances for.
     */
    public PerformancesRequest(String eventId)
    {
        // The id is stored as given; null or empty values are not checked here.
        this.eventId = eventId;
    }
}
