/*
 * Builds a titled news search box: a text field, a find and an add-tab button, and two radio
 * buttons that choose between searching on each edit and searching on Enter. Separate listener
 * objects keep a reference back to this panel and call startSearch or searchNext. Those two
 * methods ask the ColumnWidthLookup for a headline index and colour the field by the outcome. The
 * listeners and the panel share searchOnTyping, freshSearch and matchIndex.
 */
package CVS.news.ui;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.editors.EditorField;
import CVS.IconLoader;
import CVS.tabs.KeyRadioButton;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

class NewsSearchPanel extends ComponentPanel {

	AncestorFocusListener ancestorListener= new AncestorFocusListener(this);
	final SearchKeyListener keyListener;
	private SearchModeListener modeListener;
	final SearchActionListener actionListener;
	private SearchDocumentListener documentListener;
	/**
	 * True means every edit of the field starts a search; SearchModeListener sets it from the
	 * chosen radio button.
	 */
	boolean searchOnTyping;
	/**
	 * When true, the next search starts at index 0; edits and wrap-around set it, and a finished
	 * first lookup clears it.
	 */
	boolean freshSearch;
	/**
	 * Index the next search starts from, one past the last hit; it is -1 until the first search.
	 */
	private int matchIndex;
	private RadioGroup modeGroup;
	final KeyRadioButton typingRadio;
	final KeyRadioButton enterRadio;
	final EditorField searchField;
	private ComponentButton findButton;
	private ComponentPanel searchRow;
	private ComponentPanel modePanel;
	private ComponentPanel findPanel;
	private ComponentPanel findWrapper;
	private IconButton advancedSearchButton;
	private ComponentButton addTabButton;
	private ColumnWidthLookup finder;
	private Font font;

	NewsSearchPanel(ColumnWidthLookup finder) {
		setFocusable(true);
		this.finder= finder;
		this.searchOnTyping= true;
		this.freshSearch= true;
		this.font= FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		this.matchIndex= -1;

		this.searchField= new EditorField("");
		this.searchField.setFont(font);
		FontMetrics metrics= this.getFontMetrics(font);
		// The field is ten widths of "W" wide and 10 px taller than one line, e.g. a 12 px glyph
		// and a 16 px line give 120 by 26.
		final Dimension searchFieldDimension= new Dimension(metrics.stringWidth("W") * 10,
				metrics.getHeight() + 10);
		this.searchField.setFixedSize(searchFieldDimension);
		this.searchField.setAlignmentY(Component.CENTER_ALIGNMENT);
		this.searchField.reselect();
		advancedSearchButton= new IconButton("Trigger Advanced Search", IconLoader.loadIcon("Search News"));
		advancedSearchButton.moveBy(searchFieldDimension.height, searchFieldDimension.height);
		
		this.findButton= new ComponentButton(Messages.getMessage("News", "Search by typing"));
		this.findButton.setText(Messages.getMessage("News", "Find"));
		this.findButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		this.addTabButton= new ComponentButton("Add Tab");
		this.addTabButton.setText("Add Tab");
		
		this.searchRow= new ComponentPanel();
		BoxLayout searchRowLayout= new BoxLayout(searchRow, BoxLayout.X_AXIS);
		searchRow.setLayout(searchRowLayout);
		searchRow.add(Box.createHorizontalStrut(5));
		searchRow.add(searchField);
		searchRow.add(Box.createHorizontalStrut(5));
		searchRow.add(advancedSearchButton);
		this.findPanel= new ComponentPanel();
		BoxLayout findLayout= new BoxLayout(findPanel, BoxLayout.X_AXIS);
		findPanel.setLayout(findLayout);
		findPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		this.findWrapper= new ComponentPanel();
		FlowLayout flowLayout= new FlowLayout(FlowLayout.LEFT);
		findWrapper.setLayout(flowLayout);
		findPanel.add(findButton);
		findPanel.add(Box.createHorizontalStrut(8));
		findPanel.add(addTabButton);
		findWrapper.add(findPanel, 0);
		this.modePanel= new ComponentPanel();
		GridLayout modeLayout= new GridLayout(0, 1);
		modePanel.setLayout(modeLayout);
		this.typingRadio= new KeyRadioButton(Messages.getMessage("News", "Search by typing"));
		this.typingRadio.setFont(font);
		// Typing mode is preselected to agree with searchOnTyping starting as true.
		this.typingRadio.setSelected(true);
		this.enterRadio= new KeyRadioButton(Messages.getMessage("News", "Search by pressing Enter"));
		this.enterRadio.setFont(font);
		this.modeGroup= new RadioGroup();
		this.modeGroup.add(enterRadio);
		this.modeGroup.add(typingRadio);
		this.modePanel.add(typingRadio);
		this.modePanel.add(enterRadio);

		final TitledBorder border= BorderFactory.createTitledBorder(Messages.getMessage("News", "Search news"));
		border.setTitleFont(font);
		this.setBorder(border);

		this.actionListener= new SearchActionListener(this);
		this.modeListener= new SearchModeListener(this);
		this.documentListener= new SearchDocumentListener(this);
		this.keyListener= new SearchKeyListener(this);

		// The same key listener goes on the field, the find button and both radios, so a key press
		// on any of them reaches SearchKeyListener.
		searchField.addKeyListener(keyListener);
		// Document edits drive search-as-you-type through SearchDocumentListener.
		searchField.getDocument().addDocumentListener(documentListener);
		this.findButton.addActionListener(actionListener);
		this.findButton.addKeyListener(keyListener);
		this.typingRadio.addActionListener(modeListener);
		this.enterRadio.addActionListener(modeListener);
		this.typingRadio.addKeyListener(keyListener);
		this.enterRadio.addKeyListener(keyListener);
		this.addAncestorListener(ancestorListener);
		layoutComponents();
	}

	/**
	 * Detaches the ancestor and find-button listeners, disposes the field and button, and releases
	 * the child panels before the superclass release runs.
	 */
	@Override
	public void release(){	
		this.removeKeyListener(keyListener); 
		this.removeAncestorListener(ancestorListener); 
		this.findButton.removeActionListener(actionListener);
		this.searchField.dispose();
		this.findButton.dispose();
		modePanel.release();
		this.searchRow.release();
		super.release();
	}

	/**
	 * Stacks the search row, the button row and the mode radios vertically with 5 px gaps, and
	 * resets freshSearch so the first search begins at 0.
	 */
	private void layoutComponents() {
		freshSearch= true;
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(Box.createVerticalStrut(5));
		this.add(searchRow);
		this.add(Box.createVerticalStrut(5));
		this.add(findWrapper);
		this.add(Box.createVerticalStrut(5));
		this.add(modePanel);
		searchField.requestFocusInWindow();
	}

	/**
	 * On a fresh search it looks up from index 0, colours the field and stores one past the hit,
	 * so the next call continues after it; otherwise it hands off to searchNext. Example: a hit at
	 * 3 leaves matchIndex at 4, and no hit gives -1 plus one, which is 0.
	 */
	final void startSearch() {
		String text= searchField.getText();
		if (freshSearch) {
			matchIndex= finder.findHeadline(text, 0);
			markResult(matchIndex);
			matchIndex++;
			freshSearch= false;
		}
		else {
			searchNext();
		}
	}

	/**
	 * Resumes at matchIndex and treats -1 as no match. In that case the nested startSearch takes
	 * its fresh branch, so it does not call back into this method.
	 */
	final void searchNext() {
		matchIndex= finder.findHeadline(searchField.getText(), matchIndex);
		// no further match: start over from the beginning
		if (matchIndex == -1) {
			freshSearch= true;
			startSearch();
			return;
		}
		markResult(matchIndex);
		matchIndex++;
	}

	// colours the field red when nothing was found
	private void markResult(int result) {
		if (result == -1) {
			searchField.setBackground(new Color(238, 117, 96));
		} else if (result != -1) {
			searchField.setBackground(Color.WHITE);
		}
	}
	
	/**
	 * Replaces the whole field with one character; in typing mode the document events this causes
	 * start a fresh search for it.
	 */
	public void replaceText(char character) {
		searchField.setText(character+"");
		searchField.requestFocus();
	}
	
	public void focusSearchField() {
		searchField.requestFocusInWindow();
	}
	
	public IconButton getAdvancedButton() {
		return advancedSearchButton;
	}

	public ComponentButton getAddTabButton() {
		return addTabButton;
	}

	public EditorField getSearchField() {
		return searchField;
	}
}
