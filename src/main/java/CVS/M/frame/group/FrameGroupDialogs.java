/*
 * Static entry points that each build one popup, show it on top of the frame's component, read its
 * result and dispose it before returning. Each result is read after showPopupOnTop returns and
 * before dispose. When no choice is possible, the group-picking methods show a warning popup
 * instead and return null.
 */
package CVS.M.frame.group;

import CVS.collections.ObjectListView;
import CVS.workspace.WorkspaceFrame;
import CVS.M.linked.ColorPalette;
import CVS.M.linked.LinkedGroup;

public class FrameGroupDialogs {

  public static LinkedGroup selectGroupForSlave(WorkspaceFrame frame, ObjectListView groups) {
    // A null or empty list shows NoGroupSlaveDialog and returns null without building the picker,
    // because GroupSelector needs at least one entry.
    if ((groups == null) || (groups.size() == 0)) {
      NoGroupSlaveDialog dialog = new NoGroupSlaveDialog(frame);
      dialog.showPopupOnTop(frame.getComponent(), true);
      dialog.dispose();

      return null;
    }

    LinkedGroup group = null;

    AddSlaveDialog dialog = new AddSlaveDialog(frame, groups);
    dialog.showPopupOnTop(frame.getComponent(), true);

    // The group is taken only on confirmation; a refusal returns null, the same as having no
    // groups.
    if (dialog.isConfirmed()) {
      group = dialog.getSelectedGroup();
    }

    dialog.dispose();

    return group;
  }

  public static void showNoMasterAvailable(WorkspaceFrame frame) {
    NoMasterAvailableDialog dialog = new NoMasterAvailableDialog();
    dialog.showPopupOnTop(frame.getComponent(), true);
    dialog.dispose();
  }

  public static boolean confirmGroupChange(WorkspaceFrame frame, LinkedGroup group) {
    boolean doChange = false;

    RemoveSlaveConfirm confirm = new RemoveSlaveConfirm(frame, group);
    confirm.showPopupOnTop(frame.getComponent(), true);

    if (confirm.isConfirmed()) {
      doChange = true;
    }

    confirm.dispose();

    return doChange;
  }

  /**
   * Returns the picked colour, or null when the palette offers none or the user declines.
   */
  public static ColorSource selectGroupForMaster(WorkspaceFrame frame, ObjectListView groups) {
    // The offered colours come from the palette given the existing groups; only this filtered list
    // reaches the picker.
    ObjectListView colors = ColorPalette.getInstance().pickColors(7, groups);

    ColorSource color = null;

    // An empty palette result shows NoGroupMasterDialog, so AddMasterDialog is only ever built
    // over a non-empty list.
    if (colors.size() == 0) {
      NoGroupMasterDialog dialog = new NoGroupMasterDialog(frame);
      dialog.showPopupOnTop(frame.getComponent(), true);
      dialog.dispose();
    }
    else {
      AddMasterDialog dialog = new AddMasterDialog(frame, colors);
      dialog.showPopupOnTop(frame.getComponent(), true);

      if (dialog.isConfirmed()) {
        color = dialog.getSelectedGroup();
      }

      dialog.dispose();
    }

    return color;
  }

  public static boolean confirmGroupRemoval(WorkspaceFrame frame, LinkedGroup group) {
    boolean doRemove = false;

    // Unlike RemoveSlaveConfirm, this confirmation is built from the group alone.
    RemoveMasterConfirm confirm = new RemoveMasterConfirm(group);
    confirm.showPopupOnTop(frame.getComponent(), true);

    if (confirm.isConfirmed()) {
      doRemove = true;
    }

    confirm.dispose();

    return doRemove;
  }
}
