package CVS.contract.lookup;

import CVS.i18n.Messages;

import java.awt.FontMetrics;
import java.awt.Graphics;

class TitleLine extends PrintRow {

	private String title;

	final SymbolPrintable owner;

	/**
	 * Constructor.
	 * 
	 * @param owner0
	 *            Parent printable
	 * @param width0
	 *            Printable width
	 * @param key
	 *            Messages key
	 * @param g
	 *            Graphics instance
	 */
	public TitleLine( SymbolPrintable owner0, int width0, String key, Graphics g ) {
		super( owner0 );
		owner = owner0;

		columnWidth = width0;
		// The title is looked up by key in the "General" messages.
		title = Messages.getMessage( "General", key );
		FontMetrics fm = g.getFontMetrics();
		rowType = RowType.Title;
		// The row height comes from the title font settings, not from the metrics read above.
		height = owner0.fonts.getTitleHeight();

		// Clip if too long
		while ( fm.stringWidth( title ) > width0 )
			title = title.substring( 0, title.length() - 1 );
	}

	/**
	 * Paints the title line.
	 * 
	 * @param g
	 *            Graphics context
	 */
	@Override
	public void paint( Graphics g ) {
		g.setFont( owner.fonts.getTitleFont() );
		// The baseline sits at the bottom of the row, so the text fills the row's height above it.
		g.drawString( title, position.x, position.y + height );
	}

}
