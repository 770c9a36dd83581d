package CVS.workspace;

import java.util.Objects;

/**
 * Shows the progress reported while the content panes load, save or take a theme, in the main
 * window's progress message.
 */
class ContentPaneHandler implements SettingChangeListener {

    final WorkspacesFrame frame;

    ContentPaneHandler(WorkspacesFrame frame) {
        this.frame = Objects.requireNonNull(frame);
    }

    @Override
    public void onSettingChanged(int percent, String key) {
        frame.updateProgress(percent, key);
    }
}
