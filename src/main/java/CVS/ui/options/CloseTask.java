package CVS.ui.options;

import CVS.properties.PropertyContainer;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Tears down an options pane. disposed is set before anything is released.
 */
class CloseTask extends WorkerThread {

    final OptionsContentPane owner;

        CloseTask(OptionsContentPane owner, String string) {
            super(string);
            Objects.requireNonNull(owner);
            this.owner = owner;
        }

        @Override
        public void doWork() {
            // Listeners and the model listener are removed before the model is cleared and reset.
            // The status bar controller is stopped before its field is nulled.
            owner.disposed = true;
            owner.toolbar.dispose();
            owner.chartsPanel.destroy();
            owner.westPanel.release();
            owner.chartsListener.release();
            owner.dataRetention.release();
            owner.contractValidator.release();
            owner.skewCalculator.release();
            // May already be null, since ProgressWatcher.onEnd clears it.
            if (owner.skewWindow != null) {
                owner.skewWindow.destroy();
            }
            owner.greeksBar.destroy();
            owner.tabPane.removeTabListener(owner.tabListener);
            PropertyContainer pc = owner.settings.getContext().getProperties();
            pc.getProperty("Show_Puts").removeListener(owner);
            pc.getProperty("Show_Calls").removeListener(owner);
            pc.getProperty("Show_Side").removeListener(owner);
            pc.getProperty("Show_By_Month").removeListener(owner);
            owner.contractField.removeKeyListener(owner.keyListener);
            owner.optionsModel.removeListener(owner);
            owner.optionsModel.clear();

            owner.optionsModel.reset();
            owner.rightButton.removeListener(owner.scrollListener);
            owner.endButton.removeListener(owner.scrollListener);
            owner.leftUnitButton.removeListener(owner.scrollListener);
            owner.rightUnitButton.removeListener(owner.scrollListener);
            owner.rightButton.release();
            owner.endButton.release();
            owner.leftUnitButton.release();
            owner.rightUnitButton.release();
            if (owner.contractField != null) {
                owner.contractField.removeActionListener(owner);
            }
            owner.context = null;

            owner.environment = null;
            owner.calcContext.release();
            owner.settings.release();
            owner.lastContractKey = null;

            owner.statusBarController.stop();
            owner.statusBarController = null;
        }
    }
