/*
 * Settings-store listener registered by MarkSettings on login; each event makes MarkSettings
 * reload its values and notify its listeners if any of them changed.
 */
package CVS.orderentry2;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class SettingsChangeListener implements SimpleListener {
    final MarkSettings markSettings;

    SettingsChangeListener(MarkSettings markSettings2) {
        Objects.requireNonNull(markSettings2);
        this.markSettings = markSettings2;
    }

    @Override
    public void onEvent() {
        this.markSettings.refresh();
    }
}
