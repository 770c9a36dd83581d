/*
 * Hooks the popup's show and hide steps: each calls the base hook first, then reports an event in
 * the OE log category with the window title and the current time.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.PopupContent;
import CVS.util.DateTime;
import CVS.util.EventReporter;
import CVS.util.LogCategory;

/**
 * Popup content that logs when an order entry window is shown or hidden.
 */
public class OrderEntryWindow extends PopupContent {
    @Override
    protected void beforeShow() {
        super.beforeShow();
        // The timestamp is taken when the hook runs, just before the window appears.
        final String msg = "OE: " + getTitle() + " -> runJustBeforeShowingWindow -> shown at " + new DateTime();
        EventReporter.report("runJustBeforeShowingWindow", getClass(), msg, LogCategory.OE);
    }

    @Override
    protected void beforeHide() {
        super.beforeHide();
        final String msg = "OE: " + getTitle() + " -> runJustBeforeHidingWindow -> closed at " + new DateTime();
        EventReporter.report("runJustBeforeHidingWindow", getClass(), msg, LogCategory.OE);
    }
}
