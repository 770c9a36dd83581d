/*
 * Listens to the text field's document: every insert, removal or attribute change asks the
 * FilterDebouncer to schedule. When the debouncer's task runs, it calls notifyCurrentText, which
 * reads the field's whole current text and passes it to the listener. The details of each document
 * event are not used; only the text at firing time is reported.
 */
package CVS.filter2;

import CVS.LifecycleObject;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FilterTextWatcher extends LifecycleObject implements DocumentListener {

    private final FilterListener listener;
    private final JTextField textField;
    private final FilterDebouncer debouncer;

    public FilterTextWatcher(JTextField textField, FilterListener listener) {
        this.listener = listener;

        this.textField = textField;

        this.debouncer = new FilterDebouncer(this);

        this.textField.getDocument().addDocumentListener(this);
    }

    @Override
    protected void release() {
        if(isReleased2()) {
            return;
        }

        // The debouncer is released first so any outstanding task is cancelled, then the document
        // listener is removed.
        debouncer.release();
        textField.getDocument().removeDocumentListener(this);

        super.release();
    }

    final void notifyCurrentText() {
        notifyListener(textField.getText());
    }

    private void notifyListener(String text) {
        listener.onFilterChanged(text);
    }

    @Override
    public void insertUpdate(DocumentEvent documentEvent) {
        scheduleNotification();
    }

    @Override
    public void removeUpdate(DocumentEvent documentEvent) {
        scheduleNotification();
    }

    @Override
    public void changedUpdate(DocumentEvent documentEvent) {
        scheduleNotification();
    }

    private void scheduleNotification() {
        debouncer.schedule();
    }
}
