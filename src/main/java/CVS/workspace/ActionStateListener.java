package CVS.workspace;

import CVS.ComponentsV2.actions.ActionListener2;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Mirrors the changes of a content pane's action model on the pane's menus, toolbar and key
 * bindings.
 */
class ActionStateListener implements ActionListener2 {

    final AbstractContentPane owner;

    ActionStateListener(AbstractContentPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    /** ActionManager.setActionChecked reports here. */
    @Override
    public void onCheckedChanged(String id, boolean checked) {
        try {
            owner.setSelectedItem(id, checked);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "checked state of " + id);
        }
    }

    @Override
    public void onIconsChanged(String id) {
        try {
            owner.updateActionIcon(id);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "icons of " + id);
        }
    }

    /** ActionManager.setActionEnabled reports here. */
    @Override
    public void onEnabledChanged(String id, boolean enabled) {
        try {
            owner.applyActionState(id, enabled);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "enabled state of " + id);
        }
    }
}
