package CVS.ui.options;

import CVS.ComponentsV2.tabs.MousePressHandler;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Activates the selected option tab of a TablesManager when its tab is pressed. While the tabs are
 * reordered it is held (clear), and flush activates the selected tab once the pane is rebuilt.
 */
class TabActivationListener implements MousePressHandler {
    final TablesManager model;
    private boolean held;

    TabActivationListener(TablesManager model) {
        this.model = Objects.requireNonNull(model);
    }

    /**
     * Ignores presses until flush.
     */
    void clear() {
        held = true;
    }

    /**
     * Resumes and activates the selected tab.
     */
    void flush() {
        held = false;
        update();
    }

    /**
     * Activates the selected tab now.
     */
    void update() {
        if (model.tabs == null) {
            return;
        }
        int selected = model.tabs.getSelectedIndex();
        if (selected >= 0) {
            model.activateTab(model.tabs.getTitleAt(selected));
        }
    }

    @Override
    public void onMousePress(MouseEvent mouseEvent) {
        if (!held) {
            update();
        }
    }
}
