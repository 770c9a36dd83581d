/*
 * Horizontal control pane of three text buttons whose command strings are Yes, No and Cancel. Each
 * caption is looked up in the General message bundle from the key the caller passes, so callers
 * choose the wording but not the commands.
 */
package CVS.chart;

import CVS.i18n.Messages;
import CVS.ComponentsV2.ControlPane;

import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

class ConfirmDialog extends ControlPane {
    final OverlaySpreadChartDialog dialog;

    ConfirmDialog(OverlaySpreadChartDialog dialog, String yesKey, String noKey, String cancelKey) {
        super(BoxLayout.X_AXIS);
         Objects.requireNonNull(dialog);
         this.dialog = dialog;
        // Ten-pixel empty margin on every side of the button row.
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.addTextButton("Yes", Messages.getMessage("General", yesKey));
        this.addTextButton("No", Messages.getMessage("General", noKey));
        this.addTextButton("Cancel", Messages.getMessage("General", cancelKey));
    }
}
