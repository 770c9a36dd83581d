/*
 * Mouse listener that cycles the owning SpectrumPanel's mode field directly on left clicks and
 * ignores other buttons.
 */
package CVS.spectrum;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ModeClickListener extends MouseAdapter {
    final SpectrumPanel panel;

    ModeClickListener(SpectrumPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    // A left click toggles between the waveform and spectrum modes.
    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON1) {
            // Any mode of 1 or more, including 2, goes back to 0. So 0 becomes 1, and both 1 and 2
            // become 0.
            if (this.panel.mode + 1 > 1) {
                this.panel.mode = 0;
            } else {
                ++this.panel.mode;
            }

        }
    }
}
