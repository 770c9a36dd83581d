package CVS.accountsummary.ui;

import java.awt.Color;

/**
 * Host contract for the slice grid: two colors and cell select/release callbacks.
 */
public interface PieEditorHost {

	Color getHighlightColor();
	
	Color getBaseColor();
	
	void onCellSelected( final int index );
	
	void onCellReleased( final int index );
	
}
