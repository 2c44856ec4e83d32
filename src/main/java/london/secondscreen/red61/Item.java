/*
 * Pairs one event with one performance as a basket list row, built by BasketActivity and used to
 * open that performance.
 */
package london.secondscreen.red61;

import london.secondscreen.red61.client.ViaApiEvent;
import london.secondscreen.red61.client.ViaApiPerformance;

public class Item {
    public ViaApiEvent event;
    public ViaApiPerformance performance;

    public Item(ViaApiEvent event, ViaApiPerformance performance) {
        this.event = event;
        this.performance = performance;
    }
}
