/*
 * Keeps one lazily created, shared manager that owns at most one contingencies dialog, building it
 * on first show and reusing it afterwards. At construction the manager registers a close listener
 * with the application, so application event code 2 disposes the dialog.
 */
package CVS.contingencies;

import CVS.CVSApplication;

public class ContingencyPopupManager {
    private static volatile ContingencyPopupManager instance = null;

    public static ContingencyPopupManager getInstance()
    {
        // Double-checked locking on the volatile field creates the manager once, even when threads
        // race.
        if (instance == null) {
            synchronized(ContingencyPopupManager.class) {
                if (instance == null) {
                    instance = new ContingencyPopupManager();
                }
            }
        }
        return instance;
    }

    private ContingenciesDialog panel = null;
    
    private ContingencyPopupManager()
    {
        CVSApplication.getInstance().addListener(new ManagerCloseListener(this));
    }
    
    final void disposePanel()
    {
        if (panel != null) {
            panel.hide();
            panel.destroy();
            // Clearing the field after destroy makes the next showPanel build a fresh dialog.
            panel = null;
        }
    }
    
    public void showPanel() {
        if (panel == null) {
            panel = new ContingenciesDialog();
        }
        panel.showAtComponent(CVSApplication.getInstance().getWorkspacesFrame(), false);
    }
}
