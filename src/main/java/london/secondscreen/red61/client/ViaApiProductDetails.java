/*
 * Holds one basket item, as returned in the list from IRed61Api.getBasketItems for a session id.
 * Each item ties a performance, a price band and a concession to a quantity, seat location, ticket
 * ids and price texts. The fields are protected rather than private, so subclasses and other
 * classes in this package can read and write them directly. The accessors themselves only store
 * and return values.
 */
package london.secondscreen.red61.client;

/**
 * A representation of details of a product, for example an event, performance, 
 * price band or concession on the API server.
 */
public class ViaApiProductDetails {
    
    /**
     * Unit price, final price, ticket total and tax are all strings, so each must be parsed before
     * arithmetic.
     */
    protected String unitprice;
    protected String finalprice;
    /**
     * The band and concession ids are ints that read as 0 when absent.
     */
    protected int pricebandid;
    protected String performanceid;
    protected String seatSummaryString;
    protected String area;
    protected String block;
    protected String row;
    /**
     * A separate id from pricebandid and concessionid. The class keeps no link among the three.
     */
    protected int pricebandConcessionid;
    /**
     * Nothing here recomputes quantity from ticketstotal or ticketids, so the three can disagree
     * if set separately.
     */
    protected int quantity;
    protected String ticketstotal;
    protected String ticketype;
    /**
     * All ticket ids sit in one string. This class does not split it into separate ids.
     */
    protected String ticketids;
    protected boolean reserved;
    protected String summaryLabel;
    protected String reservationLevel;
    protected int concessionid;
    protected String concessionCode;
    protected String pricebandTitle;
    protected String concessionTitle;
    protected String scope;
    /**
     * The field keeps the "is" prefix, while its accessors are isGiftAidable and setGiftAidable.
     */
    protected boolean isGiftAidable;
    /**
     * A double here, whereas ViaApiPriceConcession keeps donationValue as BigDecimal. Moving a
     * value between the two needs an explicit conversion and can lose exactness.
     */
    protected double donationValue;
    protected String tax;
    
    // <editor-fold defaultstate="collapsed" desc="Getters and setters">
    public String getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(String unitprice) {
        this.unitprice = unitprice;
    }

    public String getFinalprice() {
        return finalprice;
    }

    public void setFinalprice(String finalprice) {
        this.finalprice = finalprice;
    }

    public int getPricebandid() {
        return pricebandid;
    }

    public void setPricebandid(int pricebandid) {
        this.pricebandid = pricebandid;
    }

    public String getPerformanceid() {
        return performanceid;
    }

    public void setPerformanceid(String performanceid) {
        this.performanceid = performanceid;
    }

    public String getSeatSummaryString() {
        return seatSummaryString;
    }

    public void setSeatSummaryString(String seatSummaryString) {
        this.seatSummaryString = seatSummaryString;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public int getPricebandConcessionid() {
        return pricebandConcessionid;
    }

    public void setPricebandConcessionid(int pricebandConcessionid) {
        this.pricebandConcessionid = pricebandConcessionid;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getTicketstotal() {
        return ticketstotal;
    }

    public void setTicketstotal(String ticketstotal) {
        this.ticketstotal = ticketstotal;
    }

    public String getTicketype() {
        return ticketype;
    }

    public void setTicketype(String ticketype) {
        this.ticketype = ticketype;
    }

    public String getTicketids() {
        return ticketids;
    }

    public void setTicketids(String ticketids) {
        this.ticketids = ticketids;
    }

    public boolean isReserved() {
        return reserved;
    }

    /**
     * A plain boolean, so an item whose reserved flag is never set reads as false.
     */
    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public String getSummaryLabel() {
        return summaryLabel;
    }

    public void setSummaryLabel(String summaryLabel) {
        this.summaryLabel = summaryLabel;
    }

    public String getReservationLevel() {
        return reservationLevel;
    }

    public void setReservationLevel(String reservationLevel) {
        this.reservationLevel = reservationLevel;
    }

    public int getConcessionid() {
        return concessionid;
    }

    public void setConcessionid(int concessionid) {
        this.concessionid = concessionid;
    }

    public String getConcessionCode() {
        return concessionCode;
    }

    public void setConcessionCode(String concessionCode) {
        this.concessionCode = concessionCode;
    }

    public String getPricebandTitle() {
        return pricebandTitle;
    }

    public void setPricebandTitle(String pricebandTitle) {
        this.pricebandTitle = pricebandTitle;
    }

    public String getConcessionTitle() {
        return concessionTitle;
    }

    public void setConcessionTitle(String concessionTitle) {
        this.concessionTitle = concessionTitle;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public boolean isGiftAidable() {
        return isGiftAidable;
    }

    public void setGiftAidable(boolean giftAidable) {
        isGiftAidable = giftAidable;
    }

    public double getDonationValue() {
        return donationValue;
    }

    public void setDonationValue(double donationValue) {
        this.donationValue = donationValue;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }
    // </editor-fold>
}
