package CVS.contract.lookup;

import CVS.collections.ObjectList;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A row with text on the left and " - " ending at maxWidth. The key is word wrapped to the right
 * of it.
 */
class WrappedDashLine extends PrintRow {

	/**
	 * Text
	 */
	private String text;

	private ObjectList lines;

	private int separatorWidth;

	private int maxWidth;

	final SymbolPrintable owner;

	/**
	 * Constructor.
	 * 
	 * @param owner0
	 *            Parent printable
	 * @param width0
	 *            Printable width
	 * @param maxWidth0
	 *            Maximum width for the '-' column
	 * @param text0
	 *            Text
	 * @param key
	 *            Text to wrap
	 * @param g
	 *            Graphics instance
	 */
	public WrappedDashLine( SymbolPrintable owner0, int width0, int maxWidth0, String text0, String key, Graphics g ) {
		super( owner0 );
		owner = owner0;

		text = text0;
		columnWidth = width0;
		maxWidth = maxWidth0;
		rowType = RowType.Symbol;

		g.setFont( owner0.fonts.getRowFont() );
		FontMetrics fm = g.getFontMetrics();
		separatorWidth = fm.stringWidth( " - " );
		wrapText( key, fm );

		// For example, 3 lines give 3 line heights plus 2 ROW_SPACING gaps. No gap is added after
		// the last line.
		height = (lines.size() * owner0.fonts.getLineHeight()) + (SymbolPrintable.ROW_SPACING * (lines.size() - 1));
	}

	/**
	 * Paints the text, the separator and the wrapped lines.
	 * 
	 * @param g
	 *            Graphics context
	 */
	@Override
	public void paint( Graphics g ) {
		g.setFont( owner.fonts.getRowFont() );

		int x0 = position.x;
		int y = position.y + owner.fonts.getLineHeight();
		g.drawString( text, position.x, y );

		x0 += maxWidth;
		// The separator is right-aligned to x0, so the wrapped text starts right after it.
		g.drawString( " - ", x0 - separatorWidth, y );

		for ( int i = 0; i < lines.size(); i++ ) {
			g.drawString( (String) lines.get( i ), x0, y );
			if ( i < (lines.size() - 1) )
				y += SymbolPrintable.ROW_SPACING;
			y += owner.fonts.getLineHeight();
		}
	}

	/**
	 * Word wraps the given text into a number of visible lines.
	 * 
	 * @param text
	 *            Text to wrap
	 * @param fm
	 *            FontMetrics instance
	 */
	private void wrapText( String text, FontMetrics fm ) {
		lines = new ObjectList( 1 );
		String[] pieces = text.split( " " );
		int newWidth = 0;

		// Clip long word strings first!
		for ( int i = 0; i < pieces.length; i++ ) {
			newWidth = fm.stringWidth( pieces[ i ] );
			// Words wider than the wrap area are trimmed one character at a time until they fit.
			while ( pieces[ i ].length() > 0 && newWidth > (columnWidth - maxWidth) ) {
				pieces[ i ] = pieces[ i ].substring( 0, pieces[ i ].length() - 1 );
				newWidth = fm.stringWidth( pieces[ i ] );
			}
		}

		int availWidth = 0;
		int pieceWidth = 0;
		String temp = "";
		String piece = null;
		for ( int i = 0; i < pieces.length; i++ ) {
			if ( temp.length() == 0 )
				piece = pieces[ i ];
			else
				piece = " " + pieces[ i ];
			pieceWidth = fm.stringWidth( piece );

			// A line has a left and a right side
			availWidth = columnWidth - maxWidth;
			if ( temp.length() == 0 || (fm.stringWidth( temp ) + pieceWidth) < availWidth )
				temp += piece;
			else {
				lines.add( temp );
				// A new line starts with the bare word, without the leading space.
				temp = pieces[ i ];
			}

			// Insert any remaining text
			if ( i == (pieces.length - 1) )
				lines.add( temp );
		}
	}

}
