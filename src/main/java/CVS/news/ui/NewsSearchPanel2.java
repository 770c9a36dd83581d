/*
 * Builds and runs the news search popup. It offers a combo of past searches, four search-method
 * radios, headline and body checkboxes, a day limit, and a choice between showing results in the
 * current window or in a new tab. The constructor creates the controls, lays them out and loads
 * the search history from an XML file. The Search command disables the controls and starts a
 * SearchTask. runSearch queries the news handler, and performSearch either turns the query into a
 * new search group for listeners or shows results in the embedded tabbed pane. History is kept as
 * a text-to-count map that rememberSearch updates, savePastSearches writes and
 * refreshSearchHistory copies into the combo.
 */
package CVS.news.ui;

import CVS.quotes.AbstractDataset;
import CVS.quotes.ServiceLocator;
import CVS.CVSApplication;
import CVS.ComponentsV2.EditableComboBox;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.tabs.KeyRadioButton;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

class NewsSearchPanel2 extends PopupContent implements ItemListener2 {
    private SettingsChangeListener listener = null;
    /**
     * Stored in the settings subfolder of the working folder; both loadPastSearches and
     * savePastSearches use this one path.
     */
    private static final String pastSearchesFile = CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "past_searches.xml";
    /**
     * Maps each remembered search text to an Integer count of how often it was remembered; the map
     * is raw, so readers cast its values.
     */
    private HashMap pastSearches;
    EditableComboBox searchCombo = null;
    JTextField tabNameField = null;
    private KeyRadioButton allWordsButton = null;
    private KeyRadioButton anyWordsButton = null;
    private KeyRadioButton exactButton = null;
    private KeyRadioButton wholeWordButton = null;
    private CVSCheckBox timeLimitCheck = null,
            headlineCheck = null,
            bodyCheck = null;
    IntegerEditor daysSpinner = null;
    private BevelButton searchButton = null,
            closeButton = null,
            editHistoryButton = null;
    private RadioButton currentWindowRadio = new RadioButton("current_window", Messages.getMessage("News", "Current window"));
    RadioButton newTabRadio = new RadioButton("new_tab", Messages.getMessage("News", "New tab :"));
    private RadioGroup displayGroup = new RadioGroup();
    private NewsTabbedPane resultsTabs = null;
    private PrintSettings settings = null;
    NewsGroups newsGroups = null;
    /**
     * Results of the last runSearch; cleared before being replaced.
     */
    NewsGroupIndex currentResultsWindow = null;
    /**
     * Terms from the last runSearch; null until that runs, and passed to every NewsDialog that
     * showItem opens.
     */
    private Vector searchTerms = null;
    private JPopupMenu historyMenu;
    private EditHistoryPanel editHistoryPanel;
    private String initialSearch;
    private ObjectList searchListeners;
    /**
     * Group built by the last new-tab performSearch and read through getPendingSearch; null until
     * then.
     */
    private NewsGroup2 pendingSearch;
    private NewsChangeListener changeListener;
    private Font uiFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    /**
     * Metrics of uiFont, set in initComponents and used by layoutPanels to size rows, buttons and
     * fields.
     */
    private FontMetrics fontMetrics;

	/**
	 * Order matters. The settings listener must exist before initComponents attaches it to the
	 * checkboxes. layoutPanels needs the controls and font metrics and fills the history combo,
	 * and only after that can the initial search be selected in the combo.
	 */
	public NewsSearchPanel2(PrintSettings settings, NewsGroups newsGroups,
			String initialSearch) {
		//initialize PopupContent
		this.setTitle(Messages.getMessage("News", "Search News"));
		this.setFont(uiFont);
		//initialize local fields
		this.settings = settings;
		this.newsGroups = newsGroups;
		this.newsGroups.addGroupListener(this);
		listener = new SettingsChangeListener(this);
		initComponents();
		layoutPanels();
		updateSearchEnabled();
		// add keyboard accelerator
		getShortcuts().registerAction(new KeyActionDescriptor("Search", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
		getShortcuts().registerAction(new KeyActionDescriptor("Close", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// set buttons
       	setSearchEnabled(true);
		//set search term
		searchCombo.setSelectedItem(initialSearch);
		this.initialSearch = initialSearch;
		this.searchListeners = new ObjectList();
	}

	/**
	 * Creates a new EditHistoryPanel on every call and shows it, passing this panel.
	 */
	public void openWindow() {
		editHistoryPanel = new EditHistoryPanel(this);
		editHistoryPanel.show(this, true);
	}

	/**
	 * Creates every control before layoutPanels places them; changeListener and fontMetrics are
	 * also set here because later code reads them.
	 */
	private void initComponents() {
		pendingSearch = null;
		changeListener = new NewsChangeListener(this);
		fontMetrics = FallbackFont.getMetrics(uiFont);
		//initialize tabbed pane
		resultsTabs = new NewsTabbedPane(this, this.settings);
		//initialize history menu
		this.historyMenu = new JPopupMenu("Edit history");
		JMenuItem editItem = new JMenuItem(Messages.getMessage("News", "Edit history"));
		editItem.setFont(uiFont);
		editItem.addMouseListener(new ClickHandler(this));
		historyMenu.add(editItem);
		//initialize search combo
		this.searchCombo = new EditableComboBox("", new DefaultComboBoxModel<String>());
		searchCombo.setFont(uiFont);
		// Giving min, max and preferred size the same 250x20 keeps BoxLayout from stretching or
		// shrinking the combo.
		final Dimension comboSize = new Dimension(250, 20);
		searchCombo.setMinimumSize(comboSize);
		searchCombo.setMaximumSize(comboSize);
		searchCombo.setPreferredSize(comboSize);
		searchCombo.setComponentPopupMenu(historyMenu);
		searchCombo.addComboListener(changeListener);
		// Focus, key and document listeners go on the editor component. Later code casts that
		// component to JTextField, so the combo must keep a text-field editor.
		searchCombo.getEditor().getEditorComponent().addFocusListener(new SearchFieldFocusListener(this));
		searchCombo.getEditor().getEditorComponent().addKeyListener(new SearchFieldKeyListener(this));
		((JTextComponent)searchCombo.getEditor().getEditorComponent()).getDocument().addDocumentListener(new SearchTextListener(this));
		searchCombo.setEditable(true);
		//initialize tab name field
		tabNameField = new JTextField();
		tabNameField.setFont(uiFont);
		//initialize radio buttons
		this.allWordsButton = new KeyRadioButton(Messages.getMessage("News", "ALL words"));
		allWordsButton.setFont(uiFont);
		allWordsButton.setSelected(true);
		this.anyWordsButton = new KeyRadioButton(Messages.getMessage("News", "ANY words"));
		anyWordsButton.setFont(uiFont);
		this.exactButton = new KeyRadioButton(Messages.getMessage("News", "Exact expression"));
		exactButton.setFont(uiFont);
		this.wholeWordButton = new KeyRadioButton(Messages.getMessage("News", "Whole word"));
		wholeWordButton.setFont(uiFont);
		// One ButtonGroup keeps exactly one search method selected, with ALL words as the default.
		ButtonGroup lookFor = new ButtonGroup();
		lookFor.add(allWordsButton);
		lookFor.add(anyWordsButton);
		lookFor.add(exactButton);
		lookFor.add(wholeWordButton);
		//initialize check boxes
		this.headlineCheck = new CVSCheckBox("Headline", Messages.getMessage("News", "Headlines"));
		headlineCheck.setFont(uiFont);
		this.bodyCheck = new CVSCheckBox("Body", Messages.getMessage("News", "Body"));
		bodyCheck.setFont(uiFont);
		// Both scopes start checked, so at startup the search button only waits for non-empty
		// text.
		headlineCheck.setSelected(true);
		bodyCheck.setSelected(true);
		headlineCheck.addCheckListener(listener);
		bodyCheck.addCheckListener(listener);
		//initialize time options
		this.timeLimitCheck = new CVSCheckBox("TimeLimit", Messages.getMessage("News", "Search last"));
		timeLimitCheck.setFont(uiFont);
		timeLimitCheck.addCheckListener(listener);
		timeLimitCheck.setSelected(true);
		this.daysSpinner = new IntegerEditor("", 1, 0, 10);
		daysSpinner.setFieldSize(80, 20);
		daysSpinner.setEnabled(true);
		//initialize buttons
		this.searchButton = new BevelButton("Search");
		searchButton.setText(Messages.getMessage("News", "Search"));
		searchButton.setFont(uiFont);
		searchButton.addFireListener(getActionListener());
		this.closeButton = new BevelButton("Close");
		closeButton.setText(Messages.getMessage("News", "Close"));
		closeButton.setFont(uiFont);
		closeButton.addFireListener(getActionListener());
		this.editHistoryButton = new BevelButton("Edit history");
		editHistoryButton.setText(Messages.getMessage("News", "Edit history"));
		editHistoryButton.setFont(uiFont);
		editHistoryButton.addFireListener(getActionListener());
		//initialize search display options
		currentWindowRadio.setFont(uiFont);
		newTabRadio.setFont(uiFont);
		displayGroup.add(currentWindowRadio);
		displayGroup.add(newTabRadio);
		// The initial display choice comes from the saved setting; onCommand writes it back when
		// new_tab fires.
		if(settings.isSearchTabResults())
			displayGroup.setSelected(newTabRadio.getModel(), true);
		else
			displayGroup.setSelected(currentWindowRadio.getModel(), true);
		// The tab name field is usable only while new tab is selected.
		tabNameField.setEditable(newTabRadio.isSelected());
		tabNameField.setEnabled(newTabRadio.isSelected());
		// Register input/action event handlers
		newTabRadio.addActionListener(getActionListener());
	}

	/**
	 * Detaches the check and group listeners added in initComponents and the constructor, then
	 * releases the search-listener list.
	 */
	@Override
	public void dispose() {
		headlineCheck.removeCheckListener(listener);
		bodyCheck.removeCheckListener(listener);
		newsGroups.removeGroupListener(this);
		timeLimitCheck.removeCheckListener(listener);
		this.searchListeners.release();
	}

	/**
	 * The combo is toggled before updateSearchEnabled runs, because the search button's state
	 * depends on searchCombo.isEnabled.
	 */
	final void setSearchEnabled(boolean enabled) {
		closeButton.setEnabled(enabled);
		searchCombo.setEnabled(enabled);
		this.updateSearchEnabled();
	}

	/**
	 * Stacks the search row and the time-limit row in a two-row grid, then the three titled option
	 * groups side by side, then a help panel. At the end it loads past searches and fills the
	 * combo.
	 */
	private void layoutPanels() {
		JPanel searchPanel = new JPanel();
		JPanel searchSectionPanel = new JPanel();
		JPanel filler1 = new JPanel();
		JPanel optionsPanel = new JPanel();
		JPanel optionsSectionPanel = new JPanel();
		searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.X_AXIS));
		searchSectionPanel.setLayout(new BoxLayout(searchSectionPanel, BoxLayout.X_AXIS));
		filler1.setLayout(new BoxLayout(filler1, BoxLayout.X_AXIS));
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
		optionsSectionPanel.setLayout(new BoxLayout(optionsSectionPanel, BoxLayout.X_AXIS));
		//search What panel
		JLabel searchLabel = new JLabel(Messages.getMessage("News", "Search What: "), SwingConstants.LEFT);
		searchLabel.setFont(uiFont);
		searchCombo.setFont(uiFont);
		daysSpinner.setFont(uiFont);
		// Row height follows the font: a font height of 16 gives 22-pixel rows.
		final int rowHeight = fontMetrics.getHeight() + 6;
		// Room for six W characters plus 30 pixels; with a 10-pixel W that is 90.
		final int timeFieldWidth = fontMetrics.charWidth('W') * 6 + 30;
		// The widest of the three button labels plus 25, applied to all three buttons so they line
		// up; labels 60, 48 and 40 wide give 85.
		final int buttonWidth = Math.max(
				fontMetrics.stringWidth(editHistoryButton.getText()),
				Math.max(
						fontMetrics.stringWidth(searchButton.getText()),
						fontMetrics.stringWidth(closeButton.getText())))
						+ 25;
		searchCombo.setFixedHeight(rowHeight);
		setFixedSize(editHistoryButton, buttonWidth, rowHeight);
		setFixedSize(searchButton, buttonWidth, rowHeight);
		setFixedSize(closeButton, buttonWidth, rowHeight);
		setFixedSize(daysSpinner, timeFieldWidth, rowHeight);
		searchSectionPanel.add(Box.createHorizontalStrut(10));
		searchSectionPanel.add(searchLabel);
		searchSectionPanel.add(Box.createHorizontalStrut(10));
		searchSectionPanel.add(searchCombo);
		searchSectionPanel.add(Box.createHorizontalStrut(10));
		searchSectionPanel.add(editHistoryButton);
		searchSectionPanel.add(Box.createHorizontalGlue());
		searchSectionPanel.add(searchButton);
		searchSectionPanel.add(Box.createHorizontalStrut(10));
		//time options and limit panel
		filler1.add(Box.createHorizontalStrut(10));
		filler1.add(timeLimitCheck);
		filler1.add(Box.createHorizontalStrut(10));
		filler1.add(daysSpinner);
		filler1.add(Box.createHorizontalStrut(10));
		JLabel dayLabel = new JLabel(Messages.getMessage("News", "day(s) only"));
		dayLabel.setFont(uiFont);
		filler1.add(dayLabel);
		filler1.add(Box.createHorizontalGlue());
		filler1.add(closeButton);
		filler1.add(Box.createHorizontalStrut(10));
		//search in options panel
		JPanel searchOptionsPanel = new JPanel();
		searchOptionsPanel.setLayout(new GridLayout(2, 1));
		// Each createTitledBorder call returns a new border, so reusing the titledBorder field for
		// three panels still gives each panel its own title.
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("News", "Search in"));
		titledBorder.setTitleFont(uiFont);
		searchOptionsPanel.setBorder(titledBorder);
		searchOptionsPanel.add(bodyCheck);
		searchOptionsPanel.add(headlineCheck);
		//search method panel
		JPanel searchMethodPanel = new JPanel();
		searchMethodPanel.setLayout(new BoxLayout(searchMethodPanel, BoxLayout.Y_AXIS));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("News", "Look for"));
		titledBorder.setTitleFont(uiFont);
		searchMethodPanel.setBorder(titledBorder);
		searchMethodPanel.add(allWordsButton);
		searchMethodPanel.add(Box.createVerticalStrut(5));
		searchMethodPanel.add(anyWordsButton);
		searchMethodPanel.add(Box.createVerticalStrut(5));
		searchMethodPanel.add(exactButton);
		searchMethodPanel.add(Box.createVerticalStrut(5));
		searchMethodPanel.add(wholeWordButton);
		//search results panel
		JPanel searchResultsPanel = new JPanel();
		searchResultsPanel.setLayout(new GridLayout(2, 1));
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("News", "Display results in"));
		titledBorder.setTitleFont(uiFont);
		searchResultsPanel.setBorder(titledBorder);
		searchResultsPanel.add(currentWindowRadio);
		JPanel newTabPanel = new JPanel();
		newTabPanel.setLayout(new BoxLayout(newTabPanel, BoxLayout.X_AXIS));
		// Ten W widths plus 30, on the same row height as the other fields.
		final int tabNameWidth = fontMetrics.charWidth('W') * 10 + 30;
		setFixedSize(tabNameField, tabNameWidth, rowHeight);
		newTabPanel.add(newTabRadio);
		newTabPanel.add(Box.createHorizontalStrut(20));
		newTabPanel.add(tabNameField);
		newTabPanel.add(Box.createHorizontalStrut(5));
		searchResultsPanel.add(newTabPanel);
		//place all options in the panel
		optionsSectionPanel.add(Box.createHorizontalStrut(10));
		optionsSectionPanel.add(searchMethodPanel);
		optionsSectionPanel.add(Box.createHorizontalStrut(1));
		optionsSectionPanel.add(searchOptionsPanel);
		optionsSectionPanel.add(Box.createHorizontalStrut(1));
		optionsSectionPanel.add(searchResultsPanel);
		optionsSectionPanel.add(Box.createHorizontalStrut(10));
		//panel that uses GridLayout to display other panels
		JPanel layoutPanel = new JPanel();
		layoutPanel.setLayout(new GridLayout(2, 1));
		layoutPanel.add(searchSectionPanel);//search what
		layoutPanel.add(filler1);
		JPanel mainGrid = new JPanel();
		mainGrid.setLayout(new GridLayout(2,1));
		mainGrid.add(layoutPanel);
		add(Box.createVerticalStrut(10));
		mainGrid.add(optionsSectionPanel);//look for
		//finally add the panel in the dialog
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(layoutPanel);
		add(searchPanel);
		add(Box.createVerticalStrut(10));
		add(optionsSectionPanel);
		add(Box.createVerticalStrut(10));
		add(new VideoHelpPanel("CVS.Modules.News.SearchNewsWindow", (byte) 1));
		add(Box.createVerticalStrut(15));
		//final arrangements
		pastSearches = loadPastSearches();
		refreshSearchHistory("");
	}

	/**
	 * Setting preferred, minimum and maximum size to the same w x h keeps BoxLayout from resizing
	 * the component.
	 */
	private void setFixedSize(final JComponent component, final int w,
			final int h) {
		component.setPreferredSize(new Dimension(w, h));
		component.setMinimumSize(new Dimension(w, h));
		component.setMaximumSize(new Dimension(w, h));
	}

	/**
	 * Registered listeners are called by notifySearchFinished after each new-tab search.
	 */
	public void addSearchListener(SearchFinishedListener theListener) {
		this.searchListeners.add(theListener);

	}

	public void removeSearchListener(SearchFinishedListener theListener) {
		// Removal matches by identity, so the exact registered instance must be passed.
		this.searchListeners.removeIdentity(theListener);

	}

	/**
	 * Rebuilds the result tabs first, then calls listeners in registration order. The try wraps
	 * the whole loop, so an exception from one listener is reported and the listeners after it are
	 * not called.
	 */
	private void notifySearchFinished() {
		resultsTabs.rebuildTabs();
		try {
			for(int i = 0; i < searchListeners.size(); i++) {
				((SearchFinishedListener) searchListeners.get(i)).searchFinished();
			}
		} catch(Throwable x) {
			ErrorReporter.report(x, getClass(), "notify search finished listeners");
		}
	}

	/**
	 * Close saves history and hides the popup. Search disables controls and hides the combo popup
	 * before starting a SearchTask. new_tab stores the display choice and toggles the tab name
	 * field. Because the Edit history test sits outside that chain, every command except Edit
	 * history also reaches super.onCommand.
	 */
	@Override
	protected void onCommand(String command) {
		if(command.equals("Close")) {
			// First remember what we've searched for
			this.savePastSearches();
			// Close the window
			this.setVisible(false);
		}
		else if(command.equals("Search")) {
			// Disable all controls
			this.setSearchEnabled(false);
			searchCombo.setPopupVisible(false);
			// Initiate our search using a new thread
			(new SearchTask(this)).start();
		}
		else if(command.equals("new_tab")) {
			boolean newTab = this.newTabRadio.isSelected();
			this.settings.setSearchTabResults(newTab);
			tabNameField.setEditable(newTab);
			tabNameField.setEnabled(newTab);
		}
		if(command.equals("Edit history")){
			openWindow();
		} else {
			super.onCommand(command);
		}
	}

	/**
	 * Counts the current editor text and ignores null or blank text. A new text gets count 1, and
	 * its combo entry is added later on the event thread. A repeat only increments, so oil
	 * remembered twice holds 2. Keys are stored untrimmed, so " oil" and "oil" are counted
	 * separately.
	 */
	final void rememberSearch() {
		String search = (String) searchCombo.getEditor().getItem();
		if(search == null || search.trim().equals(""))
			return;
		else {
			if(!this.pastSearches.containsKey(search)) {
				this.pastSearches.put(search, 1);
				SwingUtils.invokeLater(new AddSearchItemTask(this, search));
			}
			else {
				Integer noTimes = (Integer) this.pastSearches.get(search);
				this.pastSearches.put(search, noTimes.intValue() + 1);
			}
		}
	}

	/**
	 * Collects the phrases of all Category groups as genres, splits the combo text into terms by
	 * the chosen method, and calls the news handler synchronously. The returned vector becomes the
	 * new currentResultsWindow.
	 */
	final void runSearch() {
		// get access to any services that we use
		ServiceLocator servLo = ServiceLocator.getInstance();
		Vector searchGenres = new Vector();
		Vector categories = this.newsGroups.getGroups();
		for (int i = 0; i < categories.size(); i++) {
			NewsGroup2 group = (NewsGroup2) categories.get(i);

			if (group.getType() == NewsGroup.Category) {
				searchGenres.addElement(group.getPhrase());
			}
		}
		// Determine which search terms to use based on the users
		// search method.
		searchTerms = new Vector();
		String phrase = (String )searchCombo.getEditor().getItem();
		// ALL and ANY split the text on whitespace, so "oil  price" gives two terms, oil and
		// price. Exact and whole word pass the untrimmed phrase as a single term.
		if (allWordsButton.isSelected() || anyWordsButton.isSelected()) {
			StringTokenizer tok = new StringTokenizer(phrase);
			while (tok.hasMoreElements()) {
				searchTerms.addElement(tok.nextToken());
			}
		} else if (exactButton.isSelected() 	|| wholeWordButton.isSelected()) {
			searchTerms.addElement(phrase);
		}
		// days the search period restricted to
		int searchPeriod = 0;
		if (timeLimitCheck.isSelected()) {
			searchPeriod = daysSpinner.getValue();
		}
		// mode in which we're searching for information (2 = headline, 1 = body)
		int searchScope = 0;
		// The bits combine, so both boxes checked give 3.
		if (headlineCheck.isSelected()) {
			searchScope |= 2;
		}
		if (bodyCheck.isSelected()) {
			searchScope |= 1;
		}
		// mode in which we search for a specified search string
		int searchMode = 0;
		if (allWordsButton.isSelected()) {
			searchMode = 1;
		} else if (anyWordsButton.isSelected()) {
			searchMode = 0;
		} else if (exactButton.isSelected()) {
			searchMode = 2;
		} else {
			// Reached only for whole word, the fourth radio.
			searchMode = 3;
		}
		//First give the user some visual feedback
		try {
			// The previous result pane is removed before the search; a failure here is only
			// printed, so the search still runs.
			this.remove(resultsTabs);
		}
		catch(Throwable x) {
			x.printStackTrace();
		}
		this.updateUI();
		this.onAction();
		// perform the search and put the results into an local CVS.News group
		Vector theResults = servLo.getNewsHandler().search(searchGenres,searchTerms,searchMode, searchPeriod, searchScope);
		// The previous results are cleared before being replaced.
		if(this.currentResultsWindow != null)
			this.currentResultsWindow.clear();
		this.currentResultsWindow = new NewsGroupIndex(this, theResults);
	}

	/**
	 * In new-tab mode, turns the current options into a Search-type NewsGroup2 for listeners and
	 * refuses a name that a group already uses. Otherwise it rebuilds the embedded result tabs. It
	 * then refreshes the popup and, if the popup is showing, recenters it on the usable screen
	 * area.
	 */
	void performSearch() {
		//Check if a tab with the same name already exists
		String name = tabNameField.getText();
		String search = (String) searchCombo.getEditor().getItem();
		// An empty tab name falls back to the trimmed search text.
		if(name.isEmpty())
			name = search.trim();
		// Reads the saved setting, which onCommand keeps in step with the new tab radio.
		if(this.settings.isSearchTabResults()) {
			// A duplicate name shows a message on the event thread and returns before any UI
			// refresh or repositioning.
			if(this.newsGroups.hasGroup(name)) {
				HashMap args = new HashMap(2);
				args.put("tabName", name);
				args.put("separator", "\n");
				String message = Messages.getMessage("News", "tab_name_exists_message", args);
				SwingUtils.invokeLater(new OpenWindowTask(this, message));
				return;
			}
			//days the search is performed for
			int searchPeriod = 0;
			if (timeLimitCheck.isSelected()) {
				searchPeriod = daysSpinner.getValue();
			}
			//mode in which we're searching for information (2 = headline, 1 = body)
			int searchScope = 0;
			if (headlineCheck.isSelected()) {
				searchScope |= 2;
			}
			if (bodyCheck.isSelected()) {
				searchScope |= 1;
			}
			//mode in which we search for a specified search string
			int searchMode = 0;
			if (allWordsButton.isSelected()) {
				searchMode = 1;
			} else if (anyWordsButton.isSelected()) {
				searchMode = 0;
			} else if (exactButton.isSelected()) {
				searchMode = 2;
			} else {
				searchMode = 3;
			}
			NewsGroup2 theGroup = new NewsGroup2(name, NewsGroup.Search, search, searchScope, searchPeriod, searchMode);

			// History is saved and pendingSearch is set before listeners are notified, so they can
			// read the new group through getPendingSearch.
			this.savePastSearches();
			this.pendingSearch = theGroup;

			this.setVisible(false);
			this.notifySearchFinished();
		}
		else {
			// Current-window mode: the tabs are released and rebuilt, and the pane is added back
			// only if at least one tab exists.
			resultsTabs.release();
			resultsTabs.rebuildTabs();
			if(this.resultsTabs.getTabCount() > 0) {
				// A pane that was never laid out has zero size, so it falls back to 500x400;
				// otherwise it keeps its current size.
				if(this.resultsTabs.getSize().getHeight() == 0.0 || this.resultsTabs.getSize().getWidth() == 0.0) {
					this.resultsTabs.setPreferredSize(new Dimension(500, 400));
				}
				else {
					this.resultsTabs.setPreferredSize(this.resultsTabs.getSize());
				}
				this.add(this.resultsTabs);
			}
		}
		this.updateUI();
		this.onAction();
		// A hidden popup, as after the new-tab branch, is not repositioned.
		if(!this.isShowing()){
			return;
		}
		Rectangle d = this.getPopupBounds();
		Rectangle rect = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
		// Centers the popup. A usable width of 1000 at x 0 with a popup width of 400 gives x 300.
		// A popup wider than the area gets a negative x, which is clamped to the area's left edge.
		int x = rect.x + ((rect.width  - d.width) >> 1);
		int y = rect.y + ((rect.height - d.height) >> 1);
		if(x < rect.x)	x = rect.x;
		if(y < rect.y)	y = rect.y;
		//now let's set the location of newsDialog
		this.setPopupBounds(x, y, d.width, d.height);
	}

	/**
	 * Re-posts itself to the event thread when called from another thread, so the dialog is always
	 * built on the event thread.
	 */
	final void showItem(final AbstractDataset item) {
		//if method is not executed on Event Dispatch Thread (EDT), set it on EDT
		if(!SwingUtils.isOnEventThread()){
			SwingUtils.invokeLater(() ->showItem(item));
			return;
		}
		// create the news viewer dialog and show it
		NewsDialog dialog = new NewsDialog(item, settings, newsGroups, searchTerms);
		dialog.showPopupFlags(this, true, false);
	}

	/**
	 * Search is enabled only if a scope is checked, the trimmed editor text is non-empty and the
	 * combo is enabled. If reading the text fails, the error is reported and the text check is
	 * skipped. Returns the same value it applies to the button.
	 */
	final boolean updateSearchEnabled() {
		boolean enabled = headlineCheck.isSelected() || bodyCheck.isSelected();
		String searchField;
		JTextField editor = (JTextField) searchCombo.getEditor().getEditorComponent();
		try {
			searchField = editor.getDocument().getText(0, editor.getDocument().getLength()).trim();
			enabled = enabled && !searchField.equals("");
		}
		catch(BadLocationException x) {
			ErrorReporter.report(x, getClass());
		}
		enabled = enabled && searchCombo.isEnabled();
		searchButton.setEnabled(enabled);
		return enabled;
	}

	/**
	 * Writes each map entry as an item element with text and count attributes under a
	 * past_searches root. Any failure is reported, not thrown.
	 */
	public void savePastSearches() {
		try {
			XmlNode rootNode = new XmlNode("past_searches");
			Set<String> allSearches = pastSearches.keySet();
			for (String search : allSearches) {
				Integer no = (Integer) pastSearches.get(search);
				XmlNode searchNode = new XmlNode("item");
				searchNode.setAttribute("text", search);
				searchNode.setAttribute("count", no.toString());
				rootNode.addChild(searchNode);
			}
			XmlFile settingsFile = new XmlFile(pastSearchesFile);
			settingsFile.save(rootNode);
		} catch(Throwable x) {
			ErrorReporter.report(x,	getClass(),	"saving past searches in the file");
		}
	}

	/**
	 * Whole word stays enabled for empty text or text without a space. A space character disables
	 * it and switches the method to ALL words, so "oil price" disables it while "oil" keeps it.
	 * Only the space character counts, not tabs.
	 */
	final void updateWholeWordState() {
		boolean isEnabled = false;
		JTextField searchField = (JTextField )searchCombo.getEditor().getEditorComponent();
		try {
			String text = searchField.getDocument().getText(0, searchField.getDocument().getLength());
			if (!text.equals("")) {
				isEnabled = true;
				for (int i = 0; i < text.length(); i++) {
					if ( text.charAt(i) == ' ') {
						isEnabled = false;
						allWordsButton.setSelected(true);
						break;
					}
				}
			} else {
				isEnabled = true;
			}
			wholeWordButton.setEnabled(isEnabled);
		}
		catch (BadLocationException x) {
			ErrorReporter.report(x, getClass(), "checking ");
		}
	}

	/**
	 * Reads item elements back into a text-to-count map. A count that is missing or not a number
	 * becomes 0, and a later item with the same text replaces an earlier one. On a read failure
	 * the error is reported and the entries read so far are returned, so the result is never null.
	 */
	private HashMap loadPastSearches() {
		HashMap map = new HashMap();
		try {
			XmlFile settingsFile = new XmlFile(pastSearchesFile);
			XmlNode rootNode = settingsFile.load();
			if(rootNode != null) {
				Vector nodes = rootNode.getChildren();
				for(int i = 0; i < nodes.size(); i++) {
					XmlNode searchNode = (XmlNode) nodes.get(i);
					String text = searchNode.getAttribute("text");
					Integer count;
					try {
						count = Integer.valueOf( searchNode.getAttribute("count"));
					}
					catch(Throwable x) {
						count = 0;
					}
					map.put(text, count);
				}
			}
		} catch (Throwable x) {
			ErrorReporter.report(x, getClass(), " - loadPastSearches();");
		}
		return map;
	}

	/**
	 * Replaces the combo's items with all non-null history keys, in the order Sorter.sort gives
	 * them.
	 */
	public void refreshSearchHistory(String filter) {
		try {
			Iterator i = pastSearches.keySet().iterator();
			Vector vec = new Vector();
			while (i.hasNext()) {
				String term = (String)i.next();
				if (term!=null)
					vec.addElement(term);
			}
			Sorter.sort(vec);
			searchCombo.removeAllItems();
			for (int j=0; j<vec.size(); j++) {
				String term = (String)vec.get(j);
				searchCombo.insertItemAt(term, searchCombo.getItemCount());
			}
		} catch (Throwable x) {
			ErrorReporter.report(x, getClass(), "");
		}
	}

	public NewsGroup2 getPendingSearch() {
		return this.pendingSearch;
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers affect what is saved.
	 */
	public HashMap getPastSearches(){
		return pastSearches;
	}

	public EditableComboBox getSearchCombo(){
		return searchCombo;
	}

    /**
     * Group-change callback registered in the constructor; it refreshes the all-items table of the
     * result tabs.
     */
    @Override
    public void onItemsChanged() {
        resultsTabs.getAllTable().tableModel.refresh();

    }

	/**
	 * Shared by layoutPanels for each titled group border.
	 */
	TitledBorder titledBorder;
}
