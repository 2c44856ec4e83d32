/*
 * Holds one URL string, set through the constructor or directly.
 */
package london.secondscreen.entities.response;

public class UrlResponse {

    public String url;

    public UrlResponse(String url) {
        this.url = url;
    }
}
