package CVS.workspace;

import CVS.contract.Contract;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;

/**
 * One JTextArea is reused for every cell, so each call must reset colors, text and highlights
 * before returning it.
 */
class HighlightingCellRenderer implements ListCellRenderer {
	private JTextArea	editor;
	private DefaultHighlighter.DefaultHighlightPainter highlightPainter;
	private Color		highlightColor	= (java.awt.Color.ORANGE);
	private Color		foreground;
	private Color		background;
	private Color		selectionForeground;
	private Color		selectionBackground;
	private String		searchText;		// The current search term
	private boolean		caseSensitive;	// Case sensitive search flag

	HighlightingCellRenderer(final SymbolSearchWindow pFrame, final JList pList) {
		super();
		
		Objects.requireNonNull(pFrame);

		// List colors are captured once here; later changes on the list are not picked up.
		this.foreground = pList.getForeground();
		this.background = pList.getBackground();
		this.selectionForeground = pList.getSelectionForeground();
		this.selectionBackground = pList.getSelectionBackground();


		this.highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(this.highlightColor);

		// Create the JTextComponent
		this.editor = new JTextArea();
		this.editor.setFont(pFrame.font);
	}

	/**
	 * Method to set the current search text and case sensitivity.
	 * 
	 * @param pStr
	 *            The String to search for.
	 * @param caseSensitive
	 *            Flag indicating whether search is case sensitive.
	 */
	public void setSearchText(String pStr, boolean caseSensitive) {
		this.searchText = pStr;
		this.caseSensitive = caseSensitive;
	}

	/**
	 * pText must not be null or empty. runSearch sets it whenever the list receives rows, and an
	 * empty term would not advance the loop.
	 */
	private void highlightMatches(String pText) {
		// Remove any existing highlights
		clearHighlights();

		try {
			Highlighter hilite = this.editor.getHighlighter();
			Document doc = this.editor.getDocument();

			String txt = doc.getText(0, doc.getLength());

			String text = txt;    // We need local work variables
			String str = pText; //  for case sensitivity

			if (!this.caseSensitive) {
				// If case is being ignored, convert both search and target
				// terms to lowercase.
				String s = txt;
				text = s.toLowerCase();
				str = pText.toLowerCase();
			}

			// Now trivial indexOf() loop finds all matches and highlights
			// them.
			for (int pos = 0; (pos = text.indexOf(str, pos)) >= 0; pos += str.length()) {
				hilite.addHighlight(pos, pos + str.length(), this.highlightPainter);
			}

		} catch (BadLocationException e) {
			// We should *never* get this error since our offsets and
			// lengths are computed from the actual text, as opposed
			// to user input from non-synchronized GUI component.
		}
	}

	/**
	 * Method to remove all existing highlights.
	 */
	private void clearHighlights() {
		Highlighter hilite = this.editor.getHighlighter();
		Highlighter.Highlight[] hilites = hilite.getHighlights();

		for (int i = 0; i < hilites.length; i++) {
			hilite.removeHighlight(hilites[i]);
		}
	}

	/**
	 * Method to return a configured JTextComponent for the cell renderer.
	 * 
	 * @param pList
	 *            The JList.
	 * @param pValue
	 *            The list cell value.
	 * @param index
	 *            The cell index.
	 * @param isSelected
	 *            Flag if the cell is selected.
	 * @param cellHasFocus
	 *            Flag if the cell has focus.
	 */
	@Override
	public Component getListCellRendererComponent(JList pList, Object pValue, int index, boolean isSelected,
			boolean cellHasFocus) {

		if (isSelected) {
			this.editor.setForeground(this.selectionForeground);
			this.editor.setBackground(this.selectionBackground);
		} else {
			this.editor.setForeground(this.foreground);
			this.editor.setBackground(this.background);
		}
		
		final Contract c = (Contract)pValue;

		// Display text corresponds to string representation of the item.
		// Here we could also check if item is a certain object type and
		// apply special filtering and highlighting.
		String displayText = c.toString() + " - " + c.getInstrument().getNameShort();

		// Set text in the editor
		this.editor.setText(displayText);

		// Apply highlighting for current search term.
		highlightMatches(this.searchText);

		return this.editor;
	}
}
