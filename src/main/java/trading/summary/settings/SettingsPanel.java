/*
 * Hosts the trading summary settings dialog: a scrollable LookEditorPanel above a button bar with
 * Apply, Default for New, Apply to All and Cancel. It edits a copy of the settings it is given, so
 * the original changes only if whoever opened it reads isApplied and getSettings. Button presses
 * and the Enter and Escape keys both arrive at onCommand, and dispose detaches the listeners and
 * releases the copy.
 */
package trading.summary.settings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.trading.summary.TradingSummaryContentPane;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class SettingsPanel extends PopupContent {  
  private KeyHandler keyHandler;
  private boolean applied;
  private TradingSummarySettings settings;
  private FramePrefsPane buttonBar;
  private LookEditorPanel editor;

  public SettingsPanel(TradingSummarySettings settings) {
    // The copy must exist before createComponents, because the editor binds directly to its
    // properties.
    this.settings = settings.copy();
    createComponents();
    layoutComponents();
    // Attached to the editor and all its descendants, so Enter or Escape in any field acts as
    // Apply or Cancel.
    SwingUtils2.addKeyListenerRecursively(editor, keyHandler);
  }

  @Override
  public void dispose() {
    if (canClose())
      return;
    SwingUtils2.removeKeyListenerRecursively(editor, keyHandler);
    editor.dispose();
    if (settings != null) {
      // After dispose, getSettings returns null, so results must be read before the panel is
      // disposed.
      settings.release();
      settings = null;
    }
    if (buttonBar != null) {
      buttonBar.removeListener(getActionListener());
      buttonBar.dispose();
    }
    super.dispose();
  }

  public void createComponents() {
    buttonBar = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withApplyToAll().withCancel().build();
    buttonBar.addListener(getActionListener());
    buttonBar.updateFont(getFont());
    editor = new LookEditorPanel(settings);
    keyHandler = new KeyHandler(this);
  }

  public void layoutComponents() {
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JScrollPane pane = new JScrollPane(editor);
    setLayout(new BorderLayout(5, 30));
    add(pane, BorderLayout.CENTER);
    add(buttonBar, BorderLayout.SOUTH);
  }

  public TradingSummarySettings getSettings() {
    return settings;
  }
  
  public boolean isApplied() {
    return applied;
  }

  @Override
  protected void onCommand(String cmd) {
    switch (cmd) {
      case "Apply":
        // Apply only flags the result and closes; reading the edited settings is left to the code
        // that opened the popup.
        applied = true;
        requestClose();
        break;
      case "Apply to All":
        ConfirmationDialog info = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
        info.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
        // Only after the user confirms, each open pane whose frame type is "Trading Summary"
        // receives this panel's copy through setState.
        if (info.wasConfirmed())
          applyToOpenFrames(settings);
        break;
      case "Default for New":
        ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
        dialog.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
        if (dialog.wasConfirmed())
          settings.saveDefault();
        break;
      case "Cancel":
        // Cancel closes with applied false, so the edited copy is not taken up.
        applied = false;
        requestClose();
        break;
      default:
        super.onCommand(cmd);
        break;
    }
  }

  private void applyToOpenFrames(TradingSummarySettings settings) {
    CVSModulesFactory f = CVSModulesFactory.getInstance();
    for (AbstractContentPane cp : (Iterable<AbstractContentPane>)f.getWorkspaceInfo()) {
      if ("Trading Summary".equals(cp.getFrameType()))
        ((TradingSummaryContentPane)cp).setState(settings);
    }
  }

  @Override
  public Font getFont() {
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    if (font == null)
      return super.getFont();
    return font;
  }
}
