package CVS.workspace;

import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Loads the settings of one frame's content on its own worker thread (LoadWorkspaceTask).
 * WorkspaceLoader starts one per frame of a workspace and polls isLoaded until all are done.
 */
class FrameSettingsLoader {

    private final WorkspaceLoader owner;
    private ContentFrame frame;
    private LoadWorkspaceTask task;
    private volatile boolean loaded;

    FrameSettingsLoader(WorkspaceLoader owner, ContentFrame frame) {
        this.owner = Objects.requireNonNull(owner);
        this.frame = Objects.requireNonNull(frame);
    }

    /** Starts loading on a new worker thread. */
    void start() {
        task = new LoadWorkspaceTask(this, "Load frame " + frame.getTitle());
        task.start();
    }

    /** True once the frame's content has been loaded, or loading failed. */
    boolean isLoaded() {
        return loaded;
    }

    /** Called on the worker thread. */
    final void loadFrame() {
        try {
            ContentFrame f = frame;
            if (f != null)
                owner.loadFrameSettings(f);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "load frame settings");
        } finally {
            loaded = true;
        }
    }

    void release() {
        frame = null;
        task = null;
    }
}
