/*
 * Runnable task that builds a warning-level MessageWindow for the message over the chart pane,
 * with the General Warning title, then calls close on it once that call returns.
 */
package CVS.chart;

import CVS.ComponentsV2.dialogs.MessageWindow;

import java.util.Objects;

class WarningDialogTask extends CVS.util.RunnableTask {

    final String message;
    final ChartContainer chart;

    WarningDialogTask(ChartContainer chart, String message) {
        this.message = message;
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    @Override
    protected void execute() {
        MessageWindow window = new MessageWindow(message, MessageWindow.warningLevel);
        window.buildContentWithTitle(chart.chartPane, CVS.i18n.Messages.getMessage("General", "Warning"), true);
        window.close();
    }

}
