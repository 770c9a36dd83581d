/*
 * Callback that receives the RFQ matched by an armed placement monitor.
 */
package CVS.quotes;

public abstract interface PlacementListener {
    public abstract void onPlacement(Rfq paramRfq);
}
