/*
 * Builds a horizontal row of Yes, No and Cancel text buttons, with captions looked up in the
 * General message group, and gives all three the same size based on the dialog's font metrics.
 */
package CVS.chart;

import CVS.ComponentsV2.ControlPane;
import CVS.i18n.Messages;

import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**
 * Control pane presenting Yes/No/Cancel buttons.
 */
class YesNoCancelBar extends ControlPane
{
  final OverlaySpreadChartDialog2 dialog;

  YesNoCancelBar(OverlaySpreadChartDialog2 dialog, String yesKey, String noKey, String cancelKey)
  {
    super(BoxLayout.X_AXIS);
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
    
    setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    addTextButton("Yes", Messages.getMessage("General",yesKey));
    addTextButton("No", Messages.getMessage("General",noKey));
    addTextButton("Cancel", Messages.getMessage("General",cancelKey));


    // The width is the widest caption plus 180 pixels and the height is the font height plus 10;
    // for example, captions of 20, 30 and 45 pixels give buttons 225 pixels wide.
    int width = Math.max(dialog.fontMetrics.stringWidth(Messages.getMessage("General",yesKey)),
        Math.max(dialog.fontMetrics.stringWidth(Messages.getMessage("General",noKey)),
          dialog.fontMetrics.stringWidth(Messages.getMessage("General",cancelKey))))+180;
    int height = dialog.fontMetrics.getHeight()+10;
    setControlSize("Yes", width, height);
    setControlSize("No", width, height);
    setControlSize("Cancel", width, height);
  }
}
