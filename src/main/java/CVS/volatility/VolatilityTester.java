package CVS.volatility;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.Maturity;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.BidAskMode;
import CVS.quotes.PricingModelSource;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.quotes.ServiceLocator;
import CVS.quotes.OptionChainCache;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.SwingUtils;
import CVS.G.greeks.ModelRegistry;
import CVS.G.greeks.OptionModel;
import CVS.G.greeks.PricingModel;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Dialog for testing volatility estimation on an option chain.
 * <p>
 * For the entered contract and the selected option type it lists, per strike,
 * volatilities from settlement and current prices and from several estimation
 * methods, and shows them both as a table and as a chart. Results can be saved
 * to and loaded from XML files.
 */
class VolatilityTester extends JDialog {
	
	/** Option type: Put (exclusive with Call) */
	private JRadioButton putButton;
	
	/** Option type: Call (exclusive with Put) */
	private JRadioButton callButton;
	
	/** Contract input field */
	ContractField contractInput;
    
    /** Table model for underlying quote display */
	private BaseTableModel quoteModel;
    
    /** Display table for underlying quote */
	private JTable quoteTable;
    
    /** Table model for strike-level volatility results */
	private BaseTableModel strikeModel;
    
    /** Display table for strike-level volatilities */
	private JTable strikeTable;
	
	/** Chart visualization panel for volatility curves */
	private VolatilityChartPanel chartPanel;
	
	/** Load button */
	private BevelButton loadButton;
	
	/** Save button */
	BevelButton saveButton;

	/** Test button */
	BevelButton testButton;
	
	/** Interest rate (ROI) display label */
	private AutoSizeLabel roiField;
	
	/** Days to expiration display label */
	private AutoSizeLabel dteField;
	
	/** Button event listener for all UI buttons */
	private FrameCommandListener buttonListener;
	
	/** Quote data cache and context for calculations */
	private SnapshotProvider quoteContext;

	/**
	 * Initialize volatility tester window with all UI components:
	 * the input panel, the result panel and the bottom button panel.
	 */
	public VolatilityTester() {
		// The dialog is non-modal and owned by the workspaces frame.
		super(CVSApplication.getInstance().getWorkspacesFrame(), false);
		setTitle(Messages.getMessage("General", "Volatilities Tester"));
		// Quotes for this dialog come from a separate session with top-of-book bid and ask. They
		// are wrapped in a provider that can be cleared, saved to XML and reloaded.
		QuoteSession quoteSession = new QuoteSession("VOL", BidAskMode.TOP_BID_ASK);
		quoteContext = new SnapshotProvider(quoteSession);
		buttonListener = new FrameCommandListener(this);
		
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));
		
		JPanel jpanel1 = createButtonPanel(font);
		panel.add(jpanel1, BorderLayout.SOUTH);
		
		JPanel jpanel = new JPanel();
		panel.add(jpanel, BorderLayout.NORTH);
		jpanel.setLayout(new BorderLayout(0, 0));
		
		JPanel jpanel2 = createInputPanel(font);
		jpanel.add(jpanel2, BorderLayout.NORTH);
		
		JPanel jpanel3 = createResultPanel(font);
		jpanel.add(jpanel3, BorderLayout.SOUTH);
	}

	/**
	 * Creates the bottom panel with the End Test button.
	 */
	private JPanel createButtonPanel(Font font) {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		BevelButton endTest = new BevelButton("End Test");
		
		endTest.setText("End Test");
		endTest.setFixedWidth(100);
		endTest.setFont(font);
		endTest.addFireListener(buttonListener);
		
		panel.add(endTest);
		
		return panel;
	}
	
	/**
	 * Creates input panel for contract selection and action buttons.
	 * 
	 * <h4>Components</h4>
	 * <ul>
	 *   <li><b>Contract Field</b>: contract input</li>
	 *   <li><b>Option Type</b>: Put/Call selector (radio buttons, exclusive)</li>
	 *   <li><b>Load Button</b></li>
	 *   <li><b>Save Button</b>: initially disabled</li>
	 *   <li><b>Test Button</b></li>
	 * </ul>
	 */
	private JPanel createInputPanel(Font font) {
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "Input", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		contractInput = new ContractField("", 0, false, false);
		
		contractInput.setFont(font);
		contractInput.addActionListener(new ContractActionListener(this));
		contractInput.setFixedWidth(150);
		contractInput.addSelectionListener(new FrameCloseListener(this));
		
		panel.add(contractInput);
		
		putButton = new JRadioButton("Put");
		putButton.setFont(font);
		// Put is the default, and runTest maps any other selection to a call.
		putButton.setSelected(true);
		panel.add(putButton);
		
		callButton = new JRadioButton("Call");
		callButton.setFont(font);
		panel.add(callButton);
		// Ensure put/call selection is exclusive
		ButtonGroup pcGroup = new ButtonGroup();
		pcGroup.add(putButton);
		pcGroup.add(callButton);

		panel.add(Box.createHorizontalGlue());
		
		loadButton = new BevelButton("Load");
		loadButton.setText("Load");
		loadButton.setFixedWidth(100);
		loadButton.setMinimumSize(new Dimension(100, 25));
		loadButton.setFont(font);
		loadButton.addFireListener(buttonListener);
		
		panel.add(loadButton);
		
		panel.add(Box.createHorizontalStrut(5));
		
		saveButton = new BevelButton("Save");
		// Save starts disabled.
		saveButton.setEnabled(false);
		saveButton.setText("Save");
		saveButton.setFixedWidth(100);
		saveButton.setMinimumSize(new Dimension(100, 25));
		saveButton.setFont(font);
		saveButton.addFireListener(buttonListener);
		
		panel.add(saveButton);
		
		panel.add(Box.createHorizontalStrut(5));
		
		testButton = new BevelButton("Test");
		testButton.setText("Test");
		testButton.setFixedWidth(100);
		testButton.setMinimumSize(new Dimension(100, 25));
		testButton.setFont(font);
		testButton.addFireListener(buttonListener);
		
		panel.add(testButton);
		
		return panel;
	}
	
	/**
	 * Creates the row showing the interest rate (ROI) and the days to expiration (DTE).
	 */
	private JPanel createRoiDtePanel() {
		roiField = new AutoSizeLabel("");
		roiField.setFixedSize(100, 20);
		
		dteField = new AutoSizeLabel("");
		dteField.setFixedSize(100, 20);
		
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		AutoSizeLabel roiLabel = new AutoSizeLabel("ROI:");
		panel.add(roiLabel);
		
		panel.add(Box.createHorizontalStrut(5));
		panel.add(roiField);
		panel.add(Box.createHorizontalStrut(5));
		
		AutoSizeLabel dteLabel = new AutoSizeLabel("DTE:");
		panel.add(dteLabel);
		
		panel.add(Box.createHorizontalStrut(5));
		panel.add(dteField);
		panel.add(Box.createHorizontalGlue());
		
		return panel;
	}
	
	/**
	 * Creates the result panel with two tabs.
	 * 
	 * <h4>Tabs</h4>
	 * <ul>
	 *   <li><b>Tabular</b>: strike table, underlying quote table and ROI/DTE row</li>
	 *   <li><b>Chart</b>: volatility chart</li>
	 * </ul>
	 */
	private JPanel createResultPanel(Font font) {
		ComponentPanel panel = new ComponentPanel();
		panel.setBorder(new TitledBorder(null, "Result", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		JPanel quoteTable = createQuoteTablePanel(font);
		JPanel strikeTable = createStrikeTablePanel(font);
		JPanel rdd = createRoiDtePanel();
		
		JPanel tabularPanel = new JPanel();
		tabularPanel.setLayout(new BorderLayout());
		tabularPanel.add(quoteTable, BorderLayout.CENTER);
		tabularPanel.add(rdd, BorderLayout.SOUTH);

		JPanel rightDownPanel = new JPanel();
		rightDownPanel.setLayout(new BorderLayout(10, 10));
		rightDownPanel.add(strikeTable, BorderLayout.CENTER);
		rightDownPanel.add(tabularPanel, BorderLayout.SOUTH);
		
		chartPanel = new VolatilityChartPanel(font);
		
		CloseAndMaxTabbedPane cmTabbedPanel = new CloseAndMaxTabbedPane(true, 3);
		cmTabbedPanel.setScrollButtonsVisible(false);
		
		cmTabbedPanel.addTab("Tabular", rightDownPanel);
		cmTabbedPanel.addTab("Chart", chartPanel);
		
		panel.setLayout(new BorderLayout(10, 10));
		panel.add(cmTabbedPanel, BorderLayout.CENTER);
		
		return panel;
	}

	/**
	 * Creates the per-strike volatility table.
	 */
	private JPanel createStrikeTablePanel(Font font) {
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BorderLayout(0, 0));
		panel.moveBy(1200, 500);
		panel.setBackground(Color.BLACK);
		
		JScrollPane jsPane = new JScrollPane();
		panel.add(jsPane);
		
		strikeModel = new BaseTableModel();
		// The fill methods write cells by column index (0 to 12), and toXmlElement reads columns 0
		// to 2. Reordering these names requires changing every index used there.
		strikeModel.setColumnIdentifiers(new String[] {
				"Strike",
				"Price",
				"Settlement",
				"Settlement Vol",
				"Estimated ST " + "Vol",
				"Current " + "Vol",
				"Estimated " + "Vol",
				"Interpolated " + "Vol",
				"Diff At-The-Money Vol",
				"Diff Closer-To-Target Vol",
				"Int ST " + "Vol",
				"Int Strikes",
				"ATM Strike",
				"CTT Strike",
		});
		
		strikeTable = new JTable();
		strikeTable.setFont(font);
		strikeTable.getTableHeader().setFont(font);
		jsPane.setViewportView(strikeTable);
		strikeTable.setModel(strikeModel);
		
		return panel;
	}
	
	/**
	 * Creates the one-row table showing the underlying's quote
	 * (columns Underlying, LS, BD, AK, ST).
	 */
	private JPanel createQuoteTablePanel(Font font) {
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BorderLayout(0, 0));
		panel.moveBy(700, 45);
		
		JScrollPane jsPane = new JScrollPane();
		panel.add(jsPane);
		
		// The single row must exist, because runTest and loadFromXml write row 0, columns 0 to 4,
		// with setValueAt.
		quoteModel = new EditableTableModel(this, new Object[][] { { null, null, null, null, null }, },
				new String[] { "Underlying", "LS", "BD", "AK", "ST", });
		
		quoteTable = new JTable();
		quoteTable.setFont(font);
		quoteTable.getTableHeader().setFont(font);
		jsPane.setViewportView(quoteTable);
		quoteTable.setModel(quoteModel);
		quoteTable.getColumnModel().getColumn(0).setResizable(false);
		quoteTable.getColumnModel().getColumn(1).setResizable(false);
		quoteTable.getColumnModel().getColumn(2).setResizable(false);
		quoteTable.getColumnModel().getColumn(3).setResizable(false);
		quoteTable.getColumnModel().getColumn(4).setResizable(false);
		return panel;
	}
	
	/**
	 * Execute volatility estimation test.
	 * <p>
	 * This flow:
	 * <ol>
	 *   <li>Validate contract input</li>
	 *   <li>Clear previous results</li>
	 *   <li>Retrieve underlying contract</li>
	 *   <li>Select option type (put/call)</li>
	 *   <li>Create estimation context and tools</li>
	 *   <li>Find ATM option quote</li>
	 *   <li>Populate quote table for underlying</li>
	 *   <li>Fill strike table with volatility estimates</li>
	 * </ol>
	 * Errors are reported via ErrorReporter.
	 */
	final void runTest() {
		try {
			Contract contract = contractInput.getContract();
			if (contract == null) {
				MessageWindow msgWindow = new MessageWindow("The underlying must be defined!");
				// The message is shown modally and closed as soon as the user dismisses it.
				msgWindow.showDialog(VolatilityTester.this, "Error", true);
				msgWindow.closeWindow();
				return;
			}
			
			// Results are cleared only once a contract is entered. An empty input leaves the
			// previous results on screen, while a contract that is not an option, or one without
			// an underlying, leaves empty tables.
			strikeModel.setRowCount(0);
			quoteModel.setValueAt("", 0, 0);
			quoteModel.setValueAt("", 0, 1);
			quoteModel.setValueAt("", 0, 2);
			quoteModel.setValueAt("", 0, 3);
			quoteModel.setValueAt("", 0, 4);

			chartPanel.resetModel();
			chartPanel.refreshView();
			
			if (contract instanceof ContractDetails == false)
				return;
			
			Contract underlying = ((ContractDetails) contract).getUnderlying();
			if (underlying == null)
				return;
			
			OptionType type = putButton.isSelected() ? OptionType.P : OptionType.C;

			PricingResult settings = new PricingResult(4);
			ForwardingLogSink log = new ForwardingLogSink(settings);
			DebugContext context = new DebugContext(underlying.getPriceSymbol(), contract.getPriceSymbol(), log);
			
			// The cache is cleared so that this run requests its quotes anew.
			quoteContext.clearCache();
			
			OptionsMonitor optList = new OptionsMonitor(quoteContext);
			try {
			
			QuoteModel data = findAtmQuote((ContractDetails) contract, type, quoteContext, optList);
			// Without an ATM quote the tables stay cleared and the ROI and DTE labels keep their
			// previous text.
			if (data != null) {
				QuoteModel uq = quoteContext.getQuote(underlying);
				
				quoteModel.setValueAt(underlying, 0, 0);
				quoteModel.setValueAt(uq.getText("ls"), 0, 1);
				quoteModel.setValueAt(uq.getText("bd"), 0, 2);
				quoteModel.setValueAt(uq.getText("ak"), 0, 3);
				// The ST column is filled from the quote's "ps" field.
				quoteModel.setValueAt(uq.getText("ps"), 0, 4);
				
				ContractDetails atmOption = (ContractDetails) data.getUnderlying();
				OptionChainCache map = ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper();
				
				PricingModelSource source = map.getParamsOf(atmOption);
				// Black-Scholes is used when the symbol map has no pricing source for the ATM
				// option.
				PricingModel modelType = (source == null) ? PricingModel.BLACK_SCHOLES :
					PricingModel.of(source.getPricingModel());
	
				ModelRegistry modelRegistry = ModelRegistry.getInstance();
				OptionModel model = modelRegistry.getModel(modelType, "PTR");
				VolSamplePoint point = null;
				try {
				
				// The rate comes back in percent, keyed by the ATM option's currency and expiry.
				// It is shown as is and then divided by 100, e.g. 2.5 is displayed as "2.5%" and
				// passed on as 0.025.
				double d = map.getHelper().getRoi(data.getUnderlying().getCurrency().getCurrency().getCode(), data.getExpiry());
				roiField.setText(PriceCodec.formatValue('4', d) + "%");
				d = d / 100.0;
				
				// The days to expiration shown and passed to the sample point are the count of the
				// ATM quote's series.
				int dte = data.getSeries().daysToExpiryNow();
				dteField.setText(String.valueOf(dte));
				point = new VolSamplePoint(d, model, dte);
				
				fillStrikeTable((ContractDetails)contract, type, quoteContext, optList, point, settings.getDetails(), context);
				} finally {
				if (point != null)
					point.release();
				// Every model taken from the registry is handed back once the strike table is
				// filled or the test fails.
				modelRegistry.releaseModel(model);
				}
			}
			} finally {
			optList.release();
			context.release();
			log.release();
			settings.release();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Test Volatilities");
		}
	}
	
	/**
	 * Returns the quote of the option whose strike the options monitor picks
	 * for the underlying's value, within the contract's series.
	 *
	 * @param contract the option contract details
	 * @param type the option type (CALL/PUT)
	 * @param quoteContext the quote session for lookups
	 * @param optList the options monitor for strike lookup
	 * @return the quote data for the ATM option, or null if none found
	 */
	private QuoteModel findAtmQuote(ContractDetails contract, OptionType type, QuoteSession quoteContext, OptionsMonitor optList) {
		Maturity series = ContractUtil.getSeries(contract);
		ObjectList options = optList.getOptionsList(
				contract.getContract2(), type, contract.getSettlement(), series);
		double d = Volatilities.lsValue(quoteContext.getQuote(contract.getUnderlying()));
		
		// A negative index means no strike was found, and null is returned.
		int strikeIndex = optList.findStrikeIndex(options.getView(),  d);
		QuoteModel result = null;
		
		if (strikeIndex >= 0) {
			ContractDetails atmOption = (ContractDetails)options.get(strikeIndex);
			result = quoteContext.getQuote((Contract) atmOption);
		}
		
		// The options list is released before returning. Only the quote leaves this method.
		options.release();
		
		return result;
	}
	
	/**
	 * Populate strike table with volatility estimates for all strikes in series.
	 * <p>
	 * For each strike, fills table rows with:
	 * <ul>
	 *   <li>Strike and price information</li>
	 *   <li>Settlement and settlement-based volatility</li>
	 *   <li>Estimated and current volatilities</li>
	 *   <li>Interpolated volatility</li>
	 *   <li>Differential and regular volatilities</li>
	 *   <li>Reference strikes for interpolation</li>
	 * </ul>
	 * Also adds a chart point for each strike.
	 *
	 * @param contract the option contract details
	 * @param type the option type (CALL/PUT)
	 * @param quoteContext the quote session for lookups
	 * @param optList the options monitor for strike retrieval
	 * @param point the vol sample point for volatility calculations
	 * @param settings the estimation settings for interpolation
	 * @param ec the estimation context for diagnostics
	 */
	private void fillStrikeTable(ContractDetails contract, OptionType type, QuoteSession quoteContext,
			OptionsMonitor optList, VolSamplePoint point, EstimationSettings settings, DebugContext ec) {

		VolatilityEstimator tm = new VolatilityEstimator(quoteContext, optList);
		Maturity series = ContractUtil.getSeries(contract);
		ObjectList options = optList.getOptionsList(
				contract.getContract2(), type, contract.getSettlement(), series);
		HashMap<ContractDetails, QuoteModel> quotes = buildQuoteMap(options.getView(), quoteContext);
		QuoteModel uq = quoteContext.getQuote(contract.getUnderlying());

		try {
			chartPanel.setSelection(ec);
			// The rows are sized to the options list before the loop, because setValueAt addresses
			// rows by the option's position.
			strikeModel.setRowCount(options.size());
			chartPanel.resetModel();

			ContractDetails atmOption = null;

			double d = Volatilities.lsValue(uq);
			int strikeIndex = optList.findStrikeIndex(options.getView(), d);
			
			if (strikeIndex >= 0)
				atmOption = (ContractDetails)options.get(strikeIndex);
		
			for (int i = 0; i < options.size(); i++) {
				// The references are cleared for every strike so that a strike whose estimators
				// set none shows empty reference cells rather than the previous strike's values.
				settings.setValue(SettingKey.REFERENCE_1, null);
				settings.setValue(SettingKey.REFERENCE_2, null);

				ContractDetails od = (ContractDetails)options.get(i);
				
				// The lookup depends on equality between the contracts in the options list and the
				// contracts the quotes report. An option with no quote keeps only its strike cell
				// and adds no chart point.
				QuoteModel optQuote = quotes.get(od);
				
				strikeModel.setValueAt(stripSymbolPrefix(od.toString()), i, 0);
				
				if (optQuote != null) {
					strikeModel.setValueAt(ec.formatPrice(Volatilities.midPrice(optQuote)), i, 1);
					// While the option trades, the "ps" field is shown; otherwise the "st" field
					// is.
					strikeModel.setValueAt(optQuote.isTrading() ? optQuote.getText("ps") :
						optQuote.getText("st"), i, 2);
					
					// Settlement volatility uses the "st" values of the option and the underlying,
					// while current volatility below uses the mid prices of both.
					double price = Volatilities.stValue(optQuote);
					double instrPrice = Volatilities.stValue(uq);
	
					d = point.evaluate(od, price, instrPrice);
					double settlementVol = d;
					// Volatilities are fractions and are shown as percent, e.g. 0.235 is formatted
					// from 23.5.
					strikeModel.setValueAt(ec.formatPriceDefault(d * 100), i, 3);
					
					d = tm.closerToTargetVolatility(od, point,
							settings.getEstimationState(), ec);
					double closerVol = d;
					strikeModel.setValueAt(ec.formatPriceDefault(d * 100), i, 4);
					
					price = Volatilities.midPrice(optQuote);
					instrPrice = Volatilities.midPrice(uq);
	
					d = point.evaluate(od, price, instrPrice);
					double currentVol = d;
					strikeModel.setValueAt(ec.formatPriceDefault(d * 100), i, 5);
					
					// interpolated
					d = tm.interpolatedVolatility(od, point,
							settings.getEstimationState(), ec);
					double interpVol = d;
					strikeModel.setValueAt(ec.formatPriceDefault(d * 100), i, 7);
					
					// Each estimator call overwrites the reference settings, so they are read
					// right after the call that set them: interpolation writes both references to
					// column 10, and the regular and differential calls below each write
					// REFERENCE_1 to columns 11 and 12. Moving a call changes which references
					// land in which column.
					String ref1 = settings.getValue(SettingKey.REFERENCE_1);
					String ref2 = settings.getValue(SettingKey.REFERENCE_2);
					if (ref1 != null && ref2 != null) {
						String ref = stripSymbolPrefix(ref1) + ", " + stripSymbolPrefix(ref2);
						strikeModel.setValueAt(ref, i, 10);
					}
					
					// regular
					d = tm.regularVolatility(od, point,
							settings.getEstimationState(), ec);
					double regularVol = d;
					strikeModel.setValueAt(ec.formatPriceDefault(d * 100), i, 8);
					
					ref1 = settings.getValue(SettingKey.REFERENCE_1);
					if (ref1 != null)
						strikeModel.setValueAt(stripSymbolPrefix(ref1), i, 11);
		
					// differential
					d = tm.differentialVolatility(od, point,
							settings.getEstimationState(), ec);
					double diffVol = d;
					strikeModel.setValueAt(ec.formatPriceDefault(d * 100), i, 9);
					
					ref1 = settings.getValue(SettingKey.REFERENCE_1);
					if (ref1 != null)
						strikeModel.setValueAt(stripSymbolPrefix(ref1), i, 12);
					
					// estimate
					d = tm.estimateVolatility(od, point, settings.getEstimationState(), ec);
					double estimateVol = d;
					strikeModel.setValueAt(ec.formatPriceDefault(d * 100), i, 6);
					
					// The chart key is derived from the option's code and timestamp. The ATM flag
					// compares object identity with the option found above.
					double key = PriceCodec.valueFromLong(od.getCode(), od.getTimestamp());
					
					VolChartPoint fill = new VolChartPoint(
							key, currentVol, settlementVol, closerVol, interpVol, regularVol, diffVol, estimateVol, 
							od == atmOption);
					chartPanel.addPoint(fill);
				}
			}			
			
			chartPanel.refreshView();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "OPC - estimate volatilities for " + contract);
		}
		
		// This cleanup runs whether or not the loop failed, since the catch above does not
		// rethrow.
		quotes.clear();

		options.release();
		tm.release();
	}
	
	/**
	 * Returns the text after the first '}' of the given string,
	 * or the string itself if it is empty or has no '}'.
	 *
	 * @param contract the contract string potentially containing a prefix
	 * @return the contract string without prefix
	 */
	private String stripSymbolPrefix(String contract) {
		// For example, "{A}B 100" gives "B 100". A null argument throws NullPointerException.
		if (contract.length() == 0)
			return contract;
		
		int index = contract.indexOf('}');
		
		return (index < 0) ? contract : contract.substring(index + 1);
	}
	
	/**
	 * Builds a hash map from contract details to quote data.
	 * <p>
	 * Requests quotes for all options in the provided view and
	 * indexes them by contract for fast lookup during volatility calculations.
	 *
	 * @param options the list of option contracts to look up
	 * @param quoteContext the quote session for retrieving quotes
	 * @return a map from contract details to quote data
	 */
	private HashMap<ContractDetails, QuoteModel> buildQuoteMap(ObjectListView options, QuoteSession quoteContext) {
		// The view is copied so that every quote is requested in one batch.
		ObjectList ops = new ObjectList(options.size());
		for (int i = 0; i < options.size(); i++)
			ops.add((ContractDetails)options.get(i));
		
		ObjectList quotes = quoteContext.requestQuotes(ops.getView());
		ops.release();
		
		HashMap<ContractDetails,QuoteModel> result = new HashMap<>(quotes.size());

		for (int i = 0; i < quotes.size(); i++) {
			QuoteModel quote = (QuoteModel)quotes.get(i);
			// Options without a quote have no entry. If two quotes report the same contract, the
			// later one wins.
			result.put((ContractDetails)quote.getUnderlying(), quote);
		}
		
		quotes.release();
		
		return result;
	}
	
	/**
	 * Hands a FrameButtonActions task to SwingUtils for later execution.
	 */
	final void runLater() {
		SwingUtils.invokeLater(new FrameButtonActions(this));
	}
	
	/**
	 * Asks for a target file and starts a SaveVolatilityTask for it.
	 * <p>
	 * The file name gets the ".xml" extension if it lacks it.
	 */
	final void saveVolatilities() {
		String path = FileUtils2.getLastFolderPath("TestVolatilitiesSave");
		// The stored folder path is concatenated directly with the file name, so it must end with
		// a separator.
		if (path != null)
			path += "test_volatilities.xml";
		else
			path = CVSApplication.getWorkingFolder() + "settings" + File.separator +
			"test_volatilities.xml";
		
		JFileChooser chooser = new JFileChooser();
		if (path != null)
			chooser.setSelectedFile(new File(path));
		chooser.setDialogTitle("Save Volatilities");
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new XmlFileFilter(this));
		
		// The default name written here replaces the name part of the selected file. It is the
		// contract text followed by "Put" or "Call", e.g. "ABCPut".
		JTextField name = findTextField(chooser);
		name.setText(describeSelection());
		int returnVal = chooser.showSaveDialog(this);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	    	File f = chooser.getSelectedFile();
	    	FileUtils2.saveLastFolderPath(f.getParent(), "TestVolatilitiesSave");
	    	String fileName = f.getAbsolutePath();
	    	// The check is case-sensitive, so "a.XML" is saved as "a.XML.xml".
	    	if (!fileName.endsWith(".xml"))
	    		fileName += ".xml";
	    	SaveVolatilityTask task = new SaveVolatilityTask(this, fileName);
	    	task.start();
	    }
	}
	
	/**
	 * Asks for a file and starts a LoadVolatilityTask for it.
	 */
	final void loadVolatilities() {
		String path = FileUtils2.getLastFolderPath("TestVolatilitiesLoad");
		if (path != null)
			path += "test_volatilities.xml";
		else
			path = CVSApplication.getWorkingFolder() + "settings" + File.separator +
			"test_volatilities.xml";
		
		JFileChooser chooser = new JFileChooser();
		if (path != null)
			chooser.setSelectedFile(new File(path));
		chooser.setDialogTitle("Load Volatilities");
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new XmlFileFilter(this));
		
		int returnVal = chooser.showOpenDialog(this);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	    	File f = chooser.getSelectedFile();
	    	FileUtils2.saveLastFolderPath(f.getParent(), "TestVolatilitiesLoad");
	    	String fileName = f.getAbsolutePath();
	    	
	    	LoadVolatilityTask task = new LoadVolatilityTask(this, fileName);
	    	task.start();
	    }
	}

	/**
	 * Converts current test state to XML element for serialization.
	 * <p>
	 * Exports:
	 * <ul>
	 *   <li>Input contract and option type</li>
	 *   <li>Underlying quote information</li>
	 *   <li>Strike, price and settlement of each strike table row</li>
	 *   <li>ROI and DTE values</li>
	 *   <li>Quote context snapshot</li>
	 * </ul>
	 * 
	 * @return XML node tree representing current test state
	 */
	final XmlNode toXmlElement() {
		XmlNode top = new XmlNode("volatilities");
		
		try {
			boolean isPut = putButton.isSelected();

			Contract contract = contractInput.getContract();
			String contractStr = (contract == null) ? "" : contract.getName();
			
			XmlNode ctx = new XmlNode("context");

			// Only the strike, price and settlement of each row are saved. The volatilities are
			// recomputed on load from these and the saved quotes.
			for (int i = 0; i < strikeModel.getRowCount(); i++) {
				XmlNode strikeNode = new XmlNode("strike");
				
				Object strike = strikeModel.getValueAt(i, 0);
				Object price = strikeModel.getValueAt(i, 1);
				Object settlement = strikeModel.getValueAt(i, 2);
			
				strikeNode.setAttribute("strike", strike.toString());
				strikeNode.setAttribute("price", price == null ? "" : price.toString());
				// Everything except digits, dots and commas is removed, e.g. "12.50*" is saved as
				// "12.50", because loading parses this text as a number.
				strikeNode.setAttribute("settlement", (settlement == null ? "" : settlement.toString()).replaceAll("[^0-9.,]+", ""));
				ctx.addChild(strikeNode);
			}
			
			XmlNode underlyingNode = null;
			
			if (contract != null) {
				Contract underlying = ((ContractDetails)contract).getUnderlying();
				underlyingNode = new XmlNode("underlying");
				
				// This cast assumes the snapshot provider returns SnapshotQuote objects.
				SnapshotQuote quote = (SnapshotQuote)quoteContext.getQuote(underlying);
				underlyingNode.addChild(quote.toXml());
			}
			
			XmlNode roiNode = new XmlNode("roi");
			roiNode.setAttribute("roi", roiField.getText());
				
			XmlNode dteNode = new XmlNode("dte");
			dteNode.setAttribute("dte", dteField.getText());

			XmlNode inputNode = new XmlNode("input");
			inputNode.setAttribute("contract", contractStr);
			inputNode.setAttribute("is_put", String.valueOf(isPut));
			
			XmlNode quotesNode = quoteContext.toXml();
			
			// The children are looked up by name on load, so their order here is not significant.
			top.addChild(ctx);
			top.addChild(underlyingNode);
			top.addChild(roiNode);
			top.addChild(dteNode);
			top.addChild(inputNode);
			top.addChild(quotesNode);
		} catch (Throwable e) {
			// On failure the partly filled node is still returned to the caller.
			ErrorReporter.report(e, getClass(), "Volatilities Tester - save to xml");
		}
		
		return top;
	}
	
	/**
	 * Loads test state from XML element.
	 * <p>
	 * Restores all test data including input, underlying, strike data,
	 * ROI/DTE, and quote context from XML representation.
	 * Repopulates tables and chart with loaded data.
	 */
	final void loadFromXml(XmlNode top) {
		try {
			strikeModel.setRowCount(0);
			quoteModel.setValueAt("", 0, 0);
			quoteModel.setValueAt("", 0, 1);
			quoteModel.setValueAt("", 0, 2);
			quoteModel.setValueAt("", 0, 3);
			quoteModel.setValueAt("", 0, 4);

			chartPanel.resetModel();
			chartPanel.refreshView();

			XmlNode inputNode = top.getChild("input");
			String contractStr = inputNode.getAttribute("contract");
			
			Contract contract = ContractFactory.getInstance().findContract(contractStr);
			contractInput.setContract(contract);
			
			boolean isPut = Boolean.valueOf(inputNode.getAttribute("is_put"));
			putButton.setSelected(isPut);
			callButton.setSelected(!isPut);
			
			XmlNode quoteNode = top.getChild("underlying").getChild("quote");

			// The loaded contract must be an option, since its underlying is taken through
			// ContractDetails.
			Contract underlying = ((ContractDetails)contract).getUnderlying();

			SnapshotQuote quote = new SnapshotQuote(underlying);
			quote.loadFromXml(quoteNode);

			// The underlying's "ps" value is the price used for settlement volatility when strikes
			// are rebuilt.
			double priceLs = quote.getValueFor("ps");
			double bid = quote.getValueFor("bd");
			double ask = quote.getValueFor("ak");

			quoteModel.setValueAt(underlying, 0, 0);
			quoteModel.setValueAt(quote.getText("ls"), 0, 1);
			quoteModel.setValueAt(quote.getText("bd"), 0, 2);
			quoteModel.setValueAt(quote.getText("ak"), 0, 3);
			quoteModel.setValueAt(quote.getText("ps"), 0, 4);
			
			String ds = top.getChild("roi").getAttribute("roi");
			roiField.setText(ds);
			// The label text carries a percent sign and a percent value. For example, "2.5%"
			// becomes 2.5 and then the fraction 0.025.
			double d = Double.parseDouble(ds.replaceAll("%", "")) / 100;
			
			ds = top.getChild("dte").getAttribute("dte");
			dteField.setText(ds);
			int dte = Integer.parseInt(ds);
			
			// The cache is cleared and refilled from the saved "quotes" node before the strikes
			// are recomputed, so the estimators work from the saved snapshot and not from live
			// quotes. This node name has to match the root that quoteContext.toXml writes.
			quoteContext.clearCache();
			
			XmlNode quotesNode = top.getChild("quotes");
			quoteContext.loadFromXml(quotesNode);
			
			Vector<XmlNode> ctx = top.getChild("context").getChildren();
			populateFromSavedQuotes(ctx, contract, priceLs, bid, ask, d, dte);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Test Volatilities - load from xml");
		}
	}
	
	/**
	 * Repopulates strike table and chart from saved quote data during XML load.
	 * <p>
	 * Reconstructs volatility estimates for each strike based on saved
	 * settlement and price values.
	 *
	 * @param ctx vector of strike XML nodes
	 * @param contract the contract being restored
	 * @param priceLs the underlying's "ps" quote value
	 * @param bid bid price of underlying
	 * @param ask ask price of underlying
	 * @param d interest rate as a fraction
	 * @param dte days to expiration
	 */
	private void populateFromSavedQuotes(
			Vector<XmlNode> ctx, Contract contract, double priceLs, double bid, double ask, double d, int dte) {
		// The option type comes from the radio buttons that loadFromXml has just set from
		// "is_put".
		OptionType type = putButton.isSelected() ? OptionType.P : OptionType.C;
		
		PricingResult settings = new PricingResult(4);
		EstimationSettings es = settings.getDetails();
		
		ForwardingLogSink log = new ForwardingLogSink(settings);
		DebugContext ec = new DebugContext(contract.getPriceSymbol(), contract.getPriceSymbol(), log);
		
		OptionsMonitor optList = new OptionsMonitor(quoteContext);
		VolatilityEstimator tm = new VolatilityEstimator(quoteContext, optList);
		
		if (contract instanceof ContractDetails) {
			QuoteModel quote = findAtmQuote((ContractDetails)contract, type, quoteContext, optList);
			
			ContractDetails atmOption = null;
			ObjectList options;
			
			if (quote != null) {
				atmOption = (ContractDetails) quote.getUnderlying();
				OptionChainCache map = ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper();

				PricingModelSource source = map.getParamsOf(atmOption);
				PricingModel modelType = (source == null) ? PricingModel.BLACK_SCHOLES :
						PricingModel.of(source.getPricingModel());
		
				ModelRegistry modelRegistry = ModelRegistry.getInstance();
				OptionModel model = modelRegistry.getModel(modelType, "PTR");
				
				VolSamplePoint point = new VolSamplePoint(d, model, dte);
				
				Maturity series = ContractUtil.getSeries((ContractDetails)contract);
				options = optList.getOptionsList(
						((ContractDetails)contract).getContract2(), type, ((ContractDetails)contract).getSettlement(), series);
	
				chartPanel.setSelection(ec);
				// The rows follow the saved strike nodes, not the current options list.
				strikeModel.setRowCount(ctx.size());
				chartPanel.resetModel();
				
				for (int i = 0; i < ctx.size(); i++) {
					es.setValue(SettingKey.REFERENCE_1, null);
					es.setValue(SettingKey.REFERENCE_2, null);
					XmlNode strikeNode = ctx.elementAt(i);
					
					String strike = strikeNode.getAttribute("strike");
					strikeModel.setValueAt(strike, i, 0);
					
					String bidStr = strikeNode.getAttribute("price");
					strikeModel.setValueAt(bidStr, i, 1);
	
					String settlement = strikeNode.getAttribute("settlement");
					strikeModel.setValueAt(settlement, i, 2);
					
					double price = bidStr.equals("") ? Double.NaN : Double.parseDouble(bidStr);
					double settlementValue = settlement.equals("") ? Double.NaN : Double.parseDouble(settlement);
					ContractDetails od = null;
					// A saved row matches an option only when its strike text, reduced to digits
					// and dots, equals the option's strike cell text (its name after any '}')
					// reduced the same way. For example, "ESH27P612500" becomes "27612500". A row
					// that matches no option gets NaN for the guarded values.
					for (int j = 0; j < options.size(); j++) {
						ContractDetails rod = (ContractDetails) options.get(j);
						
						String rodStrike = stripSymbolPrefix(rod.toString()).replaceAll("[^\\d.]", "");
						strike = strike.replaceAll("[^\\d.]", "");
						if (rodStrike.equals(strike)) {
							od = rod;
							break;
						}
					}
					
					// The point was built from the rate before this loop, so reusing d for
					// per-strike values does not change the rate it holds.
					d = (od == null) ? Double.NaN : point.evaluate(od, settlementValue, priceLs);
					double settlementVol = d;
					strikeModel.setValueAt(ec.formatPriceDefault(d * 100), i, 3);
					
					double v2 = (od == null) ? Double.NaN : tm.closerToTargetVolatility(od, point, es.getEstimationState(), ec);
					strikeModel.setValueAt(ec.formatPriceDefault(v2 * 100), i, 4);
					
					// The underlying's current price is the mid of bid and ask, or the one side
					// present, or NaN. For example, bid 99 and ask 101 give 100.
					if (!Double.isNaN(bid) && !Double.isNaN(ask))
						d = (bid + ask) / 2;
					else if (!Double.isNaN(bid))
						d = bid;
					else if (!Double.isNaN(ask))
						d = ask;
					else
						d = Double.NaN;
					
					d = (od == null) ? Double.NaN : point.evaluate(od, price, d);
					double currentVol = d;
					strikeModel.setValueAt(ec.formatPriceDefault(d * 100), i, 5);
					
					double interpV = (od == null) ? Double.NaN : 
						tm.interpolatedVolatility(od, point, es.getEstimationState(), ec);
					strikeModel.setValueAt(ec.formatPriceDefault(interpV * 100), i, 7);
					
					String ref1 = es.getValue(SettingKey.REFERENCE_1);
					String ref2 = es.getValue(SettingKey.REFERENCE_2);
					if (ref1 != null && ref2 != null) {
						String ref = stripSymbolPrefix(ref1) + ", " + stripSymbolPrefix(ref2);
						strikeModel.setValueAt(ref, i, 10);
					}
					
					// regular
					double rv = tm.regularVolatility(od, point, es.getEstimationState(), ec);
					strikeModel.setValueAt(ec.formatPriceDefault(rv * 100), i, 8);
					
					ref1 = es.getValue(SettingKey.REFERENCE_1);
					if (ref1 != null)
						strikeModel.setValueAt(stripSymbolPrefix(ref1), i, 11);
		
					// differential
					double diffVol = tm.differentialVolatility(od, point, es.getEstimationState(), ec);
					strikeModel.setValueAt(ec.formatPriceDefault(diffVol * 100), i, 9);
	
					ref1 = es.getValue(SettingKey.REFERENCE_1);
					if (ref1 != null)
						strikeModel.setValueAt(stripSymbolPrefix(ref1), i, 12);
					
					// estimate
					double estVol = tm.estimateVolatility(od, point, es.getEstimationState(), ec);
					strikeModel.setValueAt(ec.formatPriceDefault(estVol * 100), i, 6);
					
					double key = (od == null) ? Double.NaN : PriceCodec.valueFromLong(od.getCode(), od.getTimestamp());
	
					VolChartPoint fill = new VolChartPoint(
							key, currentVol, settlementVol, v2, interpV, rv, diffVol, estVol, od != null && od.equals(atmOption));
					chartPanel.addPoint(fill);
				}
				chartPanel.refreshView();
				
				options.release();
				point.release();
				modelRegistry.releaseModel(model);
			}
		}
		tm.release();
		optList.release();
		ec.release();
		log.release();
		settings.release();
	}
	
	/**
	 * Returns description of current selection for default filename.
	 * <p>
	 * Combines contract text and option type (Call/Put) for auto-naming.
	 *
	 * @return options description string
	 */
	private String describeSelection() {
		// For example, contract text "ABC" with Put selected gives "ABCPut".
		return contractInput.getText() + (callButton.isSelected() ? "Call" : "Put");
	}
	
	/**
	 * Recursively finds the first JTextField descendant of a container.
	 * <p>
	 * Performs depth-first search through component hierarchy.
	 *
	 * @param c the container to search
	 * @return the first JTextField found, or null
	 */
	private JTextField findTextField(Container c) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component comp = c.getComponent(i);

			// A JTextField is itself a Container, so it is returned here before the search would
			// descend into it. The save dialog writes its default name into whichever field is
			// found first.
			if (comp instanceof JTextField)
				return (JTextField)comp;
			
			// The search is depth-first, so a field nested in an earlier child wins over a later
			// sibling.
			if (comp instanceof Container) {
				JTextField field = findTextField((Container)comp);
				if (field != null)
					return field;
			}
		}
		
		return null;
	}
}
