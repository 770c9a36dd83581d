package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Told of every edit of an import step's column fields; the step then enables "Next" once a
 * column is mapped.
 */
class ColumnChangeListener implements StringActionListener {
    final ExcelImportStep step;

    ColumnChangeListener(ExcelImportStep step) {
        this.step = Objects.requireNonNull(step);
    }

    @Override
    public void actionPerformed(String command) {
        step.onColumnsChanged();
    }
}
