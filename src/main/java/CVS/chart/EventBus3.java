package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Hands the file chooser button's command to its import step.
 */
class EventBus3 implements StringActionListener {
    final ExcelImportStep step;

    EventBus3(ExcelImportStep step) {
        this.step = Objects.requireNonNull(step);
    }

    @Override
    public void actionPerformed(String command) {
        step.onButtonAction(command);
    }
}
