package CVS.chart;

import java.util.Objects;

import javax.swing.JPanel;

/**
 * Runs on the event thread for ChartContainer2.dispose: swaps the chart content for an empty panel.
 */
class TextRenderer implements Runnable {
    final ChartContainer2 pane;

    TextRenderer(ChartContainer2 pane) {
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    public void run() {
        pane.removeAll();
        pane.setContentPanel(new JPanel());
        pane.revalidate();
    }
}
