/*
 * Login result holding the logged-in user and a token string.
 */
package london.secondscreen.entities.response;

import london.secondscreen.entities.User;

public class LoginResponse {

    public User user;

    public String token;

}
