/*
 * Background worker that tears down an OptionsContentPane. doWork first sets the pane's disposed
 * flag, then destroys or releases its panels, calculators and windows. It unhooks the pane from
 * its tab pane, four display properties, the contract field, the model and the scroll buttons,
 * then disposes the model and buttons. Last, it clears the pane's context, environment, last
 * contract key and status bar controller.
 */
package CVS.ui.options;

import CVS.properties.PropertyContainer;
import CVS.util.WorkerThread;

import java.util.Objects;

class CloseTask extends WorkerThread {

    final OptionsContentPane owner;

        CloseTask(OptionsContentPane owner, String string) {
            super(string);
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        public void doWork() {
            owner.disposed = true;
            owner.toolbar.disposeItems();
            owner.chartsPanel.destroy();
            owner.westPanel.release();
            owner.chartsListener.release();
            owner.dataRetention.release();
            owner.contractValidator.release();
            owner.skewCalculator.release();
            // The skew window may already be gone, since ProgressWatcher sets this field to null
            // when its range ends.
            if (owner.skewWindow != null) {
                owner.skewWindow.destroy();
            }
            owner.greeksBar.destroy();
            owner.tabPane.removeTabListener(owner.viewSelectionListener);
            PropertyContainer pc = owner.settings.getGeneralSettings().getPropertyStore();
            pc.getProperty("Show_Puts").removeChangeListener(owner);
            pc.getProperty("Show_Calls").removeChangeListener(owner);
            pc.getProperty("Show_Side").removeChangeListener(owner);
            pc.getProperty("Show_By_Month").removeChangeListener(owner);
            owner.contractField.removeKeyListener(owner.keyListener);
            // The pane stops listening before the model's tabs are cleared and the model is
            // disposed, so it gets no callbacks from that teardown.
            owner.optionsModel.removeListener(owner);
            owner.optionsModel.clearTabs();

            owner.optionsModel.dispose();
            owner.rightButton.removeCommandListener(owner.scrollListener);
            owner.endButton.removeCommandListener(owner.scrollListener);
            owner.leftUnitButton.removeCommandListener(owner.scrollListener);
            owner.rightUnitButton.removeCommandListener(owner.scrollListener);
            owner.rightButton.dispose();
            owner.endButton.dispose();
            owner.leftUnitButton.dispose();
            owner.rightUnitButton.dispose();
            if (owner.contractField != null) {
                owner.contractField.removeActionListener(owner);
            }
            // These references are cleared only after every listener that could reach them has
            // been removed.
            owner.context = null;

            owner.environment = null;
            owner.calcContext.release();
            owner.settings.release();
            owner.lastContractKey = null;

            owner.statusBarController.release();
            owner.statusBarController = null;
        }
    }
