/*
 * Keeps the manager panel's controls in step with its list selection. Each change shows the
 * selected filter's stored expression in the value field, and sets Edit, Delete and Apply from
 * whether a row is selected. It also enables the move arrows unless the filter is first or last in
 * the metadata.
 */
package CVS.G.condition.ui;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * respond to change in filter selection...
 */
class SelectionUpdateListener implements ListSelectionListener {

    final FilterManagerPanel panel;
    
    SelectionUpdateListener( FilterManagerPanel panel ){
        this.panel = Objects.requireNonNull(panel);
    }
    
    public void valueChanged(ListSelectionEvent e){
        // Without an owner there is no metadata to query, so the change is ignored.
        if (panel.owner == null) {
            return;
        }
        
        String filterName = (String)panel.filterList.getSelectedValue();
        String expression = panel.owner.getAttributeMetadata().getValue(filterName);

        if (panel.filterList.getSelectedIndex() < 0) {
            // Apply stays enabled while deletions are staged, because applying still commits them.
            if (panel.deletedFilters.isEmpty())
                panel.buttonBar.disableControl("apply_action");    //disables the button

            panel.deleteButton.setEnabled(false);
            panel.editButton.setEnabled(false);
            panel.hasSelection = false;
        } else {
            // Controls are re-enabled only when the panel last recorded having no selection.
            if (!panel.hasSelection) {
                panel.buttonBar.enableControl("apply_action");
                panel.deleteButton.setEnabled(true);
                panel.editButton.setEnabled(true);
            }
        }

        panel.moveUpButton.setEnabled(!panel.owner.getAttributeMetadata().isFirst(filterName));
        panel.moveDownButton.setEnabled(!panel.owner.getAttributeMetadata().isLast(filterName));
        panel.valueField.setText(expression);
    }
}
