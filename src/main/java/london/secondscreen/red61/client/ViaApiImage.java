package london.secondscreen.red61.client;

/**
 * A representation of an image of an event on the API server.
 */
public class ViaApiImage {
    private String url;

    public String getUrl() {
        return url;
    }
}
