/*
 * Plain data holder for an ad action: action type, id and campaign.
 */
package london.secondscreen.entities;

public class AdAction {

    public String actionType;

    public long id;

    public long campaign;

}
