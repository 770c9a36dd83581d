/*
 * When the ladder table loses focus, shows its popup at the cell unless focus moved to a component
 * inside the same AbstractContentPane; any error is reported.
 */
package CVS.ladder.view2;

import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Focus listener.
 */
class FocusHandler implements FocusListener {

	final PriceLadderTable table;
	
	FocusHandler(PriceLadderTable ladderTable) {
		super();
		this.table=java.util.Objects.requireNonNull(ladderTable);
	}

	@Override
	public void focusGained(FocusEvent event) {		
	}

	@Override
	public void focusLost(FocusEvent event) {
		try {			
			// Climbs each component's parent chain to its nearest AbstractContentPane ancestor,
			// giving null if there is none.
			Component opposite = event.getOppositeComponent();
			if (opposite != null) {
				while (opposite != null && !(opposite instanceof AbstractContentPane)) {
					opposite = opposite.getParent();
				}
			}
			
			Component own = table;
			if (own != null) {
				while (own != null && !(own instanceof AbstractContentPane)) {
					own = own.getParent();
				}
			}
			
			// This is a reference comparison: focus moving to another pane, or to a component
			// outside every pane while the table is inside one, shows the popup.
			if (opposite != own) {
				table.showPopupAtCell();
			}
			
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PriceLadder - dragg order, focusLost");
		}
	}
}
