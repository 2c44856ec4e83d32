package london.secondscreen.red61.client;

/**
 * A representation of a reference to another item, for example a related event, on the API server.
 */
public class ViaApiListElement {
    private String id;

    public String getId() {
        return id;
    }
}
