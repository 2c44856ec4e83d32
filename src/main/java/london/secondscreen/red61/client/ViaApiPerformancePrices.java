/*
 * Holds the result of IRed61Api.prices for one performance: the performance id, its list of price
 * bands, allocation details and the share of the performance remaining. All of these are stored
 * and returned unchanged.
 */
package london.secondscreen.red61.client;

import java.util.List;

/**
 * A representation of performance prices on the API server.
 */
public class ViaApiPerformancePrices {
    private String performanceid;
    private List<ViaApiPerformancePrice> prices;
    /**
     * The field keeps the "is" prefix, but its setter is setFromAllocation without it, so the
     * field name and the accessor names differ.
     */
    private boolean isFromAllocation;
    private String allocationDetails;
    /**
     * A nullable Integer. Check it for null before unboxing to int, which would otherwise throw
     * NullPointerException.
     */
    private Integer performancePercentageRemaining;

    // <editor-fold defaultstate="collapsed" desc="Getters and Setters">
    public String getPerformanceid() {
        return performanceid;
    }

    public void setPerformanceid(String performanceid) {
        this.performanceid = performanceid;
    }

    public List<ViaApiPerformancePrice> getPrices() {
        return prices;
    }

    public void setPrices(List<ViaApiPerformancePrice> prices) {
        this.prices = prices;
    }

    public boolean isFromAllocation() {
        return isFromAllocation;
    }

    public void setFromAllocation(boolean fromAllocation) {
        isFromAllocation = fromAllocation;
    }

    public String getAllocationDetails() {
        return allocationDetails;
    }

    public void setAllocationDetails(String allocationDetails) {
        this.allocationDetails = allocationDetails;
    }

    public Integer getPerformancePercentageRemaining() {
        return performancePercentageRemaining;
    }

    public void setPerformancePercentageRemaining(Integer performancePercentageRemaining) {
        this.performancePercentageRemaining = performancePercentageRemaining;
    }
    // </editor-fold>

}
