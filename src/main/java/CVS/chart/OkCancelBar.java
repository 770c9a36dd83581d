package CVS.chart;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.i18n.Messages;
import CVS.IconLoader;

import java.util.Objects;
import javax.swing.BoxLayout;

/**
 * Control pane used by the new point and figure dialog that exposes Ok/Cancel buttons
 * with the appropriate iconography.
 */
class OkCancelBar extends ControlPane
{
  final NewPFChartDialog dialog;

  OkCancelBar(NewPFChartDialog dialog)
  {
    super(BoxLayout.X_AXIS);
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
    
    // The command names "Ok" and "Cancel" match the strings handled in the dialog's onCommand.
    addLabeledIconButton("Ok",Messages.getMessage("General","Ok"),IconLoader.loadIcon("ok"));
    addLabeledIconButton("Cancel",Messages.getMessage("General","Cancel"),IconLoader.loadIcon("cancel"));

    // Ok gets the confirmation style, Cancel the regular one.
    setControlUI("Ok",StyledButtonUI.createConfirmation());
    setControlUI("Cancel",StyledButtonUI.createRegular());
    onAction();
  }
}
