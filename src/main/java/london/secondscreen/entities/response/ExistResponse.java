/*
 * Response body with one flag telling whether something exists.
 */
package london.secondscreen.entities.response;

public class ExistResponse {

    public boolean exist;

}
