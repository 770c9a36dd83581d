package CVS.opm.estimations;

import CVS.LifecycleObject;
import CVS.q.u.v.opm.TradeTableModel;
import CVS.orderentry2.AccountDescription;
import CVS.util.LogManager2;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TaskSchedulerHolder;
import CVS.util.Timestamps;

import java.io.File;

/**
 * Repeating task that handles the autosave of the estimations, on scheduled, per-account basis.
 */
public class EstimationsAutosave extends LifecycleObject {

    /**
     * Task that saves the estimator values to a file.
     */
    private EstimationsAutosaveTask task;

    /**
     * Link to the account model provider.
     */
    private TradeTableModel accounts;

    /**
     * Link to the estimations manager.
     */
    private EstimationsManager estimationsManager;

    /**
     * Creates a new autosave controller.
     *
     * @param accounts Account provider.
     * @param estimationsManager Estimations manager.
     */
    public EstimationsAutosave(TradeTableModel accounts, EstimationsManager estimationsManager) {
        this.accounts = accounts;
        this.estimationsManager = estimationsManager;
    }

    /*
     * @see LifecycleObject#release()
     */
    @Override()
    public void release() {
        if (isReleased2()) {
            return;
        }
        // Stops the repeating task first; saveEstimations also checks the released state for a run
        // already under way.
        setEnabled(false);
        this.accounts = null;
        this.estimationsManager = null;
        super.release();
    }

    /**
     * Called to set the autosave status on or off (as a task, literally).
     *
     * @param enabled True when autosaving is enabled, false otherwise.
     */
    public void setEnabled(boolean enabled) {
        try {
            // Enable the autosaving if it is not yet running for this instance.
            if (enabled) {
                // At most one task per instance; enabling again while running does nothing.
                if (this.task == null) {
                    this.task = new EstimationsAutosaveTask(this);
                    // Save estimations once / minute.
                    TaskSchedulerHolder.getInstance().getGroup("OPM").attachRepeating(this.task, 10L, 60000L); //$NON-NLS-1$
                }
            } else {
                // Disable the autosaving if it is already running.
                if (this.task != null) {
                    // Dropping the reference lets a later setEnabled(true) schedule a fresh task.
                    this.task.cancelSafely();
                    this.task = null;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - enable / disable the estimations autosave controller"); //$NON-NLS-1$
        }
    }

    /*
     * Perform the estimations autosave, for all estimations. The file is built using some specific elements.
     */
    final void saveEstimations() {
        // A run that fires after release does nothing.
        if (isReleased2()) {
            return;
        }
        try {
            // Resolve the account, if available.
            final TradeTableModel accounts = this.accounts;
            // Fields are copied to locals and null-checked, since release clears them.
            if (accounts == null) {
                return;
            }
            // Without a resolved account there is no file name, so nothing is saved.
            final AccountDescription account = accounts.resolveAccount();
            if (account == null) {
                return;
            }

            // Check if the file is available.
            final File file = buildFile(account);
            if (file == null) {
                return;
            }

            final EstimationsManager estimationsManager = this.estimationsManager;
            if (estimationsManager == null) {
                return;
            }

            // Perform the exporting of the estimations.
            final EstimationExporter exporter = estimationsManager.dumpEstimations();
            if (exporter == null) {
                return;
            }

            // Save file.
            exporter.saveToFile(file);

            // The exporter not needed any longer.
            exporter.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - perform the autosave estimations"); //$NON-NLS-1$
        }
    }

    /*
     * Builds the estimations autosave file for the desired account.
     *
     * @param account The account for which we build the file.
     *
     * @return Returns the file. Only its parent folder is created here.
     */
    private File buildFile(AccountDescription account) {
        File file = null;
        // The pooled builder is recycled after the try, so it returns to the pool even when
        // building fails.
        StringBuilder builder = StringBuilderPool.borrow();
        try {
            // The application's directory holds the estimations directory.
            builder.append(LogManager2.getInstance().getCurrentDirectory());
            // The full path has the form <current directory>/estimations/opm_<timestamp>_<account
            // id>.txt.
            builder.append(File.separator);
            builder.append("estimations"); //$NON-NLS-1$
            builder.append(File.separator);

            // The 'OPM' prefix, a timestamp and the account ID, with the usual suffix, complete the file name.
            builder.append("opm"); //$NON-NLS-1$
            builder.append("_"); //$NON-NLS-1$
            builder.append(Timestamps.currentTimestamp());
            builder.append("_"); //$NON-NLS-1$
            builder.append(account.getId());
            builder.append(".txt"); //$NON-NLS-1$

            // Use the generated path to create a file.
            String path = builder.toString();
            // Only the folder is created here; the file itself is written by the exporter.
            file = new File(path);

            // Check if the parent folder is created, and create all missing dirs.
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        } catch (Throwable t) {
            // If building fails before the File is made, null is returned and saveEstimations
            // skips this run.
            ErrorReporter.report(t, getClass(), "OPM - autosave estimations - generate file for account: " + account); //$NON-NLS-1$
        }
        StringBuilderPool.recycle(builder);
        return file;
    }
}
