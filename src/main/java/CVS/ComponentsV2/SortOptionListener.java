package CVS.ComponentsV2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SortOptionListener implements ActionListener
{
	final SortOrderPanel owner;
	
	SortOptionListener(SortOrderPanel owner)
	{
		super();
		
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent evt)
	{
		if(evt.getSource() == owner.comboBox)
		{
			// Only the first selection forces ascending; lastSelected stays set afterwards, so
			// later selections keep the chosen order.
			if(owner.lastSelected == null)
			{
				int index = owner.comboBox.getSelectedIndex();

				// Set the default sort order the first time an option is selected ...
				owner.ascendingButton.setSelected(true);
				owner.lastSelected = (SortOption)owner.comboBox.getItemAt(index);
			}
		}
	}
}
