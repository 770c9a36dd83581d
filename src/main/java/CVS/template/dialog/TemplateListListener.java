/*
 * Keeps the load dialog's OK button enabled only while its template model still holds entries,
 * reacting only to removals.
 */
package CVS.template.dialog;

import java.util.Objects;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class TemplateListListener implements ListDataListener {
    final TemplateLoadDialog owner;

    TemplateListListener(TemplateLoadDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {

    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        // Events from any source other than the owner's list model are ignored.
        if (e.getSource() != owner.templateList.getModel()) {
            return;
        }
        // Removing the last template, so the size drops from 1 to 0, disables OK.
        owner.buttonPanel.setButtonEnabled("Ok", owner.templateList.getModel().getSize() != 0);
    }

    @Override
    public void contentsChanged(ListDataEvent e) {

    }
}
