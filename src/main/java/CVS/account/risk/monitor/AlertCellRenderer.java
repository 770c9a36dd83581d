package CVS.account.risk.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.ThemeColors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Handles rendering cell alert.
 */
class AlertCellRenderer extends ComponentPanel implements ListCellRenderer {

	private DefaultListCellRenderer defaultRenderer;
	private InfoPanel2 textPanel;
	private StyledTextPanel richText;
	final AlertPopup popup;

	public AlertCellRenderer( AlertPopup popup ) {
		super();
		this.defaultRenderer = new DefaultListCellRenderer();
		this.textPanel = new InfoPanel2();
		this.popup = Objects.requireNonNull( popup );
		textPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 0 ) );

		richText = new StyledTextPanel();

		// panel layout
		setLayout( new BorderLayout() );
		add( textPanel, BorderLayout.CENTER );
	}

	@Override
	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus ) {
		// The list model must hold Strings, since each value is cast here.
		return renderCell( list, (String) value, index, isSelected, cellHasFocus );
	}

	/**
	 * Renders the given line (row) for display in the list.
	 * 
	 * @param list
	 *            where this is being rendered
	 * @param line
	 *            to render
	 * @param row
	 *            index
	 * @param isSelected
	 *            whether the row is selected
	 * @param cellHasFocus
	 *            whether the row has focus
	 * @return Component - renderer component.
	 */
	public Component renderCell( JList list, String line, int row, boolean isSelected, boolean cellHasFocus ) {
		// Called only to pick up the font, colours and border for this cell state. Its own
		// component is not returned.
		defaultRenderer.getListCellRendererComponent( list, line, row, isSelected, cellHasFocus );
		textPanel.setFont( defaultRenderer.getFont() );
		setBackground( isSelected ? ThemeColors.SELECTION_BG : defaultRenderer.getBackground() );
		setForeground( defaultRenderer.getForeground() );
		setBorder( defaultRenderer.getBorder() );

		// render the text; the first and fourth lines are highlighted
		richText.clear();
		richText.startBlock( (byte) 1 );
		richText.applyFontStyle( defaultRenderer.getFont().getSize() );
		try {
			// Delimiters are returned as tokens, so every "\n" moves to the next line, including
			// empty ones. In "a\nb\nc\nd", lines "a" and "d" are drawn dark red.
			StringTokenizer tz = new StringTokenizer( line, "\n", true );

			int tokenIndex = 1;
			while ( tz.hasMoreElements() ) {
				String token = tz.nextToken();
				if ( token.equals( "\n" ) ) {
					richText.startBlock( (byte) 1 );
					tokenIndex++;
					continue;
				}
				if ( ( tokenIndex != 1 ) && ( tokenIndex != 4 ) )
					richText.appendText( token );
				else
					richText.appendText( token, true, new Color( 128, 0, 0 ) );
			}
		} catch ( Throwable ex ) {
			// catch any unlikely screwups during text rendering, so we don't
			// screw up the whole UI
		}
		textPanel.setContent( richText );
		return this;
	}
}
