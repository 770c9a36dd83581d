package CVS.workspace;

import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Loads the linked contract of a ChartLinkedDesktopPane into each of its frames, off the event
 * thread. A contract set while it runs is picked up before it finishes; cancel stops it between
 * frames.
 */
class LinkedContractLoader extends Thread {

    final ChartLinkedDesktopPane owner;
    private volatile boolean cancelled;
    private volatile boolean finished;

    LinkedContractLoader(ChartLinkedDesktopPane owner) {
        super("ChartLink - load contract");
        this.owner = Objects.requireNonNull(owner);
        setDaemon(true);
        start();
    }

    void cancel() {
        cancelled = true;
    }

    boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            Contract loaded = null;
            // Loops while the owner's contract changed during the last pass.
            while (!cancelled) {
                Contract contract;
                // Checked under the owner's lock, which setContract holds while it decides
                // whether a new loader is needed, so no contract set meanwhile is missed.
                synchronized (owner) {
                    contract = owner.contract;
                    if (contract == null || contract.equals(loaded)) {
                        finished = true;
                        return;
                    }
                }
                for (ContentFrame frame : owner.getFramesArray()) {
                    if (cancelled) {
                        return;
                    }
                    owner.updateFrameContract(contract, frame);
                }
                owner.applyLinkWorkspaceName(contract);
                loaded = contract;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ChartLink - load contract");
        } finally {
            finished = true;
        }
    }
}
