/*
 * Enables the edit and delete toolbar buttons only while the owner's property list has a selected
 * value, re-evaluated on every selection event, including intermediate ones while a selection is
 * still being adjusted.
 */
package CVS.chart.indicatorbuilder;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionHandler implements ListSelectionListener {

    final IndicatorPropertiesPanel owner;

    ListSelectionHandler(IndicatorPropertiesPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        owner.toolBar.setButtonEnabled ("id_edit_property", owner.propertyList.getSelectedValue() != null); //$NON-NLS-1$
        owner.toolBar.setButtonEnabled ("id_delete_property", owner.propertyList.getSelectedValue() != null); //$NON-NLS-1$
    }

}
