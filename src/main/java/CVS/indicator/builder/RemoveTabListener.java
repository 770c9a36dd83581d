/*
 * Closes the editor tab under the mouse through the owner's closeEditorAt, using the event's x and
 * y to find the tab index; a mouse press takes the same path as a close click.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.tabs.CloseListener;
import CVS.ComponentsV2.tabs.MousePressHandler;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;

class RemoveTabListener implements CloseListener, MousePressHandler {

    final IndicatorBuilderPanel owner;

    RemoveTabListener(IndicatorBuilderPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClose(MouseEvent e) {
        try {
            int tabIndex = owner.editorTabs.tabIndexAt(e.getX(), e.getY());
            owner.closeEditorAt(tabIndex);
        } catch (Throwable x) {
            // Any failure in finding or closing the tab is reported with the "remove tab" context
            // rather than thrown back to the tab component.
            ErrorReporter.report(x, getClass(), "remove tab");
        }
    }

    /**
     * A double click on a tab closes it the same way.
     */
    @Override
    public void onMousePress(MouseEvent e) {
        onClose(e);
    }
}
