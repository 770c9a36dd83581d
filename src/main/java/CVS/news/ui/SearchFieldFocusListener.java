package CVS.news.ui;

import CVS.ComponentsV2.listener.FocusListenerAdapter;
import CVS.util.ErrorReporter;

import java.awt.event.FocusEvent;
import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

/**
 * On focus loss, copies the search combo's editor text into the tab name field.
 */
class SearchFieldFocusListener extends FocusListenerAdapter {

    final NewsSearchPanel2 owner;

    SearchFieldFocusListener(NewsSearchPanel2 owner) {
        super();

        /* assert */ Objects.requireNonNull(owner);

        this.owner=owner;
    }

    /**
     * Handle 'Focus lost' event.
     *
     * It uses the value found in the search combo editor component
     * as new search tab name.
     *
     * @param fe FocusEvent
     */
    @Override
    public void handleFocusLost(FocusEvent fe) {
        // Set the search text to tab field
        JTextField jtf = (JTextField) owner.searchCombo.getEditor().getEditorComponent();
        try {
            // Copies the whole document. On BadLocationException the error is reported and the
            // field keeps its old text.
            owner.tabNameField.setText(jtf.getDocument().getText(0, jtf.getDocument().getLength()));
        } catch (BadLocationException ble) {
            ErrorReporter.report(ble, this.getClass());
        }
    }
}
