package london.secondscreen.red61.client;

/**
 * A representation of a performance of an event on the API server. datetime is text in the form
 * "yyyy-MM-dd HH:mm:ss", GMT.
 */
public class ViaApiPerformance {
    private String id;
    private String eventid;
    private String title;
    private String datetime;

    // <editor-fold defaultstate="collapsed" desc="Getters">
    public String getId() {
        return id;
    }

    public String getEventid() {
        return eventid;
    }

    public String getTitle() {
        return title;
    }

    public String getDatetime() {
        return datetime;
    }
    // </editor-fold>
}
