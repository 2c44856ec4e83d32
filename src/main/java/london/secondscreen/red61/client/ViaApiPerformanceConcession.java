/*
 * Holds one concession offered for a performance: its code and wording, a quantity rule, limit
 * counters and fee settings. Getters return fields as they are and setters replace them without
 * validation. It shares many fields with ViaApiPriceConcession, but it has a mode, a type and a
 * fixed value in place of that class's concession id and price text.
 */
package london.secondscreen.red61.client;

/**
 * A representation of the concession for a performance on the API server.
 */
public class ViaApiPerformanceConcession {
    
   private String code;
    private String description;
    private String title;
    private String schemeRef;
    /**
     * A plain int, so an unset required quantity reads as 0.
     */
    private int requiredQty;
    private int mode;
    /**
     * A double, unlike the string prices in ViaApiPriceConcession. It needs no parsing but carries
     * floating-point rounding.
     */
    private double fixedValue;
    private boolean limited;
    private int type;
    private String ticketOfferKey;
    /**
     * Nothing in this class ties limitValue and remainingLimitValue to the limited flag, or keeps
     * the remaining count at or below the limit. Callers must read the three together.
     */
    private int limitValue;
    private int remainingLimitValue;
    /**
     * The fee object is null until set, while the boolean exemption flags below default to false.
     */
    private ViaApiFeeDetails fee;
    private boolean feeExempt;
    private boolean eventAndPricebandFeeExempt;
    private boolean listOnly;

    // <editor-fold defaultstate="collapsed" desc="Getters and Setters">
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSchemeRef() {
        return schemeRef;
    }

    public void setSchemeRef(String schemeRef) {
        this.schemeRef = schemeRef;
    }

    public int getRequiredQty() {
        return requiredQty;
    }

    public void setRequiredQty(int requiredQty) {
        this.requiredQty = requiredQty;
    }

    public double getFixedValue() {
        return fixedValue;
    }

    public void setFixedValue(double fixedValue) {
        this.fixedValue = fixedValue;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isLimited() {
        return limited;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
