/*
 * Shows the panel's threshold warning on every value change of the interval editor; the old and
 * new values themselves are not inspected.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.editors.ValueChangeListener;

import java.util.Objects;

class IntervalThresholdListener implements ValueChangeListener {
    final SendEmailSettingsPanel panel;
    IntervalThresholdListener(SendEmailSettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void valueChanged(int oldValue, int newValue) {
        panel.showThresholdWarning();
    }
}
