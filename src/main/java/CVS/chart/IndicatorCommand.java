/*
 * Background worker that, when run, passes its stored command string to the dialog's saveTemplate.
 */
package CVS.chart;

import CVS.util.WorkerThread;

import java.util.Objects;

class IndicatorCommand extends WorkerThread {
    private String command;
    final IndicatorsDialog panel;

    IndicatorCommand(IndicatorsDialog panel, String command) {
         Objects.requireNonNull(panel);
         this.panel = panel;
        this.command = command;
    }

    @Override
    protected void doWork() {
        this.panel.saveTemplate(this.command);
    }
}
