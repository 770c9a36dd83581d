/*
 * Popup that asks the user whether to replace an existing type, offering only Yes and No. The
 * constructor builds a YesNoCancelPane, drops its Cancel control and lays out a bold question
 * above the buttons. Button commands reach onCommand through the popup's action listener, which
 * records the answer and requests closing. Callers read isConfirmed once the popup has closed.
 */
package CVS.strategy.config;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;

/**
 * Confirmation dialog with Yes and No
 */
class ConfirmDialog extends PopupContent {
  /**
   * False until Yes is chosen; No sets it back to false.
   */
  private boolean confirmed;

  private YesNoCancelPane buttons;

  public ConfirmDialog() {
    super();

    buttons = new YesNoCancelPane(10);
    // The pane reports clicks through the popup's own listener, so they arrive in onCommand;
    // dispose removes this same listener before disposing the pane.
    buttons.addListener(getActionListener());

    // Leaves only Yes and No, so those are the only answers onCommand records.
    buttons.removeControl("Cancel");
    
    // Yes is the preselected action.
    buttons.selectAction("Yes");

    buildLayout();
  }

  @Override
  public void dispose() {
    if (canClose())
      return;

    buttons.removeListener(getActionListener());
    buttons.dispose();
    
    super.dispose();
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  private void buildLayout() {
    try {
      Font labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      Font emphasisFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

      // Button width follows the label font: its line height plus 3, but not below 20, then plus
      // 10. A height of 14 gives 17, which is raised to 20, so each button is 30 wide; a height of
      // 19 gives 22, so each button is 32 wide.
      int fontHeight = Math.max(FallbackFont.getMetrics(labelFont).getHeight() + 3, 20);

      buttons.setButtonIcon("No", IconLoader.loadIcon("cancel"));
      buttons.setButtonWidth("Yes", fontHeight + 10);
      buttons.setButtonWidth("No", fontHeight + 10);

      ComponentPanel headPanel = new ComponentPanel();
      headPanel.setLayout(new BorderLayout(10, 10));

      AutoSizeLabel confirmLabel = new AutoSizeLabel(
          Messages.getMessage("OrderEntry", "Type already exists. Would you like to replace it?"));

      confirmLabel.setFont(emphasisFont);

      headPanel.add(confirmLabel, BorderLayout.CENTER);

      ComponentPanel bottomPanel = new ComponentPanel();
      bottomPanel.setLayout(new BorderLayout(10, 10));
      bottomPanel.add(buttons, BorderLayout.CENTER);

      setLayout(new BorderLayout(10, 10));
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      add(headPanel, BorderLayout.NORTH);
      add(bottomPanel, BorderLayout.SOUTH);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "Confirmation Dialog - build confirmation dialog");
    }
  }

  @Override
  protected void onCommand(String cmd) {

    // Both answers close the popup; every command, recognized or not, is then passed on to the
    // superclass.
    if (cmd == "Yes") {
      confirmed = true;
      requestClose();
    } else if (cmd == "No") {
      confirmed = false;
      requestClose();
    }

    super.onCommand(cmd);
  }

}
