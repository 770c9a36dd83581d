/*
 * Carries one frame of left and right channel samples plus a gain from SpectrumPanel.update to a
 * later SpectrumPanel.render call. The arrays are kept by reference, and render's mix writes into
 * left.
 */
package CVS.spectrum;

import CVS.util.MonitorTask;

import java.util.Objects;

class RenderTask extends MonitorTask {
    final float[] left;
    final float[] right;
    final float gain;
    final SpectrumPanel panel;

    RenderTask(SpectrumPanel panel, float[] left, float[] right, float gain) {
        super();
        this.left = left;
        this.right = right;
        this.gain = gain;
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void execute() {
        this.panel.render(this.left, this.right, this.gain);
    }
}
