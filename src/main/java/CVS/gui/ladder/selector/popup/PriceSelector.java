/*
 * Shows a price selector popup beside a ladder cell, hides it again, and turns a choice made in
 * the popup into an order request for its listener. show remembers the context, fills and
 * positions the popup and reports onShow; hide clears the context and reports onHide.
 * PriceSelectorCallbacks feeds popup events back: when the mouse enters the popup, hiding is
 * suspended, and when it leaves, hiding resumes and the popup hides at once. scheduleHide defers
 * hide through one reused HidePriceSelectorTask.
 */
package CVS.gui.ladder.selector.popup;

import CVS.LifecycleObject;
import CVS.order.Side;
import CVS.priceselector.PriceSelection;
import CVS.priceselector.PriceSelectorMode;
import CVS.priceselector.PriceSelectorPanel2;
import CVS.priceselector.SelectorStyle;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;

public class PriceSelector
        extends LifecycleObject
{
    private Component component;
    private PriceSelectorListener listener;
    private PriceSelectorPanel2 popup;
    private PriceSelectorCallbacks popupListener;
    private PriceSelectorContext currentContext;
    private HidePriceSelectorTask hideTask;
    /**
     * True while the mouse is over the popup; hide does nothing during that time.
     */
    private boolean suspended;

    public PriceSelector(Component component, PriceSelectorListener listener)
    {
        this.component = component;
        this.listener = listener;

        popup = new PriceSelectorPanel2();
        popupListener = new PriceSelectorCallbacks(this);

        popup.addListener(popupListener);
    }

    public void release()
    {
        if (isReleased2())
            return;

        popup.removeListener(popupListener);

        popup.release();

        listener = null;
        component = null;

        super.release();
    }

    public void show(PriceSelectorContext context)
    {
        try
        {
            if (context == null)
                return;

            Component component = this.component;

            if (component == null)
                return;

            if (!component.isShowing())
                return;

            // Contexts compare by their text, so a request with the same cell, account, contract,
            // side, price and size as the one already shown is ignored.
            if (currentContext != null && currentContext.equals(context))
                return;

            currentContext = context;

            SelectorStyle style = new SelectorStyle(context.getFont(), Color.WHITE, Color.BLACK);

            PriceSelection selection = new PriceSelection(PriceSelectorMode.PRICES_AND_BUY_AND_SELL,
                                                          context.getContract(), context.getPrice(),
                                                          context.getSize(), false);

            popup.show(style, selection);

            Point p = component.getLocationOnScreen();

            int x = p.x + context.getCell().x;
            int y = p.y + context.getCell().y;

            // A sell places the popup to the right of the cell, and any other side places it to
            // the left. Example: with screen x 100, cell x 50, cell width 80 and selector width
            // 120, x becomes 230 for SELL and 30 otherwise.
            if (context.getSide() == Side.SELL)
                x += context.getCell().width;
            else
                x -= popup.getSelectorWidth();


            // Shifts the popup up so the price row lines up with the cell top. With no bounds, or
            // a zero height, the popup is centred instead. Example: screen y 200, cell y 40 and
            // price row at 60 give y 180.
            Rectangle bounds = popup.getPriceBounds(context.getPrice());

            if (bounds != null)
            {
                if (bounds.height == 0)
                    y -= popup.getSelectorHeight()/2;
                else
                    y -= bounds.y;
            }
            else
                y -= popup.getSelectorHeight()/2;


            // Uses the screen under the mouse pointer when known; otherwise the popup is placed
            // relative to the component.
            GraphicsConfiguration conf = getPointerConfiguration();

            if (conf != null)
                popup.showOn(component, conf, x, y);
            else
                popup.showRelativeTo(component, x, y);

            PriceSelectorListener listener = this.listener;

            if (listener != null)
                listener.onShow(context);
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - show price selector");
        }
    }

    private GraphicsConfiguration getPointerConfiguration()
    {
        try
        {
            // Any failure is reported and yields null, which show treats as having no
            // configuration.
            return MouseInfo.getPointerInfo().getDevice().getDefaultConfiguration();
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "Obtaining Graphics Configuration at mouse location");
        }

        return null;
    }

    public void scheduleHide()
    {
        // One task is created on first use and reused for every scheduled hide.
        if (hideTask == null)
            hideTask = new HidePriceSelectorTask(this);

        SwingUtils.invokeLater(hideTask);
    }

    final void hide()
    {
        if (suspended)
            return;

        try
        {
            if (currentContext != null)
            {
                // The context is cleared before notifying, so a repeated hide finds nothing to do.
                PriceSelectorContext context = currentContext;
                currentContext = null;

                popup.hideSelector();

                PriceSelectorListener listener = this.listener;

                if (listener != null)
                    listener.onHide(context);
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - hide price selector");
        }
    }

    /**
     * Reports the shown context with the side and price picked in the popup; the popup stays open.
     */
    final void placeOrder(PriceSelection selection, Side side, double price)
    {
        try
        {
            PriceSelectorContext context = this.currentContext;

            if (context == null)
                return;

            context = context.withSideAndPrice(side, price);

            PriceSelectorListener listener = this.listener;

            if (listener != null)
                listener.onPlaceOrder(context);
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - price selector - place order");
        }
    }

    /**
     * Does not hide anything; it only blocks hide until resume is called.
     */
    final void suspend()
    {
        suspended = true;

        PriceSelectorListener listener = this.listener;

        if (listener != null)
            listener.onSuspend();
    }

    final void resume()
    {
        // The flag is cleared before the final hide so that call is not skipped, which closes the
        // popup once the mouse leaves it.
        suspended = false;

        PriceSelectorListener listener = this.listener;

        if (listener != null)
            listener.onResume();

        hide();
    }
}
