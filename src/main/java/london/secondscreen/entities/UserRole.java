/*
 * Three user roles: ordinary user, admin and sponsor, as enum constants.
 */
package london.secondscreen.entities;

public enum UserRole {

    ROLE_USER, ROLE_ADMIN, ROLE_SPONSOR

}
