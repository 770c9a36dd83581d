package CVS.chart;

import CVS.i18n.Messages;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the filter field in step with the selected group tab.
 */
class FilterChangeListener implements ChangeListener {
	final IndicatorsDialog dialog; //This reference
	
	FilterChangeListener(final IndicatorsDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		String allLabel = Messages.getMessage("Indicators", "id_all"); //expected "All" label
		int allIndex = dialog.groupTabs.indexOfTab(allLabel); //index of the "All" tab
		if(dialog.groupTabs.getSelectedIndex() != allIndex) { //if selected index is other than that of the "All" tab
			// The filter listener is detached while the text is cleared, so clearing does not
			// trigger filtering, then attached again.
			dialog.filterField.getDocument().removeDocumentListener(dialog.filterListener); //temporarily turn off filter
			dialog.filterField.setText(""); //clear filter
			dialog.filterField.getDocument().addDocumentListener(dialog.filterListener); //turn on filter again
		}
		else { //if selected tab is the "All" one
			// Back on the "All" tab, the current filter text is applied again.
			dialog.applyFilter(); //apply the filter
		}
	}
}
