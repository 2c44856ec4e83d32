/*
 * Holds one concession within a ViaApiPerformancePrice band. It carries the code, title, price
 * text, numeric concession id, quantity rule, limit counters, gift aid and donation details, and
 * fee settings. Each setter overwrites its field without checks and each getter hands it back
 * unchanged.
 */
package london.secondscreen.red61.client;

import java.math.BigDecimal;

/**
 * A representation of a concession for a price on the API server.
 */
public class ViaApiPriceConcession {
    private String code;
    private String title;
    /**
     * The concession price is held as text, like the band price in ViaApiPerformancePrice, so it
     * must be parsed before use in any sum.
     */
    private String concPrice;
    /**
     * The numeric concession id. It is an int, the same type as TicketsRequest.concessionId, and
     * reads as 0 when never set.
     */
    private int concessionid;
    private int concessionRequiredQty;
    private String description;
    private boolean limited;
    private boolean promoCodeRequired;
    /**
     * The field keeps the "is" prefix, while its accessors are isGiftAidable and setGiftAidable.
     */
    private boolean isGiftAidable;
    /**
     * BigDecimal keeps the donation amount exact, but unlike the primitive fields it is null when
     * unset.
     */
    private BigDecimal donationValue;
    /**
     * Nothing here relates limitValue, remainingLimitValue and limited to one another, so callers
     * must check them together.
     */
    private int limitValue;
    private int remainingLimitValue;
    private String ticketOfferKey;
    private ViaApiFeeDetails fee;
    private boolean feeExempt;
    private boolean eventAndPricebandFeeExempt;
    private boolean listOnly;

    // <editor-fold defaultstate="collapsed" desc="Getters and setters">
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getConcPrice() {
        return concPrice;
    }

    public void setConcPrice(String concPrice) {
        this.concPrice = concPrice;
    }

    public int getConcessionid() {
        return concessionid;
    }

    public void setConcessionid(int concessionid) {
        this.concessionid = concessionid;
    }

    public int getConcessionRequiredQty() {
        return concessionRequiredQty;
    }

    public void setConcessionRequiredQty(int concessionRequiredQty) {
        this.concessionRequiredQty = concessionRequiredQty;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isLimited() {
        return limited;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public boolean isPromoCodeRequired() {
        return promoCodeRequired;
    }

    public void setPromoCodeRequired(boolean promoCodeRequired) {
        this.promoCodeRequired = promoCodeRequired;
    }

    public boolean isGiftAidable() {
        return isGiftAidable;
    }

    public void setGiftAidable(boolean giftAidable) {
        isGiftAidable = giftAidable;
    }

    public BigDecimal getDonationValue() {
        return donationValue;
    }

    public void setDonationValue(BigDecimal donationValue) {
        this.donationValue = donationValue;
    }

    public int getLimitValue() {
        return limitValue;
    }

    public void setLimitValue(int limitValue) {
        this.limitValue = limitValue;
    }

    public int getRemainingLimitValue() {
        return remainingLimitValue;
    }

    public void setRemainingLimitValue(int remainingLimitValue) {
        this.remainingLimitValue = remainingLimitValue;
    }

    public String getTicketOfferKey() {
        return ticketOfferKey;
    }

    public void setTicketOfferKey(String ticketOfferKey) {
        this.ticketOfferKey = ticketOfferKey;
    }

    public ViaApiFeeDetails getFee() {
        return fee;
    }

    public void setFee(ViaApiFeeDetails fee) {
        this.fee = fee;
    }

    public boolean isFeeExempt() {
        return feeExempt;
    }

    public void setFeeExempt(boolean feeExempt) {
        this.feeExempt = feeExempt;
    }

    public boolean isEventAndPricebandFeeExempt() {
        return eventAndPricebandFeeExempt;
    }

    public void setEventAndPricebandFeeExempt(boolean eventAndPricebandFeeExempt) {
        this.eventAndPricebandFeeExempt = eventAndPricebandFeeExempt;
    }

    public boolean isListOnly() {
        return listOnly;
    }

    public void setListOnly(boolean listOnly) {
        this.listOnly = listOnly;
    }
    // </editor-fold>
}
