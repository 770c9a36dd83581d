package CVS.indicator.builder;

import CVS.ComponentsV2.tabs.CloseListener;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;

class RemoveTabListener implements CloseListener {

    final IndicatorBuilderPanel owner;

    RemoveTabListener(IndicatorBuilderPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClose(MouseEvent e) {
        try {
            // Closes the tab under the click point. Any failure is reported and swallowed, so the
            // close event never propagates an exception.
            int tabIndex = owner.editorTabs.tabAt(e.getX(), e.getY());
            owner.closeEditorAt(tabIndex);
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "remove tab");
        }
    }
}
