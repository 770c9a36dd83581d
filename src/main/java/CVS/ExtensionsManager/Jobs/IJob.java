package CVS.ExtensionsManager.Jobs;

import CVS.ExtensionsManager.ExtensionsManager.ITaskObserver;

/**
 * A task of the extensions manager, such as installing an add-in, that reports its progress to the
 * observer attached to it and can be canceled.
 */
public interface IJob {

    /** Reports the progress from now on to that observer. */
    void attachGUI(ITaskObserver observer);

    /** Stops reporting the progress. */
    void detachGUI();

    /** The length of the task in the units of its progress (kilobytes to download); 0 while unknown. */
    int getJobLength();

    /** Asks the task to stop; it fails at its next step. */
    void cancel();

    boolean canceled();
}
