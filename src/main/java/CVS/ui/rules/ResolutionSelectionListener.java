package CVS.ui.rules;

import CVS.chart.NamedItem;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*********************************************************************************************************************
 *
 * ResolutionSelectionListener - when the selected resolution in the list changes, show it in the dialog's resolution
 * selector.
 *
 ********************************************************************************************************************/
class ResolutionSelectionListener implements ListSelectionListener {
    final RuleEditDialog owner;

    ResolutionSelectionListener(RuleEditDialog owner) {
        super();
        this.owner = owner;
    }

    /*****************************************************************************************************************
     * Copy the newly selected resolution into the resolution selector.
     *
     * @param e event which describes the change of resolution selection in the list
     ****************************************************************************************************************/
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The selection is null when it is cleared, for example after the last resolution is
        // removed; skipping it keeps the selector showing its last setting.
        NamedItem resolution = (NamedItem)((JList)e.getSource()).getSelectedValue();
        if (resolution == null)
            return;

        owner.triggerSelector.setSetting(resolution);
    }
}
