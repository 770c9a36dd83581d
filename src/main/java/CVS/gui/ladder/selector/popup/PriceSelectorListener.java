/*
 * PriceSelector reports showing, hiding, suspending, resuming and order placement through these.
 */
package CVS.gui.ladder.selector.popup;

public interface PriceSelectorListener
{
    void onShow(PriceSelectorContext context);
    void onHide(PriceSelectorContext context);
    void onSuspend();
    void onResume();
    void onPlaceOrder(PriceSelectorContext context);
}
