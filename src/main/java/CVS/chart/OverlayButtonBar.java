/*
 * Horizontal button bar for the overlay dialog with "Ok" and "Cancel" buttons, each labelled from
 * the "General" messages and given an icon; Ok gets the confirmation style and Cancel the regular
 * one.
 */
package CVS.chart;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.util.Objects;
import javax.swing.BoxLayout;

class OverlayButtonBar extends ControlPane {

     final OverlayChartDialog owner;

    /**
     * Creates a new instance of OverlayButtonBar
     */
    OverlayButtonBar(OverlayChartDialog owner) {
        super(BoxLayout.X_AXIS);
        this.owner = Objects.requireNonNull(owner);
        addLabeledIconButton("Ok",
                Messages.getMessage("General", "Ok"),
                IconLoader.loadIcon("ok"));

        addLabeledIconButton("Cancel",
                Messages.getMessage("General", "Cancel"),
                IconLoader.loadIcon("cancel"));

        setControlUI("Ok", StyledButtonUI.createConfirmation());
        setControlUI("Cancel", StyledButtonUI.createRegular());

        onAction();
    }
}
