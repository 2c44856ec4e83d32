/*
 * Holds one event as returned by IRed61Api, which gives a list of these from events() and a single
 * one from event(id). It only stores values: each getter returns its field unchanged and each
 * setter overwrites it without checks, so any value, null included, passes straight through.
 * Scalar details are kept as strings and ints. Images and five groups of linked items are kept as
 * lists of ViaApiImage and ViaApiListElement.
 */
package london.secondscreen.red61.client;

import java.util.List;

public class ViaApiEvent {
    
    /**
     * The only identifier held as an int. It defaults to 0 when never set, so a 0 cannot be told
     * apart from a missing value.
     */
    private int serverid;
    /**
     * Unlike serverid, the event id is a string, the same type that IRed61Api.event and
     * PerformancesRequest take for an event id.
     */
    private String id;  
    private String title;  
    private String type;  
    private String subtype;  
    private String status;  
    private String description;  
    private String promoter;  
    private String company; 
    private String promoterid;  
    private String companyid; 
    private String venue;  
    /**
     * The venue position is one string. Nothing in this class splits or checks it, so callers must
     * parse it themselves.
     */
    private String venueLatLng;  
    private String subvenue;  
    private String venueid;  
    private String subvenueid; 
    private String eventcode; 
    /**
     * The typeid and subtypeid ints sit beside the string type and subtype fields. Nothing keeps
     * the two forms in step, and unset ids read as 0.
     */
    private int typeid;  
    private int subtypeid; 
    private String eventWarnings; 
    /**
     * Every list field starts as null and stays null until its setter runs, so callers should
     * check for null before iterating.
     */
    private List<ViaApiImage> images;
    private List<ViaApiListElement> relatedEvents;
    private List<ViaApiListElement> suggestedEvents;
    private List<ViaApiListElement> relatedMerchandise;
    private List<ViaApiListElement> linkedDonationFunds;
    private List<ViaApiListElement> eventTags;

    // <editor-fold defaultstate="collapsed" desc="Getters and setters">
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getVenueLatLng() {
        return venueLatLng;
    }

    public void setVenueLatLng(String venueLatLng) {
        this.venueLatLng = venueLatLng;
    }

    public String getSubvenue() {
        return subvenue;
    }

    public void setSubvenue(String subvenue) {
        this.subvenue = subvenue;
    }

    public String getPromoter() {
        return promoter;
    }

    public void setPromoter(String promoter) {
        this.promoter = promoter;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getVenueid() {
        return venueid;
    }

    public void setVenueid(String venueid) {
        this.venueid = venueid;
    }

    public String getSubvenueid() {
        return subvenueid;
    }

    public void setSubvenueid(String subvenueid) {
        this.subvenueid = subvenueid;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getPromoterid() {
        return promoterid;
    }

    public void setPromoterid(String promoterid) {
        this.promoterid = promoterid;
    }

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getSubtypeid() {
        return subtypeid;
    }

    public void setSubtypeid(int subtypeid) {
        this.subtypeid = subtypeid;
    }

    public String getEventcode() {
        return eventcode;
    }

    public void setEventcode(String eventcode) {
        this.eventcode = eventcode;
    }

    public String getEventWarnings() {
        return eventWarnings;
    }

    public void setEventWarnings(String eventWarnings) {
        this.eventWarnings = eventWarnings;
    }
    
     /**
      * Returns the stored list itself, not a copy, so adding to or removing from it changes this
      * event. The other list getters behave the same way.
      */
     public List<ViaApiImage> getImages() {
        return images;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setImages(List<ViaApiImage> images) {
        this.images = images;
    }

    public List<ViaApiListElement> getRelatedEvents() {
        return relatedEvents;
    }

    public void setRelatedEvents(List<ViaApiListElement> relatedEvents) {
        this.relatedEvents = relatedEvents;
    }

    public List<ViaApiListElement> getSuggestedEvents() {
        return suggestedEvents;
    }

    public void setSuggestedEvents(List<ViaApiListElement> suggestedEvents) {
        this.suggestedEvents = suggestedEvents;
    }

    public List<ViaApiListElement> getRelatedMerchandise() {
        return relatedMerchandise;
    }

    public void setRelatedMerchandise(List<ViaApiListElement> relatedMerchandise) {
        this.relatedMerchandise = relatedMerchandise;
    }

    public List<ViaApiListElement> getLinkedDonationFunds() {
        return linkedDonationFunds;
    }

    public void setLinkedDonationFunds(List<ViaApiListElement> linkedDonationFunds) {
        this.linkedDonationFunds = linkedDonationFunds;
    }

    public List<ViaApiListElement> getEventTags() {
        return eventTags;
    }

    /**
     * Like the other list setters, this accepts null, which puts the field back to its unset
     * state.
     */
    public void setEventTags(List<ViaApiListElement> eventTags) {
        this.eventTags = eventTags;
    }
    // </editor-fold>

}
