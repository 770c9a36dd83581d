package CVS.workspace;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.M.monthchange.CategoryNode;
import CVS.M.monthchange.ContractExclusionSet;
import CVS.M.monthchange.EverythingMonthChange;
import CVS.M.monthchange.ExchangeNode;
import CVS.M.monthchange.ExtendedMonthChange;
import CVS.M.monthchange.MonthChangeBase;
import CVS.M.monthchange.MonthChangeCellRenderer;
import CVS.M.monthchange.PairMonthChange;
import CVS.M.monthchange.SymbolMonthChange;
import CVS.M.monthchange.TreeFilter;
import CVS.M.monthchange.TreePathSet;
import CVS.M.monthchange.TreeUtils;
import CVS.M.treefilter.view.BasicItem;
import CVS.M.treefilter.view.CodedItem;
import CVS.M.treefilter.view.CodedLabelItem;
import CVS.M.treefilter.view.InstrumentItem;
import CVS.M.treefilter.view.InstrumentsGroupItem;
import CVS.M.treefilter.view.ItemCellEditor;
import CVS.M.treefilter.view.ItemCellRenderer;
import CVS.M.treefilter.view.ItemMatcher;
import CVS.M.treefilter.view.SelectableItem;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.i18n.Messages;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * GUI window that allows for the selection of contracts to change. The
 * contracts selected for change are displayed in a panel.
 */
public class ChangeContractWindow extends PopupContent implements ItemMatcher {

	
	/** Buttons at bottom of the window. */
	private OkCancelPane buttonBar;
	
	/**
	 * Boolean value indicate whether the window was dismissed
	 * by the user, or by pressing the OK button.
	 **/
	private boolean applied;
	
	/** ComboBox used to select the month to change contracts from. */
	private TextComboBox oldMonthCombo;
	
	/** ComboBox used to select the month to change contracts to. */
	private TextComboBox newMonthCombo;
	
	/** ComboBox used to select the year, in combination with the month, to change contracts from. */
	private TextComboBox oldYearCombo;
	
	/** ComboBox used to select the year, in combination with the month, to change contracts to. */
	private TextComboBox newYearCombo;
	
	/** Label of combo box used to select the old month contracts to change from. */
	private JLabel oldMonthLabel;
	
	/** Label of combo box used to select the new month contracts to change to. */
	private JLabel newMonthLabel;
	
	/** Label of combo box used to select the year on the old contracts. */
	private JLabel oldYearLabel;
	
	/** Label of combo box used to select the year on the new contracts. */
	private JLabel newYearLabel;

	/** Label describing the preview panel. */
	private JLabel previewLabel;
	
	/** The selected month of the contracts to change. */
	private String oldMonth;
	
	/** The selected month to change the contracts to. */
	private String newMonth;
	
	/** The selected year of the contracts to change. */
	private String oldYear;
	
	/** The selected year to change the contracts to. */
	private String newYear;
	
	/** Scrollpane containing the contract tree. */
	private JScrollPane treeScroll;
	
	/** Holds a representation of the available contracts and a means to select those to change. */
	private JTree contractTree;
	
	/** Listens for selection events on the contract tree. */
	private TreeSelectionHandler treeSelectionListener;
	
	/** Titled border around old and new month and year comboboxes. */
	private TitledBorder titledBorder;
	
	
	// -- Tree models

	/** Filter field and filtering of the contract tree. */
	private TreeFilter treeView;

	/** Exchanges, categories and symbols selected for the contract change. */
	private ContractExclusionSet selection;
	
	/** Paths of the selected tree items. */
	private TreePathSet keys;
	
	final SettingsStore contractSource;
	
	final WorkspacesPane session;
	/**
	 * Passed to TreeFilter; this class only creates it.
	 */
	Map selections;
	private TreeExpansionHandler expansionListener;
	
	
	// -- Last seen combo box values

	private String initialOldMonth;
	private String initialOldYear;
	private String initialNewMonth;
	private String initialNewYear;

	/** Listens for selections on the month and year comboboxes. */
	private MonthButtonListener comboListener;

	/** Preview of contracts selected for change. */
	private JList previewList;

	/** List model used in the preview list box. Identifies the contracts selected for change. */
	private DefaultListModel previewModel;
	
	
	// -- Controls

	private TreeMouseListener mouseListener;

	/** Scroll pane used for the preview box. */
	private JScrollPane previewScroll;

	/**
	 * Root as first built. onPreviewClick compares it with the model's current root.
	 */
	private TreeNode rootNode;

	private ItemCellEditor treeCellEditor;
	
	

	// ---------------------------------------------------------------
	// Construction
	// ---------------------------------------------------------------

	/** 
	 * Instantiate the contract change window.
	 * 
	 * @param contractSource the settings store.
	 * @param session the workspaces pane.
	 */
	public ChangeContractWindow(SettingsStore contractSource, WorkspacesPane session) {

		this.contractSource = contractSource;
		this.session = session;
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		applied = false;

		initModels();
		layoutWindow();
		
		// Must follow layoutWindow: setFont also touches treeScroll and titledBorder, which are
		// created during layout. Earlier, it would throw inside the catch and leave later
		// components without the font.
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		sizeComboBoxes();
		
		setWindowType(1);
		
	}

	
	@Override
	public void release() {

		if (canClose()) {
			// Already released
			return;
		}
		
		// Any failure is reported and the remaining release steps are skipped, including
		// super.releaseResources.
		try {
		
			buttonBar.removeListener(getActionListener());
			buttonBar.dispose();
			
			oldMonthCombo.removeActionListener(comboListener);
			oldMonthCombo.dispose();
			newMonthCombo.removeActionListener(comboListener);
			newMonthCombo.dispose();
			
			oldYearCombo.removeActionListener(comboListener);
			oldYearCombo.dispose();
			newYearCombo.removeActionListener(comboListener);
			newYearCombo.dispose();
			
			oldMonthLabel = null;
			newMonthLabel = null;
			oldYearLabel = null;
			newYearLabel = null;
			
			
			contractTree.removeTreeSelectionListener(treeSelectionListener);
			contractTree = null;
			treeSelectionListener = null;
			
			if(treeCellEditor!=null) {
				
				treeCellEditor.dispose();
				treeCellEditor = null;
			}
					
			selection.release();
			
			keys.release();
			
			super.release();
			
		} catch(Throwable error) {

			ErrorReporter.report(error, getClass(), "Release window components");
		}
	}

	@Override
	protected void finalize() throws Throwable {

		// Pairs with onInstanceCreated in the constructor so the monitor can count live windows.
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}

	// ---------------------------------------------------------------
	// Model
	// ---------------------------------------------------------------

	/** Create data models that support GUI components. */
	private void initModels() {

		selection = new ContractExclusionSet();
		keys = new TreePathSet();
		selections = new HashMap();
		// Created before initTree, which registers it on the tree.
		expansionListener = new TreeExpansionHandler(this);

		initButtons();
		initMonthYearControls();
		// Must run after selection and keys exist, because building the tree uses keys for the
		// root name and path joining.
		initTree();
		// Must run after initTree: the preview list reuses the mouse listener that initTree
		// creates.
		initPreview();
	}


	/** Instantiate the tree model. */
	private void initTree() {

		Map builtTree = buildTreeMap();
		contractTree = createTree(builtTree);
		treeView = new TreeFilter(contractTree, selections);

		// The renderer and the editor read the filter text on every call, so each paint reflects
		// the current filter without re-registering.
		Supplier<String> supplier = () -> treeView.getFilterField().getText();
		ItemCellRenderer renderer = new ItemCellRenderer(supplier, this);
		contractTree.setCellRenderer(renderer);
		
		treeCellEditor = new ItemCellEditor(contractTree, supplier, this);
		contractTree.setCellEditor(treeCellEditor);
		contractTree.setEditable(true);
		
		treeSelectionListener = new TreeSelectionHandler(this);
		contractTree.addTreeSelectionListener(treeSelectionListener);
		mouseListener = new TreeMouseListener(this);
		contractTree.addMouseListener(mouseListener);
		

		contractTree.addTreeExpansionListener(expansionListener);
		rootNode = (TreeNode)contractTree.getModel().getRoot();

	}


	/** Instantiate the combo boxes that select old and new year and month for futures. */
	private void initMonthYearControls() {

		String monthTitle;
		
		comboListener = new MonthButtonListener(this);
		
		monthTitle = Messages.getMessage("Charts", "Old month") + ": ";
		oldMonthLabel = new JLabel(monthTitle);
		oldMonthCombo = new TextComboBox("Old Month");
		oldMonthCombo.setModel(new DefaultComboBoxModel(monthOptions()));
		oldMonthCombo.setActionCommand("Old Month");
		oldMonthCombo.addActionListener(comboListener);
		// A DefaultComboBoxModel built from a non-empty Vector selects its first element, so the
		// selected item is not null here.
		initialOldMonth = ((FutureMonthCode)oldMonthCombo.getModel().getSelectedItem()).getCode();
		
		monthTitle = Messages.getMessage("Charts", "New month") + ": ";
		newMonthLabel = new JLabel(monthTitle);
		newMonthCombo = new TextComboBox("New Month");
		newMonthCombo.setModel(new DefaultComboBoxModel(monthOptions()));
		newMonthCombo.setActionCommand("New Month");
		newMonthCombo.addActionListener(comboListener);
		initialNewMonth = ((FutureMonthCode)newMonthCombo.getModel().getSelectedItem()).getCode();

		monthTitle = Messages.getMessage("Charts", "Old year") + ": ";
		oldYearLabel = new JLabel(monthTitle);
		oldYearCombo = new TextComboBox("Old Year");
		oldYearCombo.setModel(new DefaultComboBoxModel(yearOptions()));
		// Set before the listener is attached, so choosing the default does not fire
		// comboListener. Index 1 is the current year because yearOptions starts one year back: for
		// year Y the list is Y-1 to Y+9.
		oldYearCombo.setSelectedIndex(1);
		oldYearCombo.setActionCommand("Old Year");
		oldYearCombo.addActionListener(comboListener);
		initialOldYear = (String) oldYearCombo.getModel().getSelectedItem();
		
		
		monthTitle = Messages.getMessage("Charts", "New year") + ": ";
		newYearLabel = new JLabel(monthTitle);
		newYearCombo = new TextComboBox("New Year");
		newYearCombo.setModel(new DefaultComboBoxModel(yearOptions()));
		newYearCombo.setSelectedIndex(1);
		newYearCombo.setActionCommand("New Year");
		newYearCombo.addActionListener(comboListener);
		initialNewYear = (String) newYearCombo.getModel().getSelectedItem();
		
	}


	/** Instantiate the preview box. */
	private void initPreview() {

		previewLabel = new JLabel("Preview");
		previewList = new JList();
		previewScroll = new StyledScrollPane(previewList);
		previewList.addMouseListener(mouseListener);
		
		MonthChangeCellRenderer renderer = new MonthChangeCellRenderer();
		previewList.setCellRenderer(renderer);
		previewList.setFont(getFont());
		previewModel = new DefaultListModel();
		previewList.setModel(previewModel);
	}

	
	/** Instantiate the window buttons. */
	private void initButtons() {

		buttonBar = new OkCancelPane(0, 5);
		buttonBar.addListener(getActionListener());
		buttonBar.renameControl("Ok", Messages.getMessage("General", "id_apply"));
		buttonBar.renameControl("Cancel", Messages.getMessage("General", "Close"));
		
		// getFont returns the factory font here, so button sizes scale with the default font size
		// even before the constructor calls setFont.
		int textSize = getFont().getSize();
		int buttonLength = (int) SwingUtils2.linearScale(120, 300, textSize);
		int buttonHeight = (int) SwingUtils2.linearScale(28, 60, textSize);;
		buttonBar.setControlSize("Ok", buttonLength, buttonHeight);
		buttonBar.setControlSize("Cancel", buttonLength, buttonHeight);
		
	}


	// ---------------------------------------------------------------
	// User interface
	// ---------------------------------------------------------------

	/** Construct the contract change GUI window. */
	private void layoutWindow() {
		
		ComponentPanel content = createRowPair(createTreePanel(), createSelectionPanel());

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(Box.createVerticalStrut(10));
		add(content);
		add(Box.createVerticalStrut(15));
		add(buttonBar);
	}


	/** Lay out the tree and search box in one section of the window. */
	private ComponentPanel createTreePanel() {
		
		treeScroll = new JScrollPane(contractTree);
		treeScroll.setPreferredSize(new Dimension(250, 450));

		ComponentPanel panel = new ComponentPanel();

		panel.setLayout(new BorderLayout(10,  5));
		panel.add(createTreeHeader(), BorderLayout.NORTH);
		panel.add(treeScroll, BorderLayout.CENTER);
		
		return panel;
	}


	/** Lay out the symbol label and the tree filter field. */
	private ComponentPanel createTreeHeader() {

		Font titleFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		// The symbol label gets the bold font's line height plus 10 px of padding.
		int labelHeight = getFontMetrics(titleFont).getHeight() + 10;
		AutoSizeLabel symbolLabel = new AutoSizeLabel(Messages.getMessage("General", "id_symbol"));
		symbolLabel.setFont(titleFont);
		symbolLabel.setFixedHeight(labelHeight);
		symbolLabel.setVerticalAlignment(SwingConstants.CENTER);

		ComponentPanel textBox = new ComponentPanel();
		textBox.setLayout(new BorderLayout());
		textBox.add(treeView.getFilterField(), BorderLayout.CENTER);
		textBox.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));

		ComponentPanel panel = new ComponentPanel();

		panel.setLayout(new BorderLayout(10, 10));
		panel.add(symbolLabel, BorderLayout.WEST);
		panel.add(textBox, BorderLayout.CENTER);

		return panel;
	}


	/** Lay out the components used to select the contracts for changing. */
	private ComponentPanel createSelectionPanel() {
		
		ComponentPanel panel = new ComponentPanel();
		
		panel.setLayout(new BorderLayout());
		panel.add(createMonthYearPanel(), BorderLayout.NORTH);
		panel.add(createPreviewPanel(), BorderLayout.CENTER);

		return panel;
	}

	
	/** Lay out the panel used to select the month and year for old and new contracts. */
	private ComponentPanel createMonthYearPanel() {
		
		ComponentPanel panel = new ComponentPanel();
		
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Change Month and Year"));
		panel.setBorder(titledBorder);
		
		ComponentPanel lab1Box = createLabelledRow(oldMonthLabel, oldMonthCombo);
		ComponentPanel lab2Box = createLabelledRow(newMonthLabel, newMonthCombo);
		ComponentPanel lab3Box = createLabelledRow(oldYearLabel, oldYearCombo);
		ComponentPanel lab4Box = createLabelledRow(newYearLabel, newYearCombo);

		
		ComponentPanel left = createColumnPair(lab1Box, lab3Box);
		ComponentPanel right = createColumnPair(lab2Box, lab4Box);

		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.add(Box.createVerticalStrut(10));
		panel.add(left);
		panel.add(Box.createVerticalStrut(10));
		panel.add(right);

		ComponentPanel main = new ComponentPanel();
		main.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 5));
		main.add(panel);
		
		return main;
	}

	
	/** Lay out the preview element of the contract change pop-up. */
	private ComponentPanel createPreviewPanel() {

		ComponentPanel head = new ComponentPanel();
		
		head.setLayout(new BoxLayout(head, BoxLayout.LINE_AXIS));
		head.add(previewLabel);
		head.add(Box.createHorizontalGlue());
		
		head.setBorder(BorderFactory.createEmptyBorder(10, 26, 0, 15));

		ComponentPanel body = new ComponentPanel();
		body.setLayout(new BorderLayout());
		body.add(previewScroll, BorderLayout.CENTER);
		
		body.setBorder(BorderFactory.createEmptyBorder(5, 17, 0, 15));

		ComponentPanel column = new ComponentPanel();
		
		column.setLayout(new BoxLayout(column, BoxLayout.PAGE_AXIS));
		column.setAlignmentX(Component.LEFT_ALIGNMENT);

		column.add(head);
		column.add(body);
		
		return column;
	}

	
	/** Line up the two components on the same row. */
	private ComponentPanel createRowPair(ComponentPanel comp1, ComponentPanel comp2) {
		
		ComponentPanel panel = new ComponentPanel();
		
		// A one-row grid gives the tree panel and the selection panel equal widths.
		panel.setLayout(new GridLayout(1, 2));
		panel.add(comp1);
		panel.add(comp2);
		
		return panel;
	}

	
	/** Lay out a label and combo box on a single, labelled row. */
	private ComponentPanel createLabelledRow(final JLabel label, final TextComboBox box) {

		ComponentPanel panel = new ComponentPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(Box.createHorizontalGlue());
		panel.add(label);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(box);
		panel.add(Box.createHorizontalStrut(10));
		
		return panel;
	}

	
	/** Line up two row elements side by side with a gap between them. */
	private ComponentPanel createColumnPair(ComponentPanel row1, ComponentPanel row2) {
		
		ComponentPanel column = new ComponentPanel();
		
		column.setLayout(new BoxLayout(column, BoxLayout.LINE_AXIS));
		column.add(row1);
		column.add(Box.createHorizontalStrut(15));
		column.add(row2);
		
		return column;
	}

	
	/** Set the size of the combo boxes. */
	private void sizeComboBoxes() {
		
		FontMetrics measurer;
		int boxHeight;
		int smallBoxWidth;
		int largeBoxWidth;
		Dimension month, year;
		
		measurer = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));;
		boxHeight = measurer.getHeight() + 6;
		// 'W' serves as a wide glyph. With a 10 px 'W', month boxes are 100 px wide (4 x 10 + 60)
		// and year boxes 42 px (3 x 10 + 12), both font height + 6 tall.
		largeBoxWidth = measurer.charWidth('W') * 4 + 60;
		smallBoxWidth = measurer.charWidth('W') * 3 + 12;
		
		month = new Dimension(largeBoxWidth, boxHeight);
		year = new Dimension(smallBoxWidth, boxHeight);
		
		oldMonthCombo.applySize(month);
		newMonthCombo.applySize(month);
		oldYearCombo.applySize(year);
		newYearCombo.applySize(year);		
	}
	

	// ---------------------------------------------------------------
	// Behaviour
	// ---------------------------------------------------------------

	/** Execute UI commands on the window. */
	@Override
	protected void onCommand(String command) {

		// A null command is ignored. Unknown commands go to the superclass.
		if (command == null) return;

		// Handle command
		switch (command) {
			case "Ok":
				onOk();
				break;
			case "Cancel":
				// Cancel always leaves applied false, even if the window was applied earlier.
				applied = false;
				handleClose();
				break;
			default:
				super.onCommand(command);
				break;
		}
	}

	/** Read the selections, mark the window as applied and close it. */
	private void onOk() {
		
		// Selections are read before applied is set, so whoever checks isApplied sees fields
		// matching the final combo state.
		readSelections();
		applied = true;
		handleClose();
		
	}
	
	
	/** Retrieve two-digit contract years, from last year to nine years ahead. */
	private Vector yearOptions() {
		
		Vector years = new Vector();
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int currentYear = cal.get(Calendar.YEAR);
		// Eleven two-digit years, from last year to nine years ahead. substring(2) keeps the last
		// two digits of a four-digit year.
		for(int i=-1; i<10; i++) {
			years.addElement(String.valueOf(currentYear + i).substring(2));
		}
		
		return years;
	}

	
	/** Retrieve the codes for futures months. */
	private Vector monthOptions() {

		Vector months = new Vector();

		// The list order is the combo order, and the first code becomes the initial selection.
		months.addElement(new FutureMonthCode("F"));
		months.addElement(new FutureMonthCode("G"));
		months.addElement(new FutureMonthCode("H"));
		months.addElement(new FutureMonthCode("J"));
		months.addElement(new FutureMonthCode("K"));
		months.addElement(new FutureMonthCode("M"));
		months.addElement(new FutureMonthCode("N"));
		months.addElement(new FutureMonthCode("Q"));
		months.addElement(new FutureMonthCode("U"));
		months.addElement(new FutureMonthCode("V"));
		months.addElement(new FutureMonthCode("X"));
		months.addElement(new FutureMonthCode("Z"));

		return months;
	}


	/** Group the available products by exchange and category. */
	private Map buildTreeMap() {
			
		// A TreeMap keeps exchanges ordered by short code, so exchange branches appear sorted.
		Map root = new TreeMap();

		Iterator iter = ExchangesData.getInstance().iterateProducts();
		while(iter.hasNext()) {

			Security p = (Security)iter.next();

			String exchange = p.getShortCode();
			ExchangeNode exchangeNode = (ExchangeNode)root.get(exchange);
			if(exchangeNode == null) {

				exchangeNode = new ExchangeNode(exchange);
				root.put(exchange, exchangeNode);
			}

			String market = p.getExchangeCode();
			CategoryNode marketNode = (CategoryNode)exchangeNode.getCategories().get(market);
			if(marketNode == null) {

				marketNode = new CategoryNode(p.getExchangeCode());
				exchangeNode.getCategories().put(market, marketNode);
			}

			String symbol = p.getNameShort();
			// A second product with the same short name in the same category replaces the first,
			// so only one leaf appears per name.
			marketNode.getChildren().put(symbol, p);
		}

		return root;
	}

	
	/** Create the contract tree from the grouped products. */
	private JTree createTree(Map builtTree) {

		DefaultMutableTreeNode root = buildRootNode(this.keys.getRootName(), builtTree);
		return new JTree(root);

	}

	
	/** Populate the tree root and add to tree Exchange branches (root children). */
	private DefaultMutableTreeNode buildRootNode(String rootPath, Map builtTree) {

		Iterator exchanges;
		String exchangePath;
		DefaultMutableTreeNode exchangeNode, rootNode;
		ExchangeNode node;
		
		try {
			
			rootNode = new DefaultMutableTreeNode(new InstrumentsGroupItem(rootPath));
			exchanges = builtTree.keySet().iterator();

			while(exchanges.hasNext()) {

				String e = (String) exchanges.next();
				node = (ExchangeNode) builtTree.get(e);
				if (node.childCount() == 0) {
					continue;
				}

				exchangePath = keys.joinPath(rootPath, e);
				// buildExchangeNode returns null after reporting an error. That exchange is then
				// left out, and the remaining exchanges are still added.
				exchangeNode = buildExchangeNode(e, exchangePath, node.getCategories());

				if (exchangeNode != null) {
					rootNode.add(exchangeNode);
				}

			}

			return rootNode;
			
		} catch(Throwable error) {
		
			ErrorReporter.report(error, getClass(), "Change Contract - build root node");
			return null;
		}
	}

	
	/** Adds tree branches representing markets to exchanges and populates with symbols (leaves) */
	private DefaultMutableTreeNode buildExchangeNode(String exchange, String absolutePath, Map exchangeNode) {

		Iterator markets;
		String marketPath;
		DefaultMutableTreeNode marketNode, exNode;
		CategoryNode node;
		
		try {
			
			exNode = new DefaultMutableTreeNode(new CodedItem(absolutePath, exchange));
			markets = exchangeNode.keySet().iterator();
	
			while(markets.hasNext()) {
	
				String m = (String) markets.next();
				node = (CategoryNode) exchangeNode.get(m);
				if (node.childCount() == 0) {
					continue;
				}
	
				marketPath = keys.joinPath(absolutePath, m);
				marketNode = buildCategoryNode(exchange, m, marketPath, node.getChildren());
				if (marketNode != null) {
					exNode.add(marketNode);
				}
	
			}
			
			return exNode;
			
		} catch(Throwable error) {
			
			ErrorReporter.report(error, getClass(), "Change Contract - build exchange node");
			return null;
		}
	}

	
	/** Populates tree category/market nodes with symbols/contracts. */
	private DefaultMutableTreeNode buildCategoryNode(String exchange, String market, String absolutePath, Map marketNode) {

		Iterator symbols;
		String symbolPath, symbol;
		DefaultMutableTreeNode mNode;
		Security product;
		InstrumentItem pNode;
		
		try {
			
			mNode = new DefaultMutableTreeNode(new CodedLabelItem(absolutePath, exchange, market));
			symbols = marketNode.keySet().iterator();
	
			while(symbols.hasNext()) {
	
				symbol = (String) symbols.next();
				product = (Security) marketNode.get(symbol);
				// A null entry in the symbol map is skipped rather than turned into a leaf.
				if (product == null) {
					continue;
				}
	
				symbolPath = keys.joinPath(absolutePath, symbol);
				pNode = new InstrumentItem(symbolPath, exchange, market, product.getNameShort(), product.toString());

				mNode.add(new DefaultMutableTreeNode(pNode));
			}
	
			return mNode;
			
		} catch(Throwable error) {
		
			ErrorReporter.report(error, getClass(), "Change Contract - build category node");
			return null;
		}
	}


	/**
	 * Check if the window was applied by the user or not. 
	 * @return true if applied by the user, false otherwise.
	 */
	public boolean isApplied() {

		return applied;
	}


	@Override
	public void setFont(Font font) {

		try {
			
			// setFont can run before initMonthYearControls has created the labels. Until they
			// exist it does nothing, and the constructor applies the font again once layout is
			// done.
			if(newMonthLabel==null) return;
			
			newMonthLabel.setFont(font);
			newMonthCombo.setFont(font);
			oldMonthLabel.setFont(font);
			oldMonthCombo.setFont(font);
			newYearLabel.setFont(font);
			newYearCombo.setFont(font);
			oldYearLabel.setFont(font);
			oldYearCombo.setFont(font);
		
			treeScroll.setFont(font);
			contractTree.setFont(font);
			// A non-positive row height makes JTree ask the renderer for each row's height, so
			// rows grow or shrink with the new font.
			contractTree.setRowHeight(-1);
		
			titledBorder.setTitleFont(font);
			previewLabel.setFont(font);
		
			treeView.setFilterFont(font);
			
		} catch(Throwable error) {
			
			ErrorReporter.report(error, getClass(), "Set font on change contract month window components");
		}
	}


	/** Retrieve the default plain font. */
	@Override
	public Font getFont() {

		// Always prefers the factory's plain font. The component's own font is used only when the
		// factory returns null. The setFont override never calls super.setFont, so it does not
		// change what this returns.
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		if(font != null) {
			
			return font;
			
		} else {
		
			return super.getFont();
		}		
	}


	/** Respond to mouse clicks on the contract tree by updating the selections and the preview. */
	void onTreeClick(MouseEvent e) {

		InstrumentItem pNode;
		CodedItem cNode;
		CodedLabelItem mNode;
		InstrumentsGroupItem rNode;
		DefaultMutableTreeNode source;

		// Clicks outside any row are ignored. Otherwise the action uses the last selected node,
		// not the node under the pointer.
		if(contractTree.getPathForLocation(e.getX(), e.getY()) == null) return;
		source = (DefaultMutableTreeNode) contractTree.getLastSelectedPathComponent();
		if(source == null) return;

		Object source2 = source.getUserObject();
		if(source2 instanceof InstrumentItem) {

			// Move to preview panel
			pNode = (InstrumentItem) source2;
			
			// Combo values are read before toggling so the rebuilt preview uses the months and
			// years currently shown.
			readSelections();
			attachPopup(pNode);
			refreshPreview();
			
		} else if(source2 instanceof CodedItem) {
			
			// Move to preview panel
			cNode = (CodedItem) source2;
			
			readSelections();
			toggleExchange(cNode);
			refreshPreview();
			
		} else if(source2 instanceof CodedLabelItem) {

			// Move to preview panel
			mNode = (CodedLabelItem) source2;

			readSelections();
			toggleCategory(mNode);
			refreshPreview();
			
		} else if(source2 instanceof InstrumentsGroupItem) {

			// Move to preview panel
			rNode = (InstrumentsGroupItem) source2;
			
			readSelections();
			toggleRoot(rNode);
			refreshPreview();
			
		}
		
		// Runs after every handled click, even when the node's type matched no branch.
		contractTree.revalidate();
		contractTree.repaint();

	}

	
	/** Respond to mouse clicks in the preview list by removing the change whose cancel mark was hit. */
	void onPreviewClick(MouseEvent e){

		MonthChangeBase change;
		TreePath newPath;
		int listIndex;
		SelectableItem instr;
		
		// locationToIndex returns -1 when the list is empty, and getCellBounds then returns null.
		// isCancelHit receives those bounds as they are.
		listIndex = previewList.locationToIndex(e.getPoint());

		MonthChangeCellRenderer renderer = (MonthChangeCellRenderer)previewList.getCellRenderer();
		if(renderer.isCancelHit(e, previewList.getCellBounds(listIndex, listIndex))){

			change = (MonthChangeBase)previewModel.getElementAt(listIndex);
			// The entry is removed here, and the selection is updated below. refreshPreview then
			// rebuilds the whole list from the selection anyway.
			previewModel.remove(listIndex);
			
			instr = null;
			
			if(change instanceof EverythingMonthChange){
			
				selection.setExcludeAll(false);
				keys.removePath(change.getPath());
				instr = new InstrumentsGroupItem(change.getPath());
				
			} else if(change instanceof SymbolMonthChange){
				
				SymbolMonthChange cc = (SymbolMonthChange)change;
				String exchange = cc.getSymbol();
				selection.removeExchange(exchange);
				keys.removePath(cc.getPath());
				instr = new CodedItem(cc.getPath(), exchange);
				
			} else if(change instanceof PairMonthChange) {
				
				PairMonthChange cc = (PairMonthChange)change;
				String exchange = cc.getFirstSymbol();
				String market = cc.getSecondSymbol();
				selection.removeCategory(exchange, market);
				keys.removePath(cc.getPath());
				instr = new CodedLabelItem(cc.getPath(), exchange, market);
				
			} else if(change instanceof ExtendedMonthChange) {
				
				String searchPath;
				ExtendedMonthChange cc = (ExtendedMonthChange)change;
				String symbol = cc.getSymbol();
				String exchange = cc.getExchange();
				String market = cc.getCategory();
				selection.removeSymbolExclusion(exchange, market, symbol);
				keys.removePath(cc.getPath());
				
				Security product = ExchangesData.getInstance().getProductById(symbol);
				searchPath = symbol;
				if(product != null) {
					
					searchPath = product.toString();
				}
				
				// Built from the same arguments buildCategoryNode uses (path, exchange, market,
				// short name, product text) so findPath can locate the tree leaf. When the product
				// lookup fails, the symbol stands in for the product text.
				instr = new InstrumentItem(cc.getPath(), exchange, market, symbol, searchPath);
			}
			
			// instr is a new item used only as a search key for the tree. It stays null when the
			// removed change is none of the four handled types.
			TreeUtils.clearMarks((TreeNode)contractTree.getModel().getRoot(), instr);
			newPath = TreeUtils.findPath((TreeNode)contractTree.getModel().getRoot(), instr);
			
			if(newPath != null){

				contractTree.setSelectionPath(newPath);
				contractTree.scrollPathToVisible(newPath);
				// The model root can differ from the root captured when the tree was built, as
				// this check allows. Marks are then cleared in that original root as well, so the
				// full tree does not keep a mark the visible tree has dropped.
				if(rootNode != contractTree.getModel().getRoot()) TreeUtils.clearMarks(rootNode, instr);
			}

			refreshPreview();
		}
	}

	
	/**
	 * Read the selections made in the interface and update their
	 * corresponding of fields.
	 */
	final void readSelections() {

		Object item;
		
		item = oldMonthCombo.getSelectedItem();
		// A missing or non-FutureMonthCode item gives an empty month code. Years are cast
		// directly, so they become null when nothing is selected.
		oldMonth = item instanceof FutureMonthCode ? ((FutureMonthCode)item).getCode() : "";
		item = newMonthCombo.getSelectedItem();
		newMonth = item instanceof FutureMonthCode ? ((FutureMonthCode)item).getCode() : "";
		oldYear = (String)oldYearCombo.getSelectedItem();
		newYear = (String)newYearCombo.getSelectedItem();
		
	}

	
	/** Reflect the markets selected for changing in the preview panel. */
	private void refreshPreview() {

		previewModel.clear();
		
		// Local copies give every append call one consistent set of month and year values for this
		// rebuild.
		String oldMonth = this.oldMonth;
		String oldYear = this.oldYear;
		String newMonth = this.newMonth;
		String newYear = this.newYear;
		
		String root = this.keys.getRootName();

		// Check for 'everything' selection
		if(selection.isExcludeAll()) {

			appendEverything(root, oldMonth, oldYear, newMonth, newYear);
			return;
		}
		
		// Process individual selections
		appendExchanges(root, oldMonth, oldYear, newMonth, newYear);
		appendCategories(root, oldMonth, oldYear, newMonth, newYear);
		appendSymbols(root, oldMonth, oldYear, newMonth, newYear);

	}


	/** Add 'Everything' selection to the preview box. */
	private void appendEverything(String exchange, String oldMonth, String oldYear, String newMonth, String newYear) {

		try {

			previewModel.addElement(new EverythingMonthChange(exchange, oldMonth, oldYear, newMonth, newYear));
		} catch(Throwable error) {
			
			ErrorReporter.report(error, getClass(), "Change Contract - append everything to preview");
		}
	}
	
	/** Add selected exchanges to preview. */
	private void appendExchanges(String root, String oldMonth, String oldYear, String newMonth, String newYear) {
		
		String absolutePath;
		SymbolMonthChange exchChange;
		Iterator exchanges;
		
		try {
			
			exchanges = selection.iterateExcludedExchanges();
			while(exchanges.hasNext()) {
				
				String exchange = (String)exchanges.next();
				// Only exchanges for which isExchangeExcluded returns false get a preview entry.
				if(selection.isExchangeExcluded(exchange)) {
					
					continue;
				}
				
				// Preview paths are joined as root, exchange, category, symbol, the same nesting
				// the tree builders use. This keeps them equal to the tree item paths stored in
				// keys.
				absolutePath = keys.joinPath(root, exchange);
				exchChange = new SymbolMonthChange(absolutePath, exchange, oldMonth, oldYear, newMonth, newYear);
				previewModel.addElement(exchChange);
			};
			
		} catch(Throwable error) {
		
			ErrorReporter.report(error, getClass(), "Change Contract - append exchanges to preview");
		}
	}

	
	/** Add selected categories to preview. */
	private void appendCategories(String root, String oldMonth, String oldYear, String newMonth, String newYear) {
		
		String absolutePath;
		PairMonthChange exchangeCategory;
		Iterator exchanges, categories;
		
		try {
			
			exchanges = selection.iterateExchangesWithCategories();
			while(exchanges.hasNext()) {
				
				String exchange = (String)exchanges.next();
				absolutePath = keys.joinPath(root, exchange);
				categories = this.selection.iterateCategories(exchange);
				while(categories.hasNext()) {
					
					String category = (String)categories.next();
					if(this.selection.isCategoryExcluded(exchange, category)) continue;
					
					String pair = keys.joinPath(absolutePath, category);
					exchangeCategory = new PairMonthChange(pair, exchange, category, oldMonth, oldYear, newMonth, newYear);
					previewModel.addElement(exchangeCategory);
				}
			}
			
		} catch(Throwable error) {
			
			ErrorReporter.report(error, getClass(), "Change Contract - append categories to preview");
		}
	}

	
	/** Add selected symbols/contracts to preview. */
	private void appendSymbols(String root, String oldMonth, String oldYear, String newMonth, String newYear) {
		
		String absolutePath;
		ExtendedMonthChange exchangeMonth;
		Iterator exchanges, categories, symbols;
		
		try {
			
			exchanges = selection.iterateExchangesWithSymbols();
			while(exchanges.hasNext()) {
				
				String exchange = (String)exchanges.next();
				absolutePath = keys.joinPath(root, exchange);
				
				categories = selection.iterateCategoriesWithSymbols(exchange);
				while(categories.hasNext()) {
					
					String category = (String)categories.next();
					String pair = keys.joinPath(absolutePath, category);
					
					symbols = selection.iterateSymbols(exchange, category);
					while(symbols.hasNext()) {
						
						String symbol = (String)symbols.next();
						if(selection.isSymbolExcluded(exchange, category, symbol)) continue;
						
						String triple = keys.joinPath(pair, symbol);
						exchangeMonth = new ExtendedMonthChange(triple, exchange, category, symbol, oldMonth, oldYear, newMonth, newYear);
						previewModel.addElement(exchangeMonth);
					}
				}
			}
			
		} catch(Throwable error) {
			
			ErrorReporter.report(error, getClass(), "Contract Change - append symbols to preview");
		}
	}

	
	/** Add/Remove a symbol from changing contracts. */
	private void attachPopup(InstrumentItem node) {

		if(node == null) return;
		// Reads the item's selected flag, which must already reflect the click. A selected item
		// registers the symbol, and a cleared one unregisters it.
		if(node.isSelected()) {

			// Register exclusion
			selection.addSymbolExclusion(node.getName(), node.getMarket(), node.getSymbol());
			// Every selection change also adds or removes the item's path in keys. matches()
			// relies on this to show the item's state in the tree.
			keys.addPath(node.getKey());
			
		} else {

			// Unregister exclusion
			selection.removeSymbolExclusion(node.getName(), node.getMarket(), node.getSymbol());
			keys.removePath(node.getKey());
		}
		
	}

	
	/** Add/Remove exchange from changing contracts. */
	private void toggleExchange(CodedItem node) {

		if(node==null) return;
		if(node.isSelected()) {
		
			// Register exclusion
			selection.excludeExchange(node.getCode());
			keys.addPath(node.getKey());
			
		} else {
		
			// Unregister exclusion
			selection.removeExchange(node.getCode());
			keys.removePath(node.getKey());
		}
	}

	
	/** Add/Remove category of contracts from changing contracts. */
	private void toggleCategory(CodedLabelItem node) {
		
		if(node == null) return;
		if(node.isSelected()) {
		
			// Register exclusion
			selection.excludeCategory(node.getCode(), node.getLabel());
			keys.addPath(node.getKey());
			
		} else {
		
			// Unregister exclusion
			selection.removeCategory(node.getCode(), node.getLabel());
			keys.removePath(node.getKey());
		}
	}

	
	/** Add/Remove all contracts from changing contracts. */
	private void toggleRoot(InstrumentsGroupItem node) {

		if(node == null) return;
		
		// The exclude-all flag follows the root item's selected flag directly. Only the root path
		// is added to or removed from keys here.
		selection.setExcludeAll(node.isSelected());
		if(node.isSelected()) {
		
			keys.addPath(node.getKey());
			
		} else {
		
			keys.removePath(node.getKey());
		}

	}


	/** Start the contract change for the current selections. */
	public void launchChange() {

		// Uses the month and year fields as last set by readSelections. onOk sets them before
		// closing; before any read they are null.
		ProgressWorker worker = new ProgressWorker(this, getComponent(), selection, oldMonth, oldYear, newMonth, newYear);
		worker.start();

	}

	
	/** Triggers redisplay of Preview box. */
	final void onOldMonthChanged() {
		
		FutureMonthCode obj = (FutureMonthCode)oldMonthCombo.getSelectedItem();
		String item = obj!=null ? obj.getCode() : null;
		
		if(item == null) return;
		// JComboBox fires an action event even when the same item is chosen again. Comparing with
		// the last seen value skips the redundant preview rebuild.
		if(item.equals(initialOldMonth)) return;

		initialOldMonth = item;
		
		readSelections();
		refreshPreview();
		
	}

	
	/** Triggers redisplay of Preview box */
	final void onOldYearChanged() {

		String item = (String)oldYearCombo.getSelectedItem();
		if(item == null) return;
		if(item.equals(initialOldYear)) return;

		initialOldYear = item;
		readSelections();
		refreshPreview();
		
	}

	
	/** Triggers redisplay of Preview box */
	final void onNewYearChanged() {

		String item = (String)newYearCombo.getSelectedItem();
		if(item == null) return;
		if(item.equals(initialNewYear)) return;

		initialNewYear = item;
		readSelections();
		refreshPreview();
		
	}

	
	/** Triggers redisplay of Preview box */
	final void onNewMonthChanged() {
		
		FutureMonthCode obj = (FutureMonthCode)newMonthCombo.getSelectedItem();
		String item = obj!=null ? obj.getCode() : null;
		
		if(item == null) return;
		if(item.equals(initialNewMonth)) return;

		initialNewMonth = item;
		readSelections();
		refreshPreview();
		
	}

	@Override
	public boolean matches(BasicItem item) {
		// Used by the tree renderer and editor to show an item as selected. A null item never
		// matches, and any other item matches by its path (its key) only.
		return item == null ? false : keys.matchesPath(item.getKey());
	}

}
