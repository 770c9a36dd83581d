/*
 * Holds the Filter by label and the supplied text field, and attaches a FilterTextWatcher that
 * sends the listener the field's text once edits settle. release detaches that watcher.
 */
package CVS.filter2;

import CVS.LifecycleObject;
import CVS.instruments.InstrumentLabels;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class FilterTextPanel extends LifecycleObject {
    private final JLabel filterLabel;
    private final JTextField filterField;

    private final FilterTextWatcher watcher;

    public FilterTextPanel(JTextField textField, FilterListener listener) {
        this.filterField = textField;

        String filterText = InstrumentLabels.translateLabel("filter by");
        filterLabel = new JLabel(filterText + ":");

        watcher = new FilterTextWatcher(textField, listener);
    }

    @Override
    protected void release() {
        if(isReleased2()) {
            return;
        }

        watcher.release();

        super.release();
    }

    public JLabel getFilterLabel() {
        return filterLabel;
    }

    public JTextField getFilterField() {
        return filterField;
    }

    public void setFilterText(String updatedText) {
        // Text set here also fires document events, so it is reported to the listener just like
        // typed text.
        filterField.setText(updatedText);
    }
}
