/*
 * Wraps a PriceSelectorPanel window, the renderer state for the current selection and a list of
 * PriceSelectorListener2 listeners. The window itself is created by ShowTask through
 * invokeNowOrLater, so every other method relies on initWindow having run. show stores the
 * selection, swaps the renderer and repacks the window. The window's events come back through
 * SelectorWindowListener into the notify methods, which rebuild a PriceSelection around the
 * clicked level and pass it to each listener.
 */
package CVS.priceselector;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

public class PriceSelectorPanel2 extends LifecycleObject {
    /**
     * The selection last passed to show; the notify methods copy its data with the clicked level
     * and do nothing while it is null.
     */
    private PriceSelection selection;
    /**
     * Renderer built for the selection; it is released and replaced on each show and released
     * again on release.
     */
    private PadState renderer;
    private PriceSelectorPanel selectorWindow;
    private SelectorWindowListener windowListener;
    /**
     * Listeners in registration order; removal matches by identity, not by equals.
     */
    private ObjectList listeners = new ObjectList(1);

    /**
     * Window creation runs on the event thread: at once if already there, otherwise later.
     */
    public PriceSelectorPanel2() {
        SwingUtils.invokeNowOrLater(new ShowTask(this));
    }

    /**
     * Runs only through ShowTask; it registers the window listener that feeds the notify methods.
     */
    final void initWindow() {
        this.selectorWindow = new PriceSelectorPanel();
        this.windowListener = new SelectorWindowListener(this);
        this.selectorWindow.addListener(this.windowListener);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        // Listeners are cleared and the window listener is detached before the window is
        // destroyed, so teardown raises no more notifications.
        this.listeners.release();
        this.selectorWindow.removeListener(this.windowListener);
        this.selectorWindow.destroy();
        this.releaseRenderer(this.renderer);
        this.renderer = null;
        super.release();
    }

    /**
     * The old renderer is released before the new one is built, so only one is alive at a time;
     * repack sizes the window to the new content before the caller reads its size.
     */
    public void show(SelectorStyle style, PriceSelection newSelection) {
        try {
            this.selection = newSelection;
            if (this.renderer != null) {
                this.releaseRenderer(this.renderer);
                this.renderer = null;
            }

            this.renderer = this.createRenderer(newSelection);
            this.selectorWindow.update(style.getFont(), newSelection.getLevel(), this.renderer);
            this.selectorWindow.repack();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Price Selector - init");
        }
    }

    /**
     * A width of 0 means the window has not been laid out yet, so it is repacked and the preferred
     * width is used; the controller needs a real width before the first showing.
     */
    public int getSelectorWidth() {
        int width = this.selectorWindow.getWidth();
        if (width == 0) {
            this.selectorWindow.repack();
            width = this.selectorWindow.getPreferredSize().width;
        }

        return width;
    }

    /**
     * Same fallback as getSelectorWidth, for the height the controller uses to centre the popup.
     */
    public int getSelectorHeight() {
        int height = this.selectorWindow.getHeight();
        if (height == 0) {
            this.selectorWindow.repack();
            height = this.selectorWindow.getPreferredSize().height;
        }

        return height;
    }

    /**
     * Bounds of the row for this price inside the selector; the controller treats null or a zero
     * height as not found.
     */
    public Rectangle getPriceBounds(double price) {
        return this.selectorWindow.getPriceBounds(price);
    }

    public void showRelativeTo(Component component, int x, int y) {
        this.selectorWindow.showAtXY(component, x, y);
    }

    public void showOn(Component component, GraphicsConfiguration configuration, int x, int y) {
        this.selectorWindow.showAtBounds(component, configuration, x, y);
    }

    public boolean isSelectorShowing() {
        return this.selectorWindow.isShowing();
    }

    public void hideSelector() {
        this.selectorWindow.closeWindow();
    }

    public void addListener(PriceSelectorListener2 listener) {
        this.listeners.add(listener);
    }

    public void removeListener(PriceSelectorListener2 listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * A single try surrounds the loop, so an exception from one listener is reported and the
     * listeners after it are not called.
     */
    final void notifyMouseEntered() {
        try {
            for(int i = 0; i < this.listeners.size(); ++i) {
                ((PriceSelectorListener2)this.listeners.get(i)).onMouseEntered();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Price Selector - notify mouse entered");
        }

    }

    /**
     * Same single-try loop as notifyMouseEntered.
     */
    final void notifyMouseExited() {
        try {
            for(int i = 0; i < this.listeners.size(); ++i) {
                ((PriceSelectorListener2)this.listeners.get(i)).onMouseExited();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Price Selector - notify mouse exited");
        }

    }

    /**
     * The window reports only a level; withLevel combines it with the stored selection's data, so
     * listeners see the quote, format and steps along with the clicked level's price and quantity.
     */
    final void notifyPriceSelected(PriceLevel level, double price) {
        try {
            PriceSelection current = selection;
            if(current == null) {
                return;
            }
            PriceSelection sel = current.withLevel(level);

            for(int i = 0; i < this.listeners.size(); ++i) {
                ((PriceSelectorListener2)this.listeners.get(i)).onPriceSelected(sel, price);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Price Selector - notify price selected");
        }

    }

    /**
     * Rebuilds the selection the same way as notifyPriceSelected; the side comes from the window
     * and is passed on unchanged.
     */
    final void notifyPlaceOrder(PriceLevel level, Side side, double price) {
        try {
            PriceSelection current = selection;
            if(current == null) {
                return;
            }
            PriceSelection sel = current.withLevel(level);

            for(int i = 0; i < this.listeners.size(); ++i) {
                ((PriceSelectorListener2)this.listeners.get(i)).onPlaceOrder(sel, side, price);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Price Selector - notify place order");
        }

    }

    /**
     * Builds the renderer for a selection, or returns null when the selection is null.
     */
    private PadState createRenderer(PriceSelection sel) {
        PadState result = null;
        if(sel != null) {
            // A quote gives an QuoteLadderState; without one, a StepLadderState is built from
            // format, steps and price.
            if (sel.getQuote() != null) {
                result = new QuoteLadderState(sel.getQuote(), sel.getPrice());
            } else {
                result = new StepLadderState(sel.getFormatChar(), sel.getSteps(), sel.getPrice());
            }
        }

        return result;
    }

    /**
     * Only the two renderer types that createRenderer builds are released; null and any other type
     * are ignored.
     */
    private void releaseRenderer(PadState target) {
        if (target == null) {
            return;
        } else if (target instanceof QuoteLadderState) {
            QuoteLadderState panel = (QuoteLadderState)target;
            panel.release();
        } else if(target instanceof StepLadderState) {
            StepLadderState ladder = (StepLadderState)target;
            ladder.release();
        }

    }
}
