/*
 * Re-evaluates the owner panel's whole-word state whenever text is inserted into or removed from
 * the watched document; attribute-only changes are ignored.
 */
package CVS.news.ui;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchTextListener implements DocumentListener {

    final NewsSearchPanel2 owner;

    SearchTextListener(NewsSearchPanel2 owner) {
        /* assert */ Objects.requireNonNull(owner);
        this.owner=owner;
    }

    /**
     * removeUpdate
     * @param e DocumentEvent
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        owner.updateWholeWordState();
    }

    /**
     * insertUpdate
     * @param e DocumentEvent
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        owner.updateWholeWordState();
    }

    /**
     * changedUpdate
     * @param e DocumentEvent
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }
}
