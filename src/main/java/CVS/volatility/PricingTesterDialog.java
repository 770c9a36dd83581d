/*
 * Builds a non-modal Swing dialog for trying the pricing engine on one option: the user picks
 * side, quantity, contract, volatility unit and increment, then runTest reads every control,
 * builds a pricing request with test options, and times PricingEngine.compute. The result is
 * pushed into the summary labels, six per-Greek volatility tables, a two-row price grid and a text
 * report list. The constructor creates every field that runTest touches, so runTest depends on
 * construction having completed. The contract field's start event reaches runLater through
 * TestEventListener, and the Test button is wired to ViewRefreshListener.
 */
package CVS.volatility;

import CVS.CVSApplication;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.NumberEditor;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.util.SwingUtils;
import CVS.i18n.Messages;
import CVS.order.Side;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

class PricingTesterDialog extends JDialog {
	private FairValueView fairView;
	private DeltaView deltaView;
	private GammaView gammaView;
	private ThetaView thetaView;
	private VegaView vegaView;
	private RhoView rhoView;
	private ContractField contractField;
	
	private VolatilityTable fairTable;
	private VolatilityTable deltaTable;
	private VolatilityTable gammaTable;
	private VolatilityTable thetaTable;
	private VolatilityTable vegaTable;
	private VolatilityTable rhoTable;
	/**
	 * Declared as the base type but built as PriceTableModel, so every cell of the price grid
	 * stays read-only.
	 */
	private BaseTableModel priceTableModel;
	private JTable priceTable;
	private JRadioButton buyButton;
	private JRadioButton sellButton;
	private IntegerEditor quantitySpinner;
	private JComboBox modelCombo;
	private NumberEditor volatilityIncrementSpinner;
	private CVSCheckBox forceUnderlyingBox;
	private CVSCheckBox forceVolatilityBox;
	
	/**
	 * Package-private rather than private, so other classes in this package can reach the button
	 * directly.
	 */
	JButton testButton;
	private JLabel optionValue;
	private JLabel underlyingValue;
	private JLabel roiValue;
	private JLabel dteValue;
	private JLabel modelValue;
	private JLabel volatilityValue;
	private JLabel uviDviValue;
	private JLabel deviationValue;
	private JLabel computedInValue;

	/**
	 * Holds the engine's report lines; runTest clears it before anything else, so every run starts
	 * with an empty list.
	 */
	private DefaultListModel outputModel;

	public PricingTesterDialog() {
		// The workspaces frame is the owner, and false makes the dialog non-modal, so the main
		// window stays usable while it is open.
		super(CVSApplication.getInstance().getWorkspacesFrame(), false);
		setTitle(Messages.getMessage("General", "Option Pricing Tester"));
		
		// Created before the layout code because the output list is bound to it a few lines below.
		outputModel = new DefaultListModel();
		
		// Row 0 is the option and row 1 the underlying; column 1 receives the contract and columns
		// 2 to 5 are overwritten by fillPriceTable after each successful run.
		priceTableModel = new PriceTableModel(this,
			new Object[][] {
				{ "Option", "", null, null, null, null },
				{ "Underlying", null, null, null, null, null },
			},
			new String[] { "", "Contract", "LS", "BD", "AK", "ST" });
		
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		Font fb = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

		ButtonGroup bg = new ButtonGroup();

		JList outputList = new JList();
		outputList.setFont(font);
		outputList.setVisibleRowCount(25);
		outputList.setModel(outputModel);
		JScrollPane scrollPane = new JScrollPane(outputList,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Fixes the width at 500 pixels while keeping whatever height the scroll pane computed for
		// itself.
		scrollPane.setMinimumSize(new Dimension(500, scrollPane
				.getMinimumSize().height));
		scrollPane.setPreferredSize(new Dimension(500, scrollPane
				.getPreferredSize().height));
		getContentPane().add(scrollPane, BorderLayout.EAST);
		
		JPanel dialogMainPanel = new JPanel();
		getContentPane().add(dialogMainPanel, BorderLayout.CENTER);
		dialogMainPanel.setLayout(new BorderLayout(0, 0));

		JPanel buttonsRow = new JPanel();
		dialogMainPanel.add(buttonsRow, BorderLayout.SOUTH);
		buttonsRow.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JButton btnEndTest = new JButton("End Test");
		btnEndTest.setFont(font);
		btnEndTest.addActionListener(new CloseListener(this));
		buttonsRow.add(btnEndTest);

		ComponentPanel outputBorderPanel = new ComponentPanel();
		dialogMainPanel.add(outputBorderPanel, BorderLayout.CENTER);
		outputBorderPanel.setBorder(new TitledBorder(null, "Output",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		outputBorderPanel.setLayout(new BorderLayout(0, 0));
		outputBorderPanel.setHeight2(500);

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFont(font);
		outputBorderPanel.add(tabbedPane);

		{
			fairView = new FairValueView(this);
			fairTable = new VolatilityTable(fairView);
			JScrollPane spTable = new JScrollPane();
			spTable.setViewportView(fairTable.getComponent());
			tabbedPane.addTab("Fair", spTable);
		}
		{
			deltaView = new DeltaView(this);
			deltaTable = new VolatilityTable(deltaView);
			JScrollPane spTable = new JScrollPane();
			spTable.setViewportView(deltaTable.getComponent());
			tabbedPane.addTab("Delta", spTable);
		}
		{
			gammaView = new GammaView(this);
			gammaTable = new VolatilityTable(gammaView);
			JScrollPane spTable = new JScrollPane();
			spTable.setViewportView(gammaTable.getComponent());
			tabbedPane.addTab("Gamma", spTable);
		}
		{
			thetaView = new ThetaView(this);
			thetaTable = new VolatilityTable(thetaView);
			JScrollPane spTable = new JScrollPane();
			spTable.setViewportView(thetaTable.getComponent());
			tabbedPane.addTab("Theta", spTable);
		}
		{
			vegaView = new VegaView(this);
			vegaTable = new VolatilityTable(vegaView);
			JScrollPane spTable = new JScrollPane();
			spTable.setViewportView(vegaTable.getComponent());
			tabbedPane.addTab("Vega", spTable);
		}
		{
			rhoView = new RhoView(this);
			rhoTable = new VolatilityTable(rhoView);
			JScrollPane spTable = new JScrollPane();
			spTable.setViewportView(rhoTable.getComponent());
			tabbedPane.addTab("Rho", spTable);
		}
		
		JPanel panel = new JPanel();
		outputBorderPanel.add(panel, BorderLayout.NORTH);
		// Zero rows lets the grid add rows as needed, and eight columns fit four label and value
		// pairs per row, so the eight pairs below fill exactly two rows.
		panel.setLayout(new GridLayout(0, 8, 10, 0));

		JLabel labelN0 = new JLabel("Option");
		labelN0.setFont(font);
		panel.add(labelN0);

		optionValue = new JLabel("-");
		optionValue.setFont(fb);
		panel.add(optionValue);

		JLabel labelN1 = new JLabel("Underlying");
		labelN1.setFont(font);
		panel.add(labelN1);

		underlyingValue = new JLabel("-");
		underlyingValue.setFont(fb);
		panel.add(underlyingValue);

		JLabel labelN2 = new JLabel("ROI");
		labelN2.setFont(font);
		panel.add(labelN2);

		roiValue = new JLabel("-");
		roiValue.setFont(fb);
		panel.add(roiValue);

		JLabel labelN3 = new JLabel("#DTE");
		labelN3.setFont(font);
		panel.add(labelN3);

		dteValue = new JLabel("-");
		dteValue.setFont(fb);
		panel.add(dteValue);

		JLabel labelN4 = new JLabel("Model");
		labelN4.setFont(font);
		panel.add(labelN4);

		modelValue = new JLabel("-");
		modelValue.setFont(fb);
		panel.add(modelValue);

		JLabel labelN5 = new JLabel("Deviation");
		labelN5.setFont(font);
		panel.add(labelN5);

		deviationValue = new JLabel("-");
		deviationValue.setFont(fb);
		panel.add(deviationValue);

		JLabel labelN6 = new JLabel("Volatility");
		labelN6.setFont(font);
		panel.add(labelN6);

		volatilityValue = new JLabel("-");
		volatilityValue.setFont(fb);
		panel.add(volatilityValue);

		JLabel labelN7 = new JLabel("UVI / DVI");
		labelN7.setFont(font);
		panel.add(labelN7);

		uviDviValue = new JLabel("-");
		uviDviValue.setFont(fb);
		panel.add(uviDviValue);
		
		JPanel bottomPanel = new JPanel();
		outputBorderPanel.add(bottomPanel, BorderLayout.SOUTH);

		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));

		JLabel labelN8 = new JLabel("Computed in:");
		labelN8.setFont(font);
		bottomPanel.add(labelN8);
		
		bottomPanel.add(Box.createHorizontalStrut(10));

		computedInValue = new JLabel("-");
		computedInValue.setFont(fb);
		bottomPanel.add(computedInValue);
		
		// The glue takes up the spare width, pushing both estimation check boxes to the right edge
		// of the row.
		bottomPanel.add(Box.createHorizontalGlue());
		
		forceUnderlyingBox = new CVSCheckBox("", "Force Underlying Estimation");
		bottomPanel.add(forceUnderlyingBox);

		forceVolatilityBox = new CVSCheckBox("", "Force Volatility Estimation");
		bottomPanel.add(forceVolatilityBox);
		
		JPanel northPanel = new JPanel();
		dialogMainPanel.add(northPanel, BorderLayout.NORTH);
		northPanel.setLayout(new BorderLayout(0, 0));

		JPanel inputsRow = new JPanel();
		northPanel.add(inputsRow, BorderLayout.NORTH);
		inputsRow.setBorder(new TitledBorder(null, "Input",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		inputsRow.setLayout(new BoxLayout(inputsRow, BoxLayout.X_AXIS));

		buyButton = new JRadioButton("Buy");
		buyButton.setFont(font);
		// Buy starts selected and the button group allows only one choice, so runTest always reads
		// either BUY or SELL.
		buyButton.setSelected(true);
		bg.add(buyButton);
		inputsRow.add(buyButton);

		sellButton = new JRadioButton("Sell");
		sellButton.setFont(font);
		bg.add(sellButton);
		inputsRow.add(sellButton);

		quantitySpinner = new IntegerEditor("", 1, 1, 1000, 1);
		inputsRow.add(quantitySpinner);

		contractField = new ContractField("");
		// The filter limits which contracts the field accepts, and the selection listener calls
		// runLater when the field signals a start.
		contractField.setFilter(new TestSettingsListener(this));
		contractField.addSelectionListener(new TestEventListener(this));
		inputsRow.add(contractField);

		// Created here but added only at the end of the row, after the increment and unit
		// controls.
		testButton = new JButton("Test");
		testButton.setFont(font);
		testButton.addActionListener(new ViewRefreshListener(this));

		inputsRow.add(Box.createHorizontalStrut(10));

		JLabel labelN10 = new JLabel("Vol. increment:");
		labelN10.setFont(font);
		inputsRow.add(labelN10);

		volatilityIncrementSpinner = new NumberEditor("", 10.0, 0.0, 1000.0);
		inputsRow.add(volatilityIncrementSpinner);

		modelCombo = new JComboBox();
		// The combo lists every VolatilityUnit constant, which runTest casts back from the
		// selected item.
		modelCombo.setModel(new DefaultComboBoxModel(VolatilityUnit.values()));
		inputsRow.add(modelCombo);

		inputsRow.add(Box.createHorizontalStrut(10));
		inputsRow.add(testButton);

		ComponentPanel pricePanel = new ComponentPanel();
		pricePanel.setBorder(new TitledBorder(null, "Prices", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		northPanel.add(pricePanel, BorderLayout.SOUTH);
		pricePanel.setLayout(new BorderLayout(0, 0));
		pricePanel.moveBy(700, 85);

		JScrollPane scrollPane2 = new JScrollPane();
		pricePanel.add(scrollPane2);

		priceTable = new JTable();
		priceTable.setFont(font);
		priceTable.getTableHeader().setFont(font);
		scrollPane2.setViewportView(priceTable);

		priceTable.setModel(priceTableModel);
		// All six columns are fixed in width, matching the six headers given to the model.
		priceTable.getColumnModel().getColumn(0).setResizable(false);
		priceTable.getColumnModel().getColumn(1).setResizable(false);
		priceTable.getColumnModel().getColumn(2).setResizable(false);
		priceTable.getColumnModel().getColumn(3).setResizable(false);
		priceTable.getColumnModel().getColumn(4).setResizable(false);
		priceTable.getColumnModel().getColumn(5).setResizable(false);

	}

	
	final void runTest() {
		// Clearing first means both error exits below also leave the report list empty, while the
		// summary labels keep the previous run's values.
		outputModel.removeAllElements();
		Contract c = contractField.getContract();

		ContractFactory cf = ContractFactory.getInstance();
		// A non-option contract stops the test before any request is built and before the timing
		// label changes.
		if (!cf.isOption(c)) {
			MessageWindow mw = new MessageWindow("The contract must be an option.");
			mw.show(this, "Error", true);
			mw.open();
			return;
		}

		// Passed unchanged as the first request argument; the dialog offers no control for it.
		int model = 4;
		ContractDetails option = cf.asOption(c);
		Side side = buyButton.isSelected() ? Side.BUY : Side.SELL;
		int quantity = quantitySpinner.getValue();
		VolatilityUnit vu = (VolatilityUnit) modelCombo.getSelectedItem();
		double param = volatilityIncrementSpinner.getValue();
		// The selected unit and the increment value travel together in one object inside the
		// request.
		VolatilityValue volValue = new VolatilityValue(vu, param);
		PricingRequest2 pr = new PricingRequest2(model, side, quantity, option, volValue, null);

		TestOptions options = new TestOptions(
				forceUnderlyingBox.isSelected(), 
				forceVolatilityBox.isSelected());

		// Only the compute call is timed, and the elapsed time is shown even when the result turns
		// out to be null.
		long startTime = System.currentTimeMillis();
		PricingResult result = PricingEngine.getInstance().compute(pr, options);
		long elapsed = System.currentTimeMillis() - startTime;
		String elapsedTime = formatElapsed(elapsed);
		computedInValue.setText(elapsedTime);
		
		// On failure, only the timing label has changed; the tables and price grid still show the
		// previous run.
		if (result == null) {
			MessageWindow mw = new MessageWindow("Test failed");
			mw.show(this, "Error", true);
			mw.open();
			return;
		}

		// The option and its underlying can use different price symbols, so each value is
		// formatted with its own contract's symbol; deviation uses the underlying's.
		char symbol = c.getPriceSymbol();
		char utSymbol = option.getUnderlying().getPriceSymbol();
		
		optionValue.setText(formatPrice(symbol, result.getOptionPrice()));
		underlyingValue.setText(formatPrice(utSymbol, result.getUnderlyingPrice()));
		// Rate, volatility and spread arrive as fractions and are scaled to percent with the fixed
		// symbol '4', so a rate of 0.035 is formatted as 3.5.
		roiValue.setText(formatPrice('4', result.getRate() * 100d));
		volatilityValue.setText(formatPrice('4', result.getVolatility() * 100d));
		dteValue.setText(String.valueOf(result.getDaysToExpiry()));
		modelValue.setText(result.getGreeksModel().getName());
		uviDviValue.setText(formatPrice('4', result.getSpread() * 100d));
		deviationValue.setText(formatPrice(utSymbol, result.getDeviation()));
		
		// The fair view gets the option's symbol before the tables refresh, so the fair table
		// formats with the current contract rather than the previous one.
		fairView.setPriceSymbol(symbol);
		
		fairTable.updateValues(result);
		deltaTable.updateValues(result);
		gammaTable.updateValues(result);
		thetaTable.updateValues(result);
		vegaTable.updateValues(result);
		rhoTable.updateValues(result);
		
		fillPriceTable(option, result);
		
		// Each report entry is cast to String, so any entry of another type would throw a
		// ClassCastException here; a null report simply leaves the list empty.
		ObjectListView msgs = result.getReport();
		
		if (msgs != null) {
			for (int i = 0; i < msgs.size(); i++) {
				String msg = (String) msgs.get(i);
				outputModel.addElement(msg);
			}
		}
		
	}

	private String formatPrice(char symbol, double value) {
		return PriceCodec.formatValue(symbol, value);
	}
	
	/**
	 * Formats a price and appends the extra value in parentheses when the
	 * price is a number and the value is positive.
	 */
	private String formatPriceTimed(char symbol, double value, long timestamp) {
		String s = PriceCodec.formatValue(symbol, value);
		if (!Double.isNaN(value) && timestamp > 0) {
			s += " ( " + timestamp + " )";
		}
		return s;
	}
	
	/**
	 * Splits milliseconds into whole seconds and a remainder: 999 gives "999 ms", 2005 gives "2 s
	 * 5 ms", and 0 gives "0 ms", because the milliseconds part is always appended.
	 */
	private String formatElapsed(long milliseconds) {
		StringBuilder sb = new StringBuilder();

		long seconds = milliseconds / 1000;

		if (seconds > 0) {
			sb.append(seconds);
			sb.append(" s");
		}

		long millis = milliseconds % 1000;

		// The separating space is added only when a seconds part was written, so short runs get no
		// leading space.
		if (sb.length() > 0) {
			sb.append(" ");
		}

		sb.append(millis);
		sb.append(" ms");
		return sb.toString();
	}
	
	/**
	 * Fills the two grid rows from the result's option and underlying candles: column 2 gets open
	 * with start time, column 3 close with end time, column 4 low with volume, and column 5 high
	 * alone.
	 */
	private void fillPriceTable(ContractDetails option, PricingResult result) {
		// The cast assumes the details object is also a Contract, as it is when runTest obtains it
		// from asOption on a Contract.
		Contract c1 = (Contract) option;
		char optionSymbol = c1.getPriceSymbol();
		char utSymbol = option.getUnderlying().getPriceSymbol();

		
		Candle candle = result.getOptionGreeks();
		
		priceTableModel.setValueAt(formatPriceTimed(optionSymbol, candle.getOpen(), candle.getStartTime()), 0, 2);
		priceTableModel.setValueAt(formatPriceTimed(optionSymbol, candle.getClose(), candle.getEndTime()), 0, 3);
		priceTableModel.setValueAt(formatPriceTimed(optionSymbol, candle.getLow(), candle.getVolume()), 0, 4);
		priceTableModel.setValueAt(formatPrice(optionSymbol, candle.getHigh()), 0, 5);
		// The contract object itself is stored in column 1 rather than formatted text, and the
		// same applies to the underlying in row 1.
		priceTableModel.setValueAt(option, 0, 1);
		
		candle = result.getUnderlyingGreeks();
		priceTableModel.setValueAt(formatPriceTimed(utSymbol, candle.getOpen(), candle.getStartTime()), 1, 2);
		priceTableModel.setValueAt(formatPriceTimed(utSymbol, candle.getClose(), candle.getEndTime()), 1, 3);
		priceTableModel.setValueAt(formatPriceTimed(utSymbol, candle.getLow(), candle.getVolume()), 1, 4);
		priceTableModel.setValueAt(formatPrice(utSymbol, candle.getHigh()), 1, 5);
		priceTableModel.setValueAt(option.getUnderlying(), 1, 1);
	}

	/**
	 * Queues ButtonStateListener through SwingUtils.invokeLater instead of running it directly
	 * inside the contract field's start callback.
	 */
	final void runLater() {
		SwingUtils.invokeLater(new ButtonStateListener(this));
	}

	
}
