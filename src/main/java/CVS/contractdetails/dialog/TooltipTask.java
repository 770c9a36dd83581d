/*
 * Carries the text, target component and position of one tooltip request and routes the
 * LargeOperation callbacks to its controller. prepare creates the window, doWork builds the rows
 * from the text, and complete shows the window beside the component.
 */
package CVS.contractdetails.dialog;

import CVS.util.LargeOperation;

import java.awt.Component;
import java.util.Objects;

class TooltipTask
extends LargeOperation {
    final String text;
    final Component component;
    final int x;
    final int y;
    final TooltipController controller;

    TooltipTask(TooltipController cVSContractDetailsTooltipController, boolean bl, String string2, Component component, int n, int n2) {
        super(bl);
        this.text = string2;
        this.component = component;
        this.x = n;
        this.y = n2;
        // A null controller fails here, at construction, rather than in a later callback.
        Objects.requireNonNull(cVSContractDetailsTooltipController);
        this.controller = cVSContractDetailsTooltipController;
    }

    @Override
    public void prepare() {
        this.controller.createTooltip();
    }

    @Override
    public void doWork() {
        this.controller.updateTooltip(this.text);
    }

    @Override
    public void complete() {
        this.controller.displayTooltip(this.component, this.x, this.y);
    }
}
