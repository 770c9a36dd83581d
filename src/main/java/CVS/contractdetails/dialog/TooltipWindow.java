/*
 * A popup that holds the tooltip's row panel for a TooltipController. setContent replaces whatever
 * was shown with the new panel, placed in the center of a BorderLayout, and then calls onAction.
 * getSize returns the preferred size rather than the current one.
 */
package CVS.contractdetails.dialog;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Objects;

class TooltipWindow
extends PopupContent {
    private ComponentPanel content;
    final TooltipController controller;

    public TooltipWindow(TooltipController detailsTooltipController) {
        Objects.requireNonNull(detailsTooltipController);
        this.controller = detailsTooltipController;
    }

    @Override
    public void release() {
        if (this.canClose()) {
            return;
        }
        super.release();
    }

    public void setContent(ComponentPanel component) {
        this.content = component;
        try {
            // removeAll comes first so repeated calls replace the panel instead of stacking
            // panels. The stored panel is what getContent returns for hideTooltip to dispose.
            this.removeAll();
            this.setLayout(new BorderLayout());
            this.add(this.content, "Center");
            this.onAction();
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "ContractDetails - set tooltip content");
        }
    }

    public ComponentPanel getContent() {
        return this.content;
    }

    @Override
    public Dimension getSize() {
        return this.getPreferredSize();
    }
}
