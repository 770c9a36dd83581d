/*
 * Re-runs the dialog's filter on every document change, whether text is inserted, removed or its
 * attributes change, so the filtered result tracks each edit of the field.
 */
package CVS.chart;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class IndicatorDocumentListener implements DocumentListener {
    final IndicatorsDialog panel;

    IndicatorDocumentListener(IndicatorsDialog panel) {
         Objects.requireNonNull(panel);
         this.panel = panel;
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        this.panel.applyFilter();
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        this.panel.applyFilter();
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        this.panel.applyFilter();
    }
}
