/*
 * Builds a horizontal pane with an "Ok" icon button styled as the confirmation and a "Cancel"
 * button styled as regular; the owner is only null-checked and kept.
 */
package CVS.chart;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.IconLoader;
import CVS.i18n.Messages;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;
import javax.swing.BoxLayout;

class OkCancelButtons extends ControlPane {
    final NewChartDialog owner;

    OkCancelButtons(final NewChartDialog owner) {
        super(BoxLayout.X_AXIS);
        Objects.requireNonNull(owner);
        this.owner  = owner;
        // The ids must stay "Ok" and "Cancel": they are the command strings the dialogs' onCommand
        // compares against.
        addLabeledIconButton("Ok", Messages.getMessage("General", "Ok"), IconLoader.loadIcon("ok"));
        addLabeledIconButton("Cancel", Messages.getMessage("General", "Cancel"), IconLoader.loadIcon("cancel"));
        setControlUI("Ok", StyledButtonUI.createConfirmation());
        setControlUI("Cancel", StyledButtonUI.createRegular());
        onAction();
    }

    /** Hands the commands of both buttons ("Ok", "Cancel") to the given listener. */
    void addKeyHandler(StringActionListener handler) {
        addListener(handler);
    }

    void removeKeyHandler(StringActionListener handler) {
        removeListener(handler);
    }
}
