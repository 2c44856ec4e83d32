/*
 * Holds one price band of a performance, as listed inside ViaApiPerformancePrices. It carries the
 * price text, seat flags, fee settings and the concessions available in that band. Apart from
 * plain accessors, it defines equality by pricebandid alone, so two instances with the same band
 * id count as the same price whatever their other fields hold. As a result, HashSet, HashMap keys
 * and List.contains treat entries that share a band id as duplicates.
 */
package london.secondscreen.red61.client;

import java.util.List;

/**
 * A representation of a performance prices on the API server.
 */
public class ViaApiPerformancePrice {
    private int pricebandid;
    /**
     * The price is kept as text, so any arithmetic needs the caller to parse it first.
     */
    private String price;
    private String pricetype;
    private String description;
    private String priceBandReservationLevel;
    private boolean seats;
    /**
     * The list of concessions in this band. It is null until set and is returned by reference,
     * with no copy.
     */
    private List<ViaApiPriceConcession> concessions;
    private boolean hideFullPrice;    
    /**
     * Integer rather than int, so an absent value stays null. Unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer seatPercentageRemaining;
    private boolean eventFeeExempt;
    private ViaApiFeeDetails fee;
    private boolean handlingFeeExempt;
    
    // <editor-fold defaultstate="collapsed" desc="Getters and setters">
    public int getPricebandid() {
        return pricebandid;
    }

    public void setPricebandid(int pricebandid) {
        this.pricebandid = pricebandid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPricetype() {
        return pricetype;
    }

    public void setPricetype(String pricetype) {
        this.pricetype = pricetype;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriceBandReservationLevel() {
        return priceBandReservationLevel;
    }

    public void setPriceBandReservationLevel(String priceBandReservationLevel) {
        this.priceBandReservationLevel = priceBandReservationLevel;
    }

    public boolean isSeats() {
        return seats;
    }

    public void setSeats(boolean seats) {
        this.seats = seats;
    }

    public List<ViaApiPriceConcession> getConcessions() {
        return concessions;
    }

    public void setConcessions(List<ViaApiPriceConcession> concessions) {
        this.concessions = concessions;
    }

    public boolean isHideFullPrice() {
        return hideFullPrice;
    }

    public void setHideFullPrice(boolean hideFullPrice) {
        this.hideFullPrice = hideFullPrice;
    }

    public Integer getSeatPercentageRemaining() {
        return seatPercentageRemaining;
    }

    public void setSeatPercentageRemaining(Integer seatPercentageRemaining) {
        this.seatPercentageRemaining = seatPercentageRemaining;
    }

    public ViaApiFeeDetails getFee() {
        return fee;
    }

    public void setFee(ViaApiFeeDetails fee) {
        this.fee = fee;
    }

    public boolean isEventFeeExempt() {
        return eventFeeExempt;
    }

    public void setEventFeeExempt(boolean eventFeeExempt) {
        this.eventFeeExempt = eventFeeExempt;
    }

    public boolean isHandlingFeeExempt() {
        return handlingFeeExempt;
    }

    public void setHandlingFeeExempt(boolean handlingFeeExempt) {
        this.handlingFeeExempt = handlingFeeExempt;
    }
    
    /**
     * Example: two prices with pricebandid 7 but different price text are equal, while pricebandid
     * 7 and 8 are not. Because of the getClass test, a subclass instance never equals a plain
     * instance, even with the same band id.
     */
    @Override
     public boolean equals(Object obj) {
         if (this == obj) {
             return true;
         }
         if (obj == null) {
             return false;
         }
         if (getClass() != obj.getClass()) {
             return false;
         }
         final ViaApiPerformancePrice other = (ViaApiPerformancePrice) obj;
         if (other.pricebandid != this.pricebandid) {
             return false;
         }
         return true;
     }
    
    /**
     * Returns the band id itself, so equal objects always get equal hash codes, as the equals
     * contract requires. For example, a band id of 12 hashes to 12.
     */
    @Override
    public int hashCode() {
        return this.pricebandid;
    }
    // </editor-fold>
}
