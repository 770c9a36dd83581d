package CVS.M.pages;

import CVS.LifecycleObject;
import CVS.Provisioning;

import java.awt.Toolkit;
import java.util.ArrayList;

/**
 * Holds lists of orders that can be copied to the user's system clipboard.
 *
 */
public class OrderClipboard extends LifecycleObject {

    // List of orders
    ArrayList orders;

    // List of selected orders
    ArrayList selected;

    /**
     * Creates an OrderClipboard object.
     *
     * @param orders   An ArrayList of orders.
     * @param selected An ArrayList of selected orders.
     */
    public OrderClipboard(ArrayList orders, ArrayList selected) {
        // The lists are kept as passed in, not copied. release clears the caller's lists too.
        this.orders = orders;
        this.selected = selected;
    }

    /**
     * Clears the lists and releases this object, unless it is already released.
     */
    @Override
    public void release() {
        // Guards against a second release, which would clear the lists and release the superclass
        // again.
        if (isReleased2()) {
            return;
        }

        orders.clear();
        selected.clear();

        super.release();
    }

    /**
     * Copies this OrderClipboard to the system clipboard.
     */
    public void copyToClipboard() {
        // Without this provisioning feature, copying is silently skipped.
        if (!Provisioning.getInstance().hasFeature(4611686018427387905L)) {
            return;
        }

        ClipboardContent clip = new ClipboardContent(this);
        // The content object is passed as both the data and the clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clip, clip);
    }
}
