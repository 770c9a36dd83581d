/*
 * Application event listener that ties MarkSettings to the session: event 1 reloads through
 * onLogin, event 2 clears through release, and any other value is ignored.
 */
package CVS.orderentry2;

import CVS.ByteEventListener;

import java.util.Objects;

class SettingsEventListener implements ByteEventListener {
    final MarkSettings markSettings;

    SettingsEventListener(MarkSettings markSettings2) {
        Objects.requireNonNull(markSettings2);
        this.markSettings = markSettings2;
    }

    @Override
    public void onEvent(byte event) {
        if (event == 1) {
            this.markSettings.onLogin();
        }
        if (event == 2) {
            this.markSettings.release();
        }
    }
}
