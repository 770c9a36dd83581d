package CVS.contingency;

import CVS.contingency3.ContingencyTemplate2;
import CVS.contingency3.TemplateStoreListener;

import java.util.Objects;

/**
 * Keeps the contingency toolbar in step with the template store: added or removed templates
 * rebuild its buttons, a refresh only updates the existing ones.
 */
class ContingencyModelListener implements TemplateStoreListener {

    final ContingencyPanel panel;

    ContingencyModelListener(final ContingencyPanel panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void onTemplateAdded(ContingencyTemplate2 template) {
        panel.rebuildButtons(panel.model, true);
    }

    @Override
    public void onTemplateRemoved(ContingencyTemplate2 template) {
        panel.rebuildButtons(panel.model, true);
    }

    @Override
    public void onRefresh() {
        panel.rebuildButtons(panel.model, false);
    }
}
