/*
 * Handles selection changes in the trading size combo: it writes the chosen rendering to the
 * Trading_Size_Rendering property and switches the card panel to match.
 */
package CVS.quotes.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class TradingSizeComboListener implements ActionListener {
	
	final TradingSizePanel panel;
	
	TradingSizeComboListener(TradingSizePanel panel)
	{
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Only selection changes from this panel's own combo are handled; other action commands or
		// sources are ignored.
		if ("comboBoxChanged".equals(evt.getActionCommand()) //$NON-NLS-1$
				&& evt.getSource() == this.panel.sizeCombo) {
			TradingSizeItem item = 
				(TradingSizeItem) this.panel.sizeCombo.getItemAt(this.panel.sizeCombo.getSelectedIndex());
			// Separator mode shows the separator card with its width control, and parenthesis mode
			// shows the empty card; an item of any other kind changes nothing.
			if (TokenKind.SEPARATOR.equals(item.getType())) {
				this.panel.owner.getProperties().getProperty("Trading_Size_Rendering") //$NON-NLS-1$
					.setValue(TokenKind.SEPARATOR.getValue());
				this.panel.cardLayout.show(this.panel.cardPanel, "separator panel"); //$NON-NLS-1$
			} else if (TokenKind.PARENTHESIS.equals(item.getType())) {
				this.panel.owner.getProperties().getProperty("Trading_Size_Rendering") //$NON-NLS-1$
					.setValue(TokenKind.PARENTHESIS.getValue());
				this.panel.cardLayout.show(this.panel.cardPanel, "empty panel"); //$NON-NLS-1$
			}
		}
	}
}
