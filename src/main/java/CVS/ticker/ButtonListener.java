/*
 * Turns the action names of the ticker preferences dialog's buttons into behavior: close with or
 * without marking the edits applied, save the edited settings as the default, push them onto every
 * open ticker pane, or open the theme chooser. "Default for New" and "Apply to All" first ask for
 * confirmation in a modal popup, and that popup is destroyed whether or not it was confirmed.
 */
package CVS.ticker;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.AbstractContentPane;

import java.util.Objects;

class ButtonListener implements StringActionListener {

  final PreferencesDialog dialog;

  ButtonListener(PreferencesDialog dialog) {
    Objects.requireNonNull(dialog);

    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(String actionName) {
    // Names are compared exactly, and a name that matches no branch does nothing.
    if (actionName.equals("Apply")) {
      dialog.applied = true;
      dialog.hide();
    } else if (actionName.equals("Default for New")) {
      ConfirmationDialog sureDialog = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
      sureDialog.showPopupTitled(dialog, Messages.getMessage("General", "Acknowledge"), true);
      if (sureDialog.wasConfirmed()) {
        // Saves a state snapshot of the dialog's working copy, so the current edits become the
        // default even if the dialog is then cancelled.
        TickerSettings2.save(new TickerSettings2(dialog.settings.saveState()));
      }
      sureDialog.destroy();
    } else if (actionName.equals("Apply to All")) {
      ConfirmationDialog sureDialog = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
      sureDialog.showPopupTitled(dialog, Messages.getMessage("General", "Acknowledge"), true);
      if (sureDialog.wasConfirmed())
        applyToAll();
      sureDialog.destroy();
    } else if (actionName.equals("Cancel")) {
      dialog.hide();
    } else if (actionName.equals("Themes")) {
      dialog.showThemes();
    }
  }

  private void applyToAll() {
    // Walks every pane in the workspace list and restyles only TickerPanel instances with the
    // dialog's edited settings, skipping all other pane types.
    ObjectListView list = CVSModulesFactory.getInstance().getWorkspaceInfo();
    for (int i = 0; i < list.size(); i++) {
      AbstractContentPane pane = (AbstractContentPane) list.get(i);
      if (pane instanceof TickerPanel) {
        ((TickerPanel) pane).applyStyle(dialog.settings);
      }
    }
  }
}
