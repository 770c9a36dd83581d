package CVS.workspace;

import CVS.i18n.Messages;

import java.util.Objects;

/**
 * Tracks what the main window is doing with its settings (loading at login, saving, importing,
 * ...). The workspaces loader reports its progress and its end here.
 */
class SettingsStateHolder implements StateHolder, IndexListener {

    final WorkspacesFrame frame;
    private volatile LoadState state = LoadState.UNINITED;
    private volatile boolean loaded;

    SettingsStateHolder(WorkspacesFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    void setState(LoadState state) {
        this.state = state;
        if (state == LoadState.INITED)
            loaded = true;
    }

    @Override
    public LoadState getLoadState() {
        return state;
    }

    /** True once the settings loaded at login have been applied. */
    boolean isSettingsLoaded() {
        return loaded;
    }

    /** The workspaces finished loading their frames: the splash shown while they load ends. */
    @Override
    public void refresh() {
        frame.refreshWorkspace();
        frame.stopLayoutTimer();
    }

    /** Loading progress of the workspaces, in percent. */
    @Override
    public void onIndexChanged(int index) {
        frame.updateProgress(index, Messages.getMessage("General", "Workspaces"));
    }
}
