/*
 * Sends the symbol combo's selection to the owner's presenter and records it in owner.symbol;
 * nothing happens once presenter is null or when no item is selected.
 */
package CVS.q.epx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class SymbolSelectListener implements ActionListener
{
    final EpxContentPane2 owner;
	
	SymbolSelectListener(EpxContentPane2 owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent arg)
	{
		if (owner.presenter == null)
			return;
		
		ReportType c = (ReportType)owner.symbolCombo.getSelectedItem();
		
		if (c == null)
			return;
		
		// tell the presenter
		
			owner.presenter.setInstrument(c);
			
			owner.symbol = c;
	
		
	}
}
