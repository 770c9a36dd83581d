package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Writes the outline style of the clicked radio button to the "Scroll Outline" setting.
 */
class OutlineRadioListener implements StringActionListener {
    final OutlineSettingsPanel owner;

    OutlineRadioListener(OutlineSettingsPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String command) {
        owner.syncScrollOutline(command);
    }
}
