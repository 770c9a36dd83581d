/*
 * Builds a horizontal control pane with Ok and Cancel buttons keyed by those command strings. The
 * labels come from the General message group and each button gets a loaded icon. Ok gets the
 * confirmation style and Cancel the regular style.
 */
package CVS.chart;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.util.Objects;
import javax.swing.BoxLayout;

class OkCancelButtonPanel extends ControlPane {
    OkCancelButtonPanel(final NewOverlayChartDialog owner) {
        super(BoxLayout.X_AXIS);
        Objects.requireNonNull(owner);
        this.owner = owner;

        addLabeledIconButton(
            "Ok", Messages.getMessage("General", "Ok"), IconLoader.loadIcon("ok")
        );

        addLabeledIconButton(
            "Cancel", Messages.getMessage("General", "Cancel"), IconLoader.loadIcon("cancel")
        );

        setControlUI("Ok", StyledButtonUI.createConfirmation());
        setControlUI("Cancel", StyledButtonUI.createRegular());
        onAction();
    }

    final NewOverlayChartDialog owner;
}
