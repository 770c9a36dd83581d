/*
 * Forwards each string action id from the buttons it is registered on to the dialog's onAction,
 * which dispatches on that id.
 */
package CVS.i18n;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ActionRelay implements StringActionListener {
    final SearchEntryDialog dialog;

    ActionRelay(SearchEntryDialog dialog) {
        super();
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(String id) {
        dialog.onAction(id);
    }
}
