/*
 * Base panel for filter sections. It keeps the SelectionController given at construction and
 * requires subclasses to apply and clear their selection.
 */
package CVS.G.f.b.b.exchange;

import CVS.ComponentsV2.TransparentPanel;

abstract class ControlledPanel extends TransparentPanel {

    private final SelectionController controller;

    public ControlledPanel(SelectionController controller) {
        this.controller = controller;
    }

    public abstract void applySelection();

    public abstract void clearSelection();

    public SelectionController getController() {
        return controller;
    }
}
