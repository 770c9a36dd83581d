/*
 * Enables or disables the highlight background and foreground editors of the owning dialog's
 * settings so that they follow the Apply Highlight check box.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.properties.PropertyContainer;

import java.util.Objects;

class HighlightCheckListener implements CheckListener {

    final QuoteBoardPreferences owner;

    HighlightCheckListener(QuoteBoardPreferences quoteBoardPreferences) {
        this.owner = Objects.requireNonNull(quoteBoardPreferences);
    }

    @Override
    public void checkPerformed(String id, boolean select) {
        // The editors are looked up through the dialog's settings copy on each call, so the call
        // also reaches editors that no row has displayed yet.
        final PropertyContainer settings = owner.settings.getSettings();
        settings.getProperty("highlightBackground").getOrCreateComponent().setEnabled(select);
        settings.getProperty("highlightForeground").getOrCreateComponent().setEnabled(select);
    }
}
