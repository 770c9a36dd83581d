/*
 * Popup window that searches the product, FX and stock sources for a typed phrase, filters and
 * sorts the hits, and lists them with the matched text highlighted. runSearch reads the field and
 * calls searchSymbols, which scans the exchange products and appends the results of searchFx and
 * searchStocks. It then sorts the combined list with EntryComparator and hands it to the
 * FrameListModel and the HighlightingCellRenderer. The helper listeners call back into runSearch,
 * handleButtonAction, handleMouseEvent and handleCopyAction. Hover state held in tooltipTarget and
 * tooltipShownAt is not assigned in this class; UpdateTooltipTask reads it through updateTooltip.
 */
package CVS.workspace;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.test.InstanceMonitor;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangeDirectory;
import CVS.contract.ExchangeRegistry;
import CVS.contract.ExchangesData;
import CVS.contract.FxContractFactory;
import CVS.contract.InstrumentUtils;
import CVS.contract.Security;
import CVS.contract.SecurityRecord;
import CVS.contract.SymbolInfoPanel;
import CVS.quotes.MatchFilter;
import CVS.quotes.MatchPosition;
import CVS.quotes.MatchScope;
import CVS.quotes.NamedSource;
import CVS.quotes.ServerAPI;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.Sorter;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.CVSCheckBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

public class SymbolSearchWindow extends PopupContent {
	//Tooltips feature
	private SymbolMouseHandler mouseHandler;
	/**
	 * Floating info panel for the hovered contract. It is created in the constructor after layout,
	 * and hideTooltip checks it for null.
	 */
	private SymbolInfoPanel tooltip;
	/**
	 * Volatile so that writes made on another thread are seen by updateTooltip. Null means nothing
	 * is hovered and hides the tooltip.
	 */
	volatile Contract tooltipTarget;
	/**
	 * Hover start time in milliseconds; the tooltip appears only once 400 ms have passed since
	 * this moment.
	 */
	volatile long tooltipShownAt;
	/**
	 * Task whose execute calls updateTooltip. dispose sets it to null, so getUpdateTask returns
	 * null afterwards.
	 */
	private RunnableTask updateTask;
	/**
	 * Optional callback whose cleanup is run when the Close action is handled.
	 */
	public ComponentCleanup closeListener;
	final RunnableTask getUpdateTask() { return this.updateTask; }

	/**
	 * Contract the tooltip was last filled with, compared by identity so that the same item is not
	 * re-set and moved again on every update.
	 */
	Contract shownTooltipItem;
	/**
	 * Determines if the tooltip should be updated after some hovering time
	 */
	final synchronized void updateTooltip() {
		try {
			// Worked example: with tooltipShownAt = 1000, a check at 1350 gives false and hides
			// the tooltip, while a check at 1400 or later shows it.
			boolean showTT = (tooltipTarget != null) && (tooltipShownAt + 400 <= System.currentTimeMillis());

			if (showTT) {
				// While the pointer stays on the same contract, nothing is redone, so the tooltip
				// keeps its first position instead of chasing the cursor.
				if (tooltipTarget != shownTooltipItem) {
					this.tooltip.setSymbol(this.tooltipTarget.getInstrument());
					shownTooltipItem = this.tooltipTarget;

					// The tooltip is placed 6 px right of and below the pointer, in screen
					// coordinates.
					int tX = (int) MouseInfo.getPointerInfo().getLocation().getX() + 6;
					int tY = (int) MouseInfo.getPointerInfo().getLocation().getY() + 6;

					this.tooltip.showAtXY(this, tX, tY);
				}
			} else hideTooltip();
		} catch (Throwable ex) {
			// Any failure is reported and not rethrown to the calling task.
			ErrorReporter.report(ex, getClass(), "Update tooltip");
		}
	}

	/**
	 * Clearing shownTooltipItem makes the next show re-fill and re-position the panel, even for
	 * the same contract.
	 */
	final void hideTooltip() {
		if (this.tooltip != null) {
			this.tooltip.closeWindow();
			shownTooltipItem = null;
		}
	}

	private JTextField	searchField	= null;
	private JLabel		searchLabel;
	private SearchFieldListener searchFieldListener;
	private ComponentButton	searchButton	= null;
	private CVSCheckBox caseSensitiveBox = null;
	private ComponentButton	closeButton		= null;
	private JScrollPane resultScrollPane = null;
	/**
	 * Package-visible because the listeners and the renderer work on this list.
	 */
	JList				resultList;
	private JPopupMenu		popupMenu;
	/**
	 * Row last right-clicked; handleCopyAction uses it as the copy source.
	 */
	private Contract			selectedItem;
	private JLabel		matchesLabel	= null;
	private SearchButtonListener buttonListener;
	/**
	 * Shared plain font, also read by HighlightingCellRenderer for its text area.
	 */
	Font				font;
	private RadioGroup	sortGroup;
	private RadioButton	symbolRadio;
	private RadioButton	nameRadio;
	private FilterListener	filterListener;
	private	CVSCheckBox		pitTradedBox;
	private	CVSCheckBox		electronicBox;
	private	CVSCheckBox		compositeBox;
	/**
	 * Comparator used by searchSymbols; its ascending flag is reset before every sort.
	 */
	private EntryComparator resultSorter;
	/**
	 * Not assigned in this class; on Close it only decides whether closeRequested is set.
	 */
	Contract activeItem;
	boolean closeRequested;

	public SymbolSearchWindow() {
		super();

		// Paired with onInstanceReleased in finalize, so the monitor can count live windows.
		InstanceMonitor.getInstance().onInstanceCreated(this.getClass());

		setTitle(Messages.getMessage("General", "Symbol Search Window"));
		setWindowType(2);

		initComponents();

		layoutComponents();

		tooltip = new SymbolInfoPanel();
		updateTask = new UpdateTooltipTask(this);

		KeyboardManager shortcuts = getShortcuts();
		// Escape is registered as an action named "Close", and the listener added next is the same
		// one that serves the Close button.
		shortcuts.registerAction(new KeyActionDescriptor("Close", KeyEvent.VK_ESCAPE), 2);
		shortcuts.addActionListener(this.buttonListener);

	}

	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
		super.finalize();
	}

	@Override
	public void dispose() {
		// Teardown runs only when canClose() returns false.
		if (canClose()) return;

		// Detaches the listeners attached in initComponents and layoutComponents before the window
		// is released.
		this.searchField.removeActionListener(searchFieldListener);
		this.searchButton.removeFireListener(buttonListener);
		this.closeButton.removeFireListener(buttonListener);

		this.compositeBox.removeKeyActionListener(filterListener);
		this.pitTradedBox.removeKeyActionListener(filterListener);
		this.electronicBox.removeKeyActionListener(filterListener);
		this.resultList.removeMouseListener(mouseHandler);
		this.resultList.removeMouseMotionListener(mouseHandler);
		this.resultList.removeMouseWheelListener(mouseHandler);
		// The tooltip is hidden while the tooltip field is still usable.
		hideTooltip();

		if (closeListener != null) {
			closeListener = null;
		}

		updateTask = null;

		super.dispose();
	}

	private void initComponents() {
		this.font = FontFactory.getFont(FontStyle.STYLE_PLAIN);
		FontMetrics fM = FallbackFont.getMetrics(this.font);
		// Row height is the font's line height plus 6 px of padding. It pins the height of the
		// search field and the case-sensitive checkbox.
		int labelHeight = fM.getHeight() + 6;

		// Ascending only as a start value; searchSymbols overrides it from the sort radio on each
		// search.
		resultSorter = new EntryComparator(this);
		resultSorter.setAscending(true);

		//event listeners
		this.filterListener = new FilterListener(this);
		this.searchFieldListener = new SearchFieldListener(this);

		//Search group dimensions
		//search field
		this.searchField = new JTextField();
		this.searchField.setFont(font);
		this.searchField.setColumns(15);
		// Width comes from 15 text columns and height from labelHeight. Setting minimum, maximum
		// and preferred to the same size keeps BoxLayout from stretching the field.
		Dimension buttonMinimumWidth = new Dimension(this.searchField.getPreferredSize().width, labelHeight);
		this.searchField.setMinimumSize(buttonMinimumWidth);
		this.searchField.setMaximumSize(buttonMinimumWidth);
		this.searchField.setPreferredSize(buttonMinimumWidth);
		this.searchField.setEditable(true);
		// Pressing Enter in the field fires SearchFieldListener.
		this.searchField.addActionListener(this.searchFieldListener);

		//search label
		this.searchLabel = new JLabel(Messages.getMessage("General", "Enter search phrase"));
		this.searchLabel.setFont(font);

		//case sensitive checkbox
		this.caseSensitiveBox = new CVSCheckBox("Case sensitive", Messages.getMessage("General", "Case sensitive"));
		this.caseSensitiveBox.setFont(font);
		this.caseSensitiveBox.setFixedHeight(labelHeight);

		//search button
		this.buttonListener = new SearchButtonListener(this);
		// The ids "Search" and "Close" are the same strings handleButtonAction compares against;
		// the visible captions are localized separately.
		this.searchButton = new ComponentButton("Search");
		this.searchButton.setText(Messages.getMessage("News", "Search"));
		this.searchButton.setFont(font);
		this.searchButton.setFocusPainted(false);
		this.searchButton.addFireListener(this.buttonListener);
		// Button width is the pixel width of the untranslated word plus 40 px of padding. For
		// example, text 38 px wide gives a 78 px button.
		int btnW = fM.stringWidth("Search") + 40;
		this.searchButton.setFixedWidth(btnW);

		// add popup menu
		this.popupMenu = new JPopupMenu();
		popupMenu.setFont(font);

		CopyMenuListener copyListener = new CopyMenuListener(this);

		JMenuItem copyMenuItem = new JMenuItem();
		copyMenuItem.setFont(font);
		// handleCopyAction checks for this exact command string before copying.
		copyMenuItem.setActionCommand("Copy to clipboard");
		copyMenuItem.setText(Messages.getMessage("General", "Copy to clipboard"));
		copyMenuItem.addActionListener(copyListener);
		this.popupMenu.add(copyMenuItem);
		

		//Search result handler
		this.resultList = new JList(new FrameListModel());
		// The menu becomes a child of the list; handleMouseEvent shows it on a right-click over a
		// row.
		this.resultList.add(this.popupMenu);
		this.resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		//Create special renderer
		HighlightingCellRenderer rndr = new HighlightingCellRenderer(this, this.resultList);
		this.resultList.setCellRenderer(rndr);

		//Listener
		mouseHandler = new SymbolMouseHandler(this);
		this.resultList.addMouseListener(mouseHandler);
		this.resultList.addMouseMotionListener(mouseHandler);
		this.resultList.addMouseWheelListener(mouseHandler);

		Dimension d = new Dimension(500, 300);
		//set dimension of the scrollpane
		this.resultScrollPane = new JScrollPane(this.resultList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.resultScrollPane.setPreferredSize(d);

		// matches label
		this.matchesLabel = new JLabel(Messages.getMessage("General", "Matches Found:") + " _");
		this.matchesLabel.setFont(font);

		//close button
		this.closeButton = new ComponentButton("Close");
		this.closeButton.setText(Messages.getMessage("General", "Close"));
		this.closeButton.setFont(font);
		this.closeButton.setFocusPainted(false);
		this.closeButton.addFireListener(this.buttonListener);
		btnW = fM.stringWidth("Close") + 40;
		this.closeButton.setFixedWidth(btnW);
	}

	private void layoutComponents() {
		//search panel
		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.X_AXIS));
		searchPanel.add(this.searchLabel);
		searchPanel.add(Box.createHorizontalGlue());

		JPanel searchField = new JPanel();
		searchField.setLayout(new BoxLayout(searchField, BoxLayout.X_AXIS));
		searchField.add(this.searchField);
		searchField.add(Box.createHorizontalStrut(5));
		searchField.add(this.caseSensitiveBox);
		searchField.add(Box.createHorizontalStrut(5));
		searchField.add(this.searchButton);
		searchField.add(Box.createHorizontalGlue());
		
		//radio buttons -sort
		HashMap<String, String> keyValues = new HashMap<String, String>(1);
		// The ids "Symbol" and "Name" are the strings handleButtonAction matches; both radios
		// rerun the search.
		this.symbolRadio = new RadioButton("Symbol", "");
		this.symbolRadio.setFont(FontFactory.getFont(FontStyle.STYLE_PLAIN));
		this.symbolRadio.setText(Messages.getMessage("Properties", "Symbol"));
		this.symbolRadio.addActionListener(this.buttonListener);

		this.nameRadio = new RadioButton("Name", "");
		this.nameRadio.setFont(FontFactory.getFont(FontStyle.STYLE_PLAIN));
		this.nameRadio.setText(Messages.getMessage("OrderEntry", "Name"));
		this.nameRadio.addActionListener(this.buttonListener);

		this.sortGroup = new RadioGroup();
		this.sortGroup.addRadio(this.symbolRadio);
		this.sortGroup.addRadio(this.nameRadio);
		// Symbol is the default choice, which makes the first sort ascending.
		this.symbolRadio.setSelected(true);
		
		ComponentPanel radioPanel = new ComponentPanel();
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
		radioPanel.add(this.symbolRadio);
		radioPanel.add(Box.createHorizontalGlue());
		radioPanel.add(this.nameRadio);
		
		ComponentPanel sortGroup = new ComponentPanel();
		TitledBorder sortBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Sort by"));
		sortBorder.setTitleFont(font);
		sortGroup.setBorder(sortBorder);
		sortGroup.add(Box.createVerticalGlue());
		sortGroup.add(radioPanel);
		sortGroup.add(Box.createVerticalGlue());
		
		//filter: pittraded
		keyValues.put("type", Messages.getMessage("OrderEntry", "Pit-Traded"));
		this.pitTradedBox = new CVSCheckBox("Show Pit-Traded", "");
		this.pitTradedBox.setFont(FontFactory.getFont(FontStyle.STYLE_PLAIN));
		this.pitTradedBox.setText(Messages.getMessage("MenuItems", "id_search_filter", keyValues));
		this.pitTradedBox.onAction();
		// Defaults hide pit-traded (precision 1) and composite (precision 0) items and show
		// electronic ones (precision 2); see matchesFilters.
		this.pitTradedBox.setSelected(false);
		this.pitTradedBox.addKeyActionListener(this.filterListener);
		
		ComponentPanel pitTradedPanel = new ComponentPanel();
		pitTradedPanel.setLayout(new BoxLayout(pitTradedPanel, BoxLayout.X_AXIS));
		pitTradedPanel.add(this.pitTradedBox);
		pitTradedPanel.add(Box.createHorizontalGlue());
		
		//filter: Composite
		keyValues.put("type", Messages.getMessage("OrderEntry", "Composite"));
		this.compositeBox = new CVSCheckBox("Show Composite", "");
		this.compositeBox.setFont(FontFactory.getFont(FontStyle.STYLE_PLAIN));
		this.compositeBox.setText(Messages.getMessage("MenuItems", "id_search_filter", keyValues));
		this.compositeBox.onAction();
		this.compositeBox.setSelected(false);
		this.compositeBox.addKeyActionListener(this.filterListener);
		
		ComponentPanel compositePanel = new ComponentPanel();
		compositePanel.setLayout(new BoxLayout(compositePanel, BoxLayout.X_AXIS));
		compositePanel.add(this.compositeBox);
		compositePanel.add(Box.createHorizontalGlue());
		
		//filter: Electronic
		keyValues.put("type", Messages.getMessage("OrderEntry", "Electronic"));
		this.electronicBox = new CVSCheckBox("Show Electronic", "");
		this.electronicBox.setFont(FontFactory.getFont(FontStyle.STYLE_PLAIN));
		this.electronicBox.setText(Messages.getMessage("MenuItems", "id_search_filter", keyValues));
		this.electronicBox.onAction();
		this.electronicBox.setSelected(true);
		this.electronicBox.addKeyActionListener(this.filterListener);
		
		ComponentPanel electronicPanel = new ComponentPanel();
		electronicPanel.setLayout(new BoxLayout(electronicPanel, BoxLayout.X_AXIS));
		electronicPanel.add(this.electronicBox);
		electronicPanel.add(Box.createHorizontalGlue());
		
		ComponentPanel filterPanel = new ComponentPanel();
		filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.X_AXIS));
		filterPanel.add(pitTradedPanel);
		filterPanel.add(compositePanel);
		filterPanel.add(electronicPanel);
		
		ComponentPanel filterGroup = new ComponentPanel();
		filterGroup.setLayout(new BoxLayout(filterGroup, BoxLayout.Y_AXIS));
		TitledBorder filtersBorder = BorderFactory.createTitledBorder(Messages.getMessage("PositionMonitor", "Filters"));
		filtersBorder.setTitleFont(font);
		filterGroup.setBorder(filtersBorder);
		filterGroup.add(Box.createVerticalGlue());
		filterGroup.add(filterPanel);
		filterGroup.add(Box.createVerticalGlue());
		
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
		optionsPanel.add(sortGroup);
		optionsPanel.add(filterGroup);

		//bottom panel
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.add(this.matchesLabel);
		bottomPanel.add(Box.createHorizontalGlue());
		bottomPanel.add(this.closeButton);
		bottomPanel.add(Box.createHorizontalStrut(10));

		//add the vertical box to get it aligned in the window
		ComponentPanel top = new ComponentPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.add(searchPanel);
		top.add(searchField);
		top.add(optionsPanel);
		top.add(Box.createVerticalStrut(5));
		top.add(this.resultScrollPane);
		top.add(Box.createVerticalStrut(5));
		top.add(bottomPanel);

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setLayout(new BorderLayout());
		add(top, BorderLayout.CENTER);
		// Help panel keyed to this window, placed under all other content.
		add(new VideoHelpPanel("CVS.Workspaces.SymbolSearchWindow"), BorderLayout.SOUTH);
	}

	/**
	 * This function will do generic search on all symbols
	 * @param pItem			The search pattern.
	 *
	 * @return		The search result
	 */
	private ObjectList searchSymbols(String pItem) {
		// Collects hits from all three sources, applies the current sort and returns them. An
		// exception stops collection early, but whatever was gathered is still sorted and
		// returned.
		ObjectList x = new ObjectList();
		String item = pItem; //will modify it

		try {
			Iterator iter = ExchangesData.getInstance().iterateProducts();

			boolean caseSensitive = this.caseSensitiveBox.isSelected();

			String view = "";

			// The query is lowercased once, and each candidate's toString is lowercased per
			// comparison. For example, "Cl" becomes "cl" and matches any product whose text
			// contains "CL", "cl" or "Cl".
			if (!caseSensitive) item = item.toLowerCase();

			ContractFactory contractFactory = ContractFactory.getInstance();

			while (iter.hasNext()) {
				Security exchangeDataItem = (Security)iter.next(); //exchangeDataItem with all extra data

				if (!caseSensitive)
					view = exchangeDataItem.toString().toLowerCase();
				else view = exchangeDataItem.toString(); 

				if (view.indexOf(item) >= 0) {
					// Products are converted to contracts only when they match both the text and
					// the checkbox filters.
					if(matchesFilters(exchangeDataItem)) {
						//generate new contract from exchangeDataItem item
						x.add(contractFactory.createContract(exchangeDataItem));
					}
				}
			}

			// The query may already be lowercased here; searchFx and searchStocks still detect
			// their prefixes because they compare in upper case.
			ObjectList fxResult = searchFx(item, caseSensitive);

			for (int i = 0; i < fxResult.size(); i++) {
				x.add((Contract)fxResult.get(i));
			}

			// Each temporary list is released once its elements have been copied into x.
			fxResult.release();

			ObjectList stocks = searchStocks(item, caseSensitive);

			for (int i = 0; i < stocks.size(); i++) {
				x.add((Contract)stocks.get(i));
			}

			stocks.release();

		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "Symbols - search the symbols for: " + item);
		}

		// The ascending flag is true only while the Symbol radio is selected, so choosing Name
		// sorts the same comparator descending.
		resultSorter.setAscending(this.symbolRadio.isSelected());
		Sorter.sort(x, resultSorter);

		return x;
	}

	/**
	 * Special method to get all currency contracts
	 */
	private ObjectList searchFx(String pItem, boolean pCaseSensitive) {
		// Returns an empty list when the FX feature is off.
		ObjectList x = new ObjectList();

		if (FeatureGate.isFxEnabled()) {
			String  item     = pItem;
			try {
				boolean isPrefix = false;

				//check Fx prefix
				if (pCaseSensitive) {
					// Worked example: with case sensitivity off, "fx.eur" is uppercased to
					// "FX.EUR", which starts with "FX." and becomes "eur". Only FX contracts whose
					// text starts with "eur" then match. With case sensitivity on, the prefix must
					// be exactly "FX.".
					if (item.startsWith("FX.")) {
						isPrefix = true;
						item = item.substring(3);
					}
				} else {
					if (item.toUpperCase().startsWith("FX.")) {
						isPrefix = true;
						item = item.substring(3);
					}

					item = item.toLowerCase();
				}

				ExchangeRegistry  reg      = ExchangeRegistry.getInstance();
				Enumeration       keys     = reg.getExchangeKeys();
				ObjectList        fxList;
				Security          exchangeDataItem;
	
				while (keys.hasMoreElements()) {
					String view = "";
	
					String val = (String)keys.nextElement();
	
					fxList = reg.getContractsFor(val);
	
					// Exchanges that have no contract list are skipped.
					if (fxList == null) continue;
	
					for (int i = 0; i < fxList.size(); i++) {
	
						exchangeDataItem = (Security)fxList.get(i); //exchangeDataItem with extra data
						
						// Here the filters are checked before the text match, the reverse of the
						// product loop, but the outcome is the same.
						if(matchesFilters(exchangeDataItem)) {
							
							if (!pCaseSensitive)
								view = exchangeDataItem.toString().toLowerCase();
							else view = exchangeDataItem.toString(); 
	
							if (isPrefix) {
								if (view.startsWith(item)) {
									x.add(FxContractFactory.fromContract(exchangeDataItem));
								}
							} else {
								if (view.indexOf(item) >= 0) {
									x.add(FxContractFactory.fromContract(exchangeDataItem));
								}
							}
						}
					}
					
					// Each exchange's list is released after it is scanned.
					fxList.release();
				}
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "Symbols - search the FX for: " + item);
				// On failure, partial FX matches are dropped and an empty list is returned.
				return new ObjectList(0);
			}
		}

		return x;
	}

	/**
	 * Special method to get quotes
	 */
	private ObjectList searchStocks(String pItem, boolean pCaseSensitive) {
		// Searches two stock sources: the quote handler's search, then the exchange directory's
		// records. The three filter checkboxes are not consulted here.
		ObjectList x = new ObjectList();

		if (FeatureGate.isStocksEnabled()) {
			String  item     = pItem;
			try {

				boolean isPrefix = false;

				//check quote prefix
				if (pCaseSensitive) {
					// Example: "S.IBM", or "s.ibm" when case-insensitive, turns into "IBM" or
					// "ibm" and switches both passes from contains matching to starts-with
					// matching.
					if (item.startsWith("S.")) {
						isPrefix = true;
						item = item.substring(2);
					}
				} else {
					if (item.toUpperCase().startsWith("S.")) {
						isPrefix = true;
						item = item.substring(2);
					}
	
					item = item.toLowerCase();
				}

				// The prefix flag selects START matching and its absence selects CONTENT matching,
				// mirroring the rule used in the directory pass below.
				ObjectList quotes = ServerAPI.getInstance().getQuoteHandler().getFutures()
						.searchStocks(isPrefix ? new MatchFilter(item, MatchScope.ALL, MatchPosition.START)
								: new MatchFilter(item, MatchScope.ALL, MatchPosition.CONTENT));

				x.ensureCapacity(x.size() + quotes.size());

				for (int i = 0; i < quotes.size(); i++) {
					// Each hit is unwrapped from its NamedSource before being added.
					x.add(((NamedSource)quotes.get(i)).getSource());
				}

				quotes.release();
				// Directory records are tested with the same prefix or contains rule and converted
				// through InstrumentUtils.
				Iterator iter = ExchangeDirectory.getInstance().getSymbolIterator();

				while (iter.hasNext()) {
					SecurityRecord rec = (SecurityRecord)iter.next(); //exchangeDataItem with all extra data

					String         view = "";

					if (!pCaseSensitive)
						view = rec.toString().toLowerCase();
					else view = rec.toString(); 

					if (isPrefix) {
						if (view.startsWith(item)) {
							x.add(InstrumentUtils.fromSecurity(rec));
						}
					} else {
						if (view.indexOf(item) >= 0) {
							x.add(InstrumentUtils.fromSecurity(rec));
						}
					}
				}
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "Symbols - search the stocks for: " + item);
				// On failure, partial stock matches are dropped and an empty list is returned.
				return new ObjectList(0);
			}
		}

		return x;
	}

	/**
	 * Reruns the whole search for the current field text. It serves the Search button, Enter in
	 * the field, and changes to the sort or filter options.
	 */
	void runSearch() {
		String item = this.searchField.getText();

		// An empty field does nothing, so the previous results and match count stay on screen.
		if (!item.equals("")) {
			FrameListModel model = (FrameListModel)this.resultList.getModel();
			// Old rows are cleared before the new result view is added.
			model.clear();

			HighlightingCellRenderer rndr = (HighlightingCellRenderer)this.resultList.getCellRenderer();

			ObjectList x = searchSymbols(item);
			model.addItem(x.getView());

			// The renderer's term changes only when something was found; with zero rows the old
			// term has nothing to highlight.
			if (x.size() > 0) {
				rndr.setSearchText(item, this.caseSensitiveBox.isSelected());
			}

			matchesLabel.setText(Messages.getMessage("General", "Matches Found:") + " " + x.size());
		}
	}

	void handleMouseEvent(MouseEvent pEvent) {
		try {
			if (pEvent.getButton() == MouseEvent.BUTTON3) {
				// JList returns -1 only for an empty list. A click below the last row maps to the
				// nearest row, which is then the one selected.
				int x = this.resultList.locationToIndex(pEvent.getPoint());
				if(x >= 0) {
					Contract c = (Contract) this.resultList.getModel().getElementAt(x);
					this.selectedItem = c;
					if(this.selectedItem != null) this.popupMenu.show(this.resultList, pEvent.getX(), pEvent.getY());
				}
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(), "Event mouse released");
		}
	}

	void handleCopyAction(ActionEvent pEvent) {
		try {
			// Only a contract whose long name is non-null is copied, and only for the copy
			// command.
			if(pEvent.getActionCommand().equals("Copy to clipboard") && this.selectedItem != null && this.selectedItem.getInstrument().getNameLong() != null) {
				ClipboardHelper.setString(this.selectedItem.getInstrument().getNameLong());
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(), "Popup menu action");
		}
	}

	void handleButtonAction(String pItem) {
		// "Search" and "Close" are compared by content. The remaining ids are compared by
		// reference, so they match only when the caller passes the identical String instance.
		if (pItem.equals("Search")) {
			runSearch();
		} else if (pItem.equals("Close")) {
			// Close is flagged only when a contract is active. The cleanup callback then runs
			// before the superclass close request.
			if(this.activeItem != null) this.closeRequested = true;
			if(this.closeListener != null) this.closeListener.cleanup();
			super.requestClose();
		} else if (pItem == "Symbol") {
			// Sort and filter changes rerun the search so the list reflects the new options.
			runSearch();
		} else if (pItem == "Name") {
			runSearch();
		} else if (pItem == "Show Pit-Traded") {
			runSearch();
		} else if (pItem == "Show Composite") {
			runSearch();
		} else if (pItem == "Show Electronic") {
			runSearch();
		}
	}

	/**
	 * Filters on getPrecision(): 1 is dropped unless Pit-Traded is checked, 2 is dropped unless
	 * Electronic is checked, and 0 is dropped unless Composite is checked. Any other value always
	 * passes.
	 */
	private boolean matchesFilters(Security pItem) {
		if(!this.pitTradedBox.isSelected() && pItem.getPrecision() == 1) return false;
		if(!this.electronicBox.isSelected() && pItem.getPrecision() == 2) return false;
		if(!this.compositeBox.isSelected() && pItem.getPrecision() == 0) return false;
		return true;
	}

}
