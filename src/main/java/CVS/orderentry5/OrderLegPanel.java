/*
 * Builds and runs one leg row of an order ticket: a checkbox, side combo, quantity, contract
 * field, call/put toggle, strike, price and open/close editors laid out in a single GridBag row.
 * Every editor reports to one LegFieldListener, and the panel passes changes on to string-action,
 * quantity/price, spread and contract listeners, catching and reporting each listener's
 * exceptions. Price and strike formatting are recomputed from a resolved contract. That contract
 * is either a spread formula assembled from the parent container's checked legs, or the option
 * position built from this leg's contract, strike and put/call choice, and it is compared against
 * the entries of the order ticket. Two lock flags are reapplied after every enable and refresh,
 * and mode and open/close visibility changes are moved onto the Swing event thread.
 */
package CVS.orderentry5;

import CVS.GeneralSettings;
import CVS.cache.InstrumentRights;
import CVS.accounts.combo.EnumKey;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontScaleManager;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ContractUtils;
import CVS.contract.FormulaInstrument;
import CVS.contract.Maturity;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.DecimalFormatter;
import CVS.contract.PriceCodec;
import CVS.contract.PriceEditor;
import CVS.contract.PriceTicks;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.UnderlyingResolver;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.order.OpenClose;
import CVS.order.entry3.ContractUtil;
import CVS.order.entry3.OrderEntryUtil;
import CVS.order.session.OpenCloseEditor;
import CVS.order.session.StrikePriceEditor;
import CVS.order.session.UnderlyingPriceEditor;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTicketField;
import CVS.orderentry.PriceNormalizer;
import CVS.orderentry.SecurityCache;
import CVS.priceselector.PriceStepper;
import CVS.priceselector.StrikeSelector;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.PriceConverter;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

class OrderLegPanel extends TransparentPanel {

	/**
	 * Holds only the checkbox; setLayoutMode shows it in side-by-side layout and hides it
	 * otherwise.
	 */
	private ComponentPanel checkPanel;
	private CVSCheckBox checkBox;
	private ComponentPanel sidePanel;

	private JLabel sideLabel;
	/**
	 * Holds EnumKey wrappers for BUY and SELL, added in buildLayout; it starts disabled and
	 * follows the panel's enabled state.
	 */
	private TextComboBox sideCombo;

	/**
	 * The minimum and step start at 1 but are changed by scaleQuantity; disabling the panel resets
	 * it, and enabling a disabled panel sets it back to 1.
	 */
	private IntegerEditor quantitySpinner;
	private JLabel quantityLabel;

	ContractField contractField;  //enlt, future, ..
	private JLabel contractLabel;
	
	/**
	 * Call and put share a RadioGroup, so selecting one clears the other; call is selected after
	 * construction and after reset.
	 */
	private RadioButton putButton;
	private RadioButton callButton;

	private JLabel strikeLabel;
	/**
	 * A NaN strike means the leg has no strike, and getCompleteContract then returns the plain
	 * contract instead of an option position.
	 */
	StrikePriceEditor strikeField;

	private OpenCloseEditor openCloseCombo;
	/**
	 * Written by setOpenCloseVisible and applied by updateOpenCloseVisibility, which can hand the
	 * work to the event thread, so the value is read on another thread.
	 */
	private volatile boolean openCloseVisible = false;
	
	private JLabel priceLabel;
	UnderlyingPriceEditor priceField;
	private String priceLabelText;
	/**
	 * Either null or a "( pattern )" text that refreshPriceLabel appends to priceLabelText.
	 */
	private String priceSuffix;

	private ObjectList actionListeners;
	
	// lock fields and disable possible fields
	private boolean fieldsLocked; //disable all fields
	private boolean contractFieldsLocked; // disable contract fields
	
	/**
	 * Raised only while setPrice or setPriceText write priceField, so code reading it can tell
	 * those writes from edits made in the editor.
	 */
	boolean updatingPrice = false;
	private ObjectList legListeners;
	/**
	 * The value priceField held right after the last programmatic write; if parsing fails in
	 * setPriceText, this is the unchanged previous value.
	 */
	double lastPrice;
	/**
	 * Side that reset restores, fixed at construction.
	 */
	private Side defaultSide;
	private Side side;
	private ObjectList spreadListeners;
	int defaultQuantity;
	/**
	 * Cleared to NaN when setMode switches to FUTURES.
	 */
	double futuresPrice = Double.NaN;
	/**
	 * The order ticket whose entry rows getContractAt, spreadFromBuilder and isLegInBuilder read
	 * by row index.
	 */
	private OrderTicket legBuilder;
	/**
	 * Every label and editor is registered here through addComponent as it is created.
	 */
	private FontScaleManager legContainer;
	private LegType legMode;
	/**
	 * Strike panel, call/put toggle and three struts; setMode shows them only in OPTIONS mode.
	 */
	private ObjectList optionComponents;
	StartStopListener contractListener;
	/**
	 * Adopted by refreshPrice only when the resolved contract matches an order-ticket entry, and
	 * used by setPriceText to parse typed prices.
	 */
	private char priceCode;
	private ObjectList priceListeners;
	private LegFieldListener fieldListener;
	/**
	 * Set to null by dispose; refreshPrice and buildSpreadFromLegs return early while it is null.
	 */
	private LegContainer parentPanel;
	private PutCallPane callPutToggle;

	private PriceProvider priceChangeListener;
	private PriceStepper priceBinding;
	private OptionTypeProvider strikeChangeListener;
	
	private StrikeSelector strikeBinding;
	private Font boldFont;

	/**
	 * A plain boolean rather than a counter: any endUpdate clears it, even one inside a nested
	 * startUpdate/endUpdate pair.
	 */
	private boolean updating;
	/**
	 * Built on the first call to getAllComponents and reused afterwards.
	 */
	private ObjectListView cachedFocusComponents;

	/**
	 * Fields are assigned before buildLayout and setEnabled because setEnabled(false) runs reset,
	 * which calls refreshAll and so reads parentPanel and legBuilder. The combo items must also
	 * exist before reset selects the side.
	 */
	public OrderLegPanel(LegContainer parentPanel,	StartStopListener contractListener, OrderTicket entryBuilder, Side side, Color labelColor, FontScaleManager legContainer) {		
		this.parentPanel = parentPanel;
		this.contractListener = contractListener;
		this.legBuilder = entryBuilder;
		this.legContainer = legContainer;
		fieldsLocked = false;
		contractFieldsLocked = false;

		boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		this.side = side;
		defaultSide = side;
		fieldListener = new LegFieldListener(this);
		actionListeners = new ObjectList(1);
		legListeners = new ObjectList(1);
		spreadListeners = new ObjectList(1);
		priceListeners = new ObjectList(1);		
		
		checkBox = new CVSCheckBox( "Check", "");
		checkBox.setOpaque(false);
		checkBox.setFixedWidth(25);
		checkBox.addCheckListener(fieldListener);
		
		sideCombo = new TextComboBox("side");
		sideCombo.addComboListener((ValueListener) fieldListener);
		
		// defaultQuantity is whatever initial value this editor reports right after construction.
		quantitySpinner = new IntegerEditor("Quantity", 1,1, Integer.MAX_VALUE);
		defaultQuantity = quantitySpinner.getValue();
		quantitySpinner.setPadding(2);
		quantitySpinner.addEnterEscapeListener(fieldListener);        

		contractField = new ContractField("Contract");
		contractField.setFilter(new InstrumentRights());
		contractField.addActionListener(fieldListener);
        contractField.setSpacing(5);
		contractField.addFocusListener(fieldListener);
		contractField.addSelectionListener(contractListener);

		callButton = new RadioButton("Call", Messages.getMessage("OrderEntry", "Call"));
		callButton.setOpaque(false);
		callButton.addActionListener(fieldListener);

		putButton = new RadioButton("Put", Messages.getMessage("OrderEntry", "Put"));
		putButton.setOpaque(false);
		putButton.addActionListener(fieldListener);

		// The toggle wraps both radio buttons; buildLayout places it in its own grid column.
		callPutToggle = new PutCallPane(this, callButton , putButton);
		
		legContainer.addComponent(callPutToggle);

		strikeLabel = new JLabel(Messages.getMessage("OrderEntry", "Strike"));
		strikeLabel.setForeground(labelColor);
				
		strikeField = new StrikePriceEditor("Strike");
		strikeField.setPadding(6);
		strikeField.addListener(fieldListener);

		openCloseCombo = new OpenCloseEditor("Open_Close");
		openCloseCombo.setOpaque(false);
		openCloseCombo.addActionListener(fieldListener);

		priceLabelText = Messages.getMessage("OrderEntry", "Price");
		priceLabel = new JLabel(priceLabelText);
		priceLabel.setForeground(labelColor);
		
		priceField = new UnderlyingPriceEditor("Price");
		priceField.setPadding(6);
		priceField.addListener(fieldListener);
		
		// Each provider gives its stepper the callbacks into this panel; dispose releases both
		// bindings before it disposes the editors.
		priceChangeListener = new PriceProvider(this);
		priceBinding = new PriceStepper(priceChangeListener, priceField);
		priceBinding.setEnabled(true);

		strikeChangeListener = new OptionTypeProvider(this);
		strikeBinding = new StrikeSelector(strikeChangeListener, strikeField);
		strikeBinding.setEnabled(true);
		
		//refresh label, buttons and combobox		
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		strikeLabel.setFont(font);
		priceLabel.setFont(font);
		callButton.setFont(font);
		putButton.setFont(font);
		openCloseCombo.setFont(font);

		optionComponents = new ObjectList();
		
		buildLayout(labelColor);
		
		// Disabling here also resets every field. legMode is assigned afterwards, so a later
		// setMode(LegType.OPTIONS) is a no-op because the option components are already visible.
		setEnabled(false);
		callButton.setSelected(true);
		legMode = LegType.OPTIONS;
	}

	@Override
	public void dispose() {
		// Nothing is released when canClose() reports true.
		if(canClose()) return;
		
		priceBinding.release();
		strikeBinding.release();
		callPutToggle.dispose();
		priceField.dispose();
		strikeField.dispose();
		quantitySpinner.dispose();
		openCloseCombo.dispose();
		
		checkBox.removeCheckListener(fieldListener);
		contractField.removeFocusListener(fieldListener);
		contractField.removeSelectionListener(contractListener);

		actionListeners.clear();
		
		optionComponents.release();
		
		// Dropping parentPanel makes later refreshPrice and buildSpreadFromLegs calls return early
		// instead of reaching the container.
		parentPanel = null;
		contractListener = null;
		priceListeners.clear();
		super.dispose();
	}

	/**
	 * Each sub panel stacks a label above its editor in a GridLayout(2,1). The panels fill GridBag
	 * columns 0 to 7: check, side, quantity, contract, call/put, strike, price and open/close.
	 * Only the check and call/put columns get weight 0.
	 */
	private void buildLayout(Color color) {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		
		checkPanel = new TransparentPanel();
		JLabel dummyLabel = new JLabel("");
		dummyLabel.setFont(font);
		
		//add components to sub panel
		legContainer.addComponent(dummyLabel);
		
		legContainer.addComponent(checkBox);

		//set layout for sub panel
		checkPanel.setLayout(new GridLayout(1,1));
		checkPanel.add(checkBox);
		checkPanel.setWidth2(25);

		sideLabel = new JLabel(Messages.getMessage("OrderEntry", "Side"));
		sideLabel.setForeground(color);
		sideLabel.setFont(font);
		
		//add the Buy and SELL names		
		sideCombo.addItem(new EnumKey(Side.BUY));
		sideCombo.addItem(new EnumKey(Side.SELL));
		sideCombo.setVisible(true);
		sideCombo.setEnabled(false);
		sideCombo.setFont(boldFont);
		
		sidePanel = new TransparentPanel();
		sidePanel.setLayout(new GridLayout(2,1));
		sidePanel.add(sideLabel);
		sidePanel.add(sideCombo);
		sidePanel.setVisible(false);

		ComponentPanel quantityPanel = new TransparentPanel();
		
		quantityLabel = new JLabel(Messages.getMessage("OrderEntry", "Quantity"));
		quantityLabel.setForeground(color);
		quantityLabel.setFont(font);
		
		legContainer.addComponent(quantityLabel);
		
		quantitySpinner.setFont(boldFont);
		legContainer.addComponent(quantitySpinner);		
		
		quantityPanel.setLayout(new GridLayout(2,1));
		quantityPanel.add(quantityLabel);
		quantityPanel.add(quantitySpinner);
		
		ComponentPanel namePanel = new TransparentPanel();
		
		contractLabel = new JLabel(Messages.getMessage("OrderEntry", "Contract"));
		contractLabel.setForeground(color);
		contractLabel.setFont(font);
		
		legContainer.addComponent(contractLabel);
		
		contractField.setFont(boldFont);
		legContainer.addComponent(contractField);		
		
		namePanel.setLayout(new GridLayout(2,1));
		namePanel.add(contractLabel);
		namePanel.add(contractField);

		ComponentPanel strikePanel = new TransparentPanel();
		
		legContainer.addComponent(strikeLabel);
		
		strikeField.setFont(boldFont);
		legContainer.addComponent(strikeField);		
		
		strikePanel.setLayout(new GridLayout(2,1));
		strikePanel.add(strikeLabel);
		strikePanel.add(strikeField);
		
		putButton.setForeground(color);
		legContainer.addComponent(putButton);
		
		callButton.setForeground(color);
		legContainer.addComponent(callButton);
		
		// The group keeps call and put mutually exclusive.
		RadioGroup group = new RadioGroup();
		group.addRadio(callButton);
		group.addRadio(putButton);

		ComponentPanel pricePanel = new TransparentPanel();
		
		legContainer.addComponent(priceLabel);
		
		priceField.setFont(boldFont);
		legContainer.addComponent(priceField);		
		
		pricePanel.setLayout(new GridLayout(2,1));
		pricePanel.add(priceLabel);
		pricePanel.add(priceField);
		
		openCloseCombo.setForeground(color);
		legContainer.addComponent(openCloseCombo);
		
		//set layout for the OrderLegPanel
		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();			
		//checkpanel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0;
		// The 20-pixel top inset lowers the lone checkbox against the two-row columns beside it.
		// add copies the constraints, so changing gbc.insets afterwards leaves the check panel at
		// top 20 and left 5, while later columns get top 0, left 5 and right 5.
		gbc.insets = new Insets(20, 5, 0, 0);
		add(checkPanel, gbc);

		//Sidepanel
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.insets.top = 0;
		gbc.insets.right = 5;
		add(sidePanel, gbc);

		gbc.gridx = 2;
		add(quantityPanel, gbc);
		
		gbc.gridx = 3;
		add(namePanel, gbc);
		
		gbc.gridx = 4;
		gbc.weightx = 0;
		add(callPutToggle, gbc);

		gbc.gridx = 5;
		gbc.weightx = 1;
		add(strikePanel, gbc);
		
		gbc.gridx = 6;
		add(pricePanel, gbc);
		
		gbc.gridx = 7;
		add(openCloseCombo, gbc);

		//generate fillers
		Component filler = Box.createHorizontalStrut(5);
		Component fill1 = Box.createHorizontalStrut(5);
		Component fill2 = Box.createHorizontalStrut(5);
		
		optionComponents.add(strikePanel);
		optionComponents.add(fill2);
		optionComponents.add(callPutToggle);
		optionComponents.add(fill1);
		optionComponents.add(filler);
	}

	/**	 * Enables the components of this OrderLegPanel if <code>state</code>	 * is true, otherwise disables the components.	 */
	@Override
	public void setEnabled(boolean state) {
		// Read before super.setEnabled so that an enable can be told apart from a repeated enable;
		// only a disabled-to-enabled change forces the quantity back to 1.
		boolean wasDisabled = !isEnabled();
		super.setEnabled(state);
		if (state && wasDisabled) {
			quantitySpinner.setValue(1);
		}

		if (!state) {
			// Disabling clears every field through reset, so unchecking a leg loses its contents.
			reset();
		}
		
		if(sideCombo != null) {
			sideCombo.setEnabled(state);
			if(sideCombo.isVisible()) {			
				sideCombo.setSelectedItem(new EnumKey(side));

				//now refresh font style
				updateSideColors();
			}
		}

		quantitySpinner.setEnabled(state);
		contractField.setEnabled(state);
		strikeField.setEnabled(state);
		priceLabel.setEnabled(state);
		priceField.setEnabled(state);
		putButton.setEnabled(state);
		callButton.setEnabled(state);

		openCloseCombo.setEnabled(state);
		if(state) refreshFields();
		
		// Locks are applied last, so a locked field stays disabled even when state is true.
		if(fieldsLocked) {
			disableAllFields();
		}
		if(contractFieldsLocked) {
			disableContractFields();
		}
	}

	/**
	 * Adds a button listener.
	 * 
	 * @param l     the button listener to be added
	 */
	public void addActionListener(StringActionListener l) {
		actionListeners.add(l);
	}

	/**
	 * Removes a button listener.
	 * 
	 * @param listener     the button listener to be removed
	 */
	public void removeActionListener(StringActionListener listener) {
		actionListeners.removeIdentity(listener);
	}

	/**
	 * Each listener runs in its own try block; one that fails is reported and the rest still
	 * receive the command.
	 */
	final void fireActionPerformed(String command) {		
		for (StringActionListener listener : (Iterable<StringActionListener>) actionListeners) {
			try {
				listener.actionPerformed(command);
			} catch (Exception e) {
				ErrorReporter.report(
				e,getClass(),
				"OrderEntry/OrderTicket/OrderLegPanel - " +
				"actionPerformed: " + command);
			}
		}
	}
	
	public void addLegListener(QuantityListener listener) {
		legListeners.add(listener);
	}
	
	public void removeLegListener(QuantityListener listener) {
		legListeners.removeIdentity(listener);
	}

	/**
	 * Passes ticks to onQuantity of each leg listener, reporting failures the same way as
	 * fireActionPerformed.
	 */
	private void notifyTicksChanged(int ticks) {
		for (int j = 0; j < legListeners.size(); j++) {
			QuantityListener listener = (QuantityListener) legListeners.get(j);
			try {
				listener.onQuantity(ticks);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "OrderEntry/OrderTicket/OrderLegPanel - priceValueChanged: ticks: " + ticks);
			}
		}
	}

	final void notifyPriceChanged(double price, Contract contract) {
		for(int j = 0; j < legListeners.size(); j++) {
			QuantityListener listener = (QuantityListener) legListeners.get(j);
			try {
				listener.onPrice(price, contract);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "OrderEntry/OrderTicket/OrderLegPanel - priceValueChanged: price: " + price);
			}
		}
	}

	public void addSpreadListener(LegOptionListener listener) {
		spreadListeners.add(listener);
	}

	private void notifySpreadSelected(Strategy spread) {
		for(LegOptionListener listener : (Iterable<LegOptionListener>) spreadListeners) {
			try {
				listener.onLegOption(this, spread);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "OrderEntry/OrderTicket/OrderLegPanel - spreadQuoteWasSelected: " + spread);
			}
		}
	}

	public void addContractListener(LegPriceListener listener) {
		priceListeners.add(listener);
	}
	
	public void removeContractListener(LegPriceListener listener) {
		priceListeners.removeIdentity(listener);
	}

	final void notifyContractChanged(Contract contract) {
		for (LegPriceListener listener : (Iterable<LegPriceListener>) priceListeners) {			
			try {
				listener.onLegPrice(this, contract);			
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "OrderEntry/OrderTicket/OrderLegPanel.notifyListener() - contractChanged: " + contract);
			}			
		}
	}

	public void setSide(Side newSide) {
		// updateSideColors calls back into this method with the combo's own selection; this guard
		// stops that call from selecting the combo again.
		if (side == newSide) {
			return;
		}
		side = newSide;
		sideCombo.setSelectedItem(new EnumKey(side));
	}

	public Side getSide() {
		return side;
	}

	/**
	 * Blank text gives 1. Integer.parseInt does not trim, so " 5" fails, as do "abc" and null;
	 * these failures are swallowed and the quantity stays as it was.
	 */
	public void setQuantityFromText(String text) {
		try {
			if (text.trim().length() == 0) {
				setQuantity(1);
			} else {
				setQuantity(Integer.parseInt(text));
			}
		} catch (Throwable exception) {
			// Ignore error.
		}
	}

	public void setQuantity(int value) {
		quantitySpinner.setValue(value);
	}

	public int getQuantity() {
	   	return quantitySpinner.getValue();
	}

	public void scaleQuantity(int scale) {
		// The current quantity is rescaled from the old step to the new one. Example: quantity 3,
		// step 1, scale 10 gives 30 with minimum and step 10; scaling again by 5 gives 30*5/10 =
		// 15. The product is an int, so very large quantities overflow before the division.
		int qty = (getQuantity() * scale) / quantitySpinner.getStep();
		quantitySpinner.setRange(scale, Integer.MAX_VALUE);
		quantitySpinner.setStep(scale);
		quantitySpinner.setValue(qty);
	}

	public void setContractSymbol(String symbol) {
		setContract(SecurityCache.getInstance().getSecurity(symbol));
	}
	
	/**
	 * After refreshAll recomputes price and strike formatting, the command "Contract" goes to the
	 * same listener that contractField's action events reach, so a programmatic change takes the
	 * same path as a selection in the field.
	 */
	public void setContract(Contract security) {
		contractField.setContract(security);
		refreshAll();
		fieldListener.actionPerformed("Contract");
	}
	
	public Contract getContract() {
		// A null field value is returned as null; a contract the factory cannot resolve is
		// returned as entered.
		Contract security = contractField.getContract();
		if (security != null) {
			ContractFactory factory = ContractFactory.getInstance();
			if (factory.canResolve(security)) {
				security = factory.normalize(security);
			}			
		}		
		return security;
	}
	
	/**
	 * Returns the plain contract when it is null or the strike is NaN. Otherwise it builds an
	 * option position from the contract, the put/call selection and the strike, taking settlement
	 * and series from the option itself or from the future's perpetual chain. Any exception is
	 * reported and the contract obtained so far is returned.
	 */
	public Contract getCompleteContract() {
		Contract security =  getContract();

		try {
			double strike = getStrike();
			if (security == null || Double.isNaN(strike)) {
				return security;
			}
			
			Object instrument = null;
			OptionRoot settlement = null;
			Maturity series = null;
			
			OptionType type = putButton.isSelected() ? OptionType.P : OptionType.C;
	
			ContractFactory factory = ContractFactory.getInstance();
			if (factory.isOption(security)) {
				ContractDetails option = factory.asOption(security);
				option.getUnderlying();
				settlement = option.getSettlement();
				series = ContractUtil.getSeries(option);
			} else if (factory.isFuture(security)) {
				Contract future = security;
				try {
					ServerAPI server = ServerAPI.getInstance();
					OrderCodeEntry quote = server.getContractsHandler().getPerpetualMapper().getChainOf(future);
					if (quote != null) {
						settlement = quote.getDetails();
					}
				} catch (Throwable exc) {
					ErrorReporter.report(exc, getClass(), "Order Ticket - default chaing for the complete contract");
				}
				series = ContractUtil.getSeries(future);
			}
					
			ContractDetails option = UnderlyingResolver.createPosition(
				security, settlement, series, type, strike);
		
			if (option != null) {
				security = (Contract) option;
			}
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Order Ticket - get the complete contract");
		}
		
		return security;
	}

	public void refreshLater() {
		// Unchecked legs are skipped; checked ones defer their work to the event queue through
		// FocusRestoreTask.
		if(!isChecked()) return;

		SwingUtils.invokeLater(new FocusRestoreTask(this));
	}
	
	public void setContractEnabled(boolean state) {
		contractField.setStrategiesEnabled(state);
	}

	/**
	 * Blank or null text clears the strike to NaN, and text that fails to parse leaves it
	 * unchanged. Unlike setStrike, this method also notifies contract listeners with the rebuilt
	 * complete contract.
	 */
	public void setStrikeText(String text) {
		try {
			if(text == null || text.trim().length() == 0) {
				strikeField.setValue(Double.NaN);
			} else {
				// Parsed with the strike editor's own currency char, whereas setPriceText uses
				// priceCode.
				double value = PriceCodec.parseValue(strikeField.getCurrencyChar(), text);
				strikeField.setValue(value);
			}
		} catch (Throwable exception) {
			// Ignore error.
		}
		refreshFields();
		notifyContractChanged(getCompleteContract());
	}
	
	public void setStrike(double price) {
		strikeField.setValue(price);
		refreshFields();
	}

	public double getStrike() {
		return strikeField.getValue();
	}

	public String getStrikeText() {
		return strikeField.getText();
	}
	
	/**
	 * "P" selects put and "C" selects call; the strike flag is set only for puts, and a null
	 * argument throws.
	 */
	public void setPutCall(String putCall) {
		putButton.setSelected(putCall.equals("P"));
		callButton.setSelected(putCall.equals("C"));
		strikeField.setFlag(putCall.equals("P"));
	}

	public String getPutCall() {
		// Anything other than a selected put reports "C", so the result is never null.
		return putButton.isSelected() ? "P" : "C";
	}

	public void setOpenClose(String openClose) {
		openCloseCombo.setPositionEffect(OrderTicket.parseOpenClose(openClose));
	}

	public String getOpenClose() {
		return OrderTicket.formatOpenClose(openCloseCombo.getPositionEffect());
	}

	/**
	 * The updatingPrice bracket is not in a finally block, but every exception from parsing is
	 * caught, so the flag is always lowered again.
	 */
	public void setPriceText(String text) {
		updatingPrice = true;
		try {
			if(text == null || text.trim().length() == 0) {
				priceField.setValue(Double.NaN);
			} else {
				double value = PriceCodec.parseValue(priceCode, text);
				priceField.setValue(value);
			}
		} catch (Throwable exception) {
			// Ignore error.
		}
		
		this.lastPrice = priceField.getValue();
		updatingPrice = false;
	}

	public void setPrice(double price) {
		updatingPrice = true;
		priceField.setValue(price);		
		this.lastPrice = priceField.getValue();
		updatingPrice = false;
	}

	public double getPrice() {
		// A disabled price field, as after clearPrice, reports NaN whatever text it still shows.
		if(priceField.isEnabled()) {
			return priceField.getValue();
		} else {
			return Double.NaN;
		}		
	}
	
	public String getPriceText() {
		return priceField.getText();		
	}
	
	public PriceEditor getStrikeField() {
		return strikeField;
	}
	
	public PriceEditor getPriceField() {
		return priceField;
	}
	
	/**
	 * Recomputes the price editor's code, tick size and contract from resolveContract, falling
	 * back to the contract field's own contract when no tick size is found. It adopts the code
	 * into priceCode only when the resolved contract matches an order-ticket entry, then reformats
	 * the typed text to the new code before applying it. Exceptions are logged, and endUpdate
	 * still runs because it follows the try block.
	 */
	private void refreshPrice() {
		LegContainer container = parentPanel;
		if(container == null) {
			return;
		}
		
		startUpdate();		
		try {			
			Contract security = resolveContract();
			char newPriceCode = ' ';
			double contractTickSize = Double.NaN;
			// With more than one leg the code comes from the resolved contract; otherwise the
			// order ticket supplies the entry code while the tick size still comes from the
			// resolved contract, which may be null.
			if(security != null &&  container.getLegCount() > 1) {
				newPriceCode = security.getPriceSymbol();				
				contractTickSize = PriceTicks.getTickSize(security, priceField.getValue());
			} else {
				newPriceCode = OrderEntryUtil.getEntryPfi(legBuilder);
				OrderEntryUtil.getEntryPrice(legBuilder);
				contractTickSize = PriceTicks.getTickSize(security, priceField.getValue());
			}
			
			//no tick size found: fall back to the contract of the contract field
			if(Double.isNaN(contractTickSize)) {
				security =  contractField.getContract();
				if(security != null) {
					newPriceCode = security.getPriceSymbol();
					contractTickSize = PriceTicks.getTickSize(security, priceField.getValue());
				}
			}
				
			Contract resolved = ContractFactory.getInstance().resolveFully(security);
			
			//is corresponding enlt leg contained in OE
			boolean isOnInserted = false;
			// With several legs the resolved contract is searched among all ticket rows; otherwise
			// it must equal the ticket's single or combined contract. Both comparisons use
			// toString of fully resolved contracts.
			if(container.hasLegs() && container.getLegCount() > 1) {
				isOnInserted = isLegInBuilder(resolved);
			} else {				
				Contract builderInsty = getBuilderContract();
				builderInsty = ContractFactory.getInstance().resolveFully(builderInsty);

				isOnInserted = (resolved != null && builderInsty != null &&  resolved.toString().equals(builderInsty.toString()));
			}
			//choose the price code for all instruments
			if(isOnInserted) {
				priceCode =	 newPriceCode;
			}
				
			//use decimal code if "Use Decimal" setting is checked
			if(PriceConverter.isDecimal()) {
				char decPriceChar = PriceConverter.getPriceFormatChar(security);
				if(newPriceCode != decPriceChar) {
					newPriceCode = decPriceChar;
				}
			}
						
			// The existing text is rewritten for the new code before the value is read back, so
			// referencePrice is taken from the reformatted text.
			if(priceField.getCurrencyChar() != newPriceCode) {						
				String newPrice = formatStrikeText(newPriceCode, priceField.getText());
				priceField.setText(newPrice);
			}						

			double referencePrice = priceField.getValue();
			priceField.setContract(security);
			priceField.setPriceAndValue(newPriceCode, contractTickSize, referencePrice);
			
			//if using implied decimals, display the price pattern on the label
			priceSuffix = null;
			if(((checkBox != null) && checkBox.isSelected()) && newPriceCode != ' ') {
				priceSuffix = "( " + PriceConverter.getPricePattern(newPriceCode) + " )";
			}
							
			refreshPriceLabel();
		} catch (Exception ex) {
			ErrorReporter.log(ex,getClass());	
		}
		endUpdate();
	}
		
	/**
	 * There are three cases. A missing contract clears a previously set strike reference to code '
	 * ' and NaN; an equal contract needs no change; a different contract reloads the strike
	 * formatting from that contract.
	 */
	private void syncStrikeWithContract() {
		startUpdate();
		try {
			if ((contractField == null) || (strikeField == null)) {
				return;
			}

			Contract contract = contractField.getContract();
			Contract reference = strikeField.getContract();

			if (contract == null) {
				if (reference != null) {
					applyStrikeValues(null, ' ', Double.NaN);
					updateStrikeLabel(' ');
				}
			} else if (contract.equals(reference)) {
				// no action required
			} else {
				updateStrikeFromContract(contract);
			}
		} catch (Exception ex) {
			ErrorReporter.log(ex, getClass());
		}
		endUpdate();
	}


	/**
	 * The code and reference value come from the contract's instrument; without an instrument they
	 * are ' ' and NaN, which also gives the plain "Strike" label.
	 */
	private void updateStrikeFromContract(Contract contract) {
		char code = ' ';
		double price = Double.NaN;
		Security security = contract.getInstrument();
		if (security != null) {
			code = security.getSpreadCode();
			price = security.getSpreadValue();
		} 
		if (strikeField.getCurrencyChar() != code) {
			String text = formatStrikeText(code, strikeField.getText());
			strikeField.setText(text);
		}
		applyStrikeValues(contract, code, price);
		updateStrikeLabel(code);
	}

	/**
	 * Blank text, or implied decimals switched off in GeneralSettings, returns the text unchanged.
	 * Append mode normalizes the text for the code; otherwise it is formatted by the code.
	 * refreshPrice uses the same method for price text.
	 */
	private String formatStrikeText(char code, String rawText) {
		if (rawText == null || rawText.trim().length() == 0) {
			return rawText;
		}
		if (!GeneralSettings.getInstance().isImpliedDecimalsEnabled()) {
			return rawText;
		}
		if (GeneralSettings.getInstance().isImpliedDecimalsAppend()) {
			return PriceNormalizer.normalizePrice(code, rawText);
		}
		return DecimalFormatter.formatByCode(code, rawText);
	}
	
	private void applyStrikeValues(Contract contract, char code, double price) {
		// The numeric strike is captured first and written back after the code, contract and
		// reference value are replaced, so a change of code keeps the same strike value.
		double currentValue = strikeField.getValue();
		strikeField.setPriceCode(code);
		strikeField.setContract(contract);
		strikeField.setPriceValue(price);
		strikeField.setValue(currentValue);
	}
	
	private void updateStrikeLabel(char code) {
		// ' ' means no price code, so the label shows only the plain word; any other code appends
		// a masked example.
		if (code != ' ') {
			strikeLabel.setText(Messages.getMessage("OrderEntry", "Strike") + "( " + PriceCodec.getMaskedExample(code) + " )");
		} else {
			strikeLabel.setText(Messages.getMessage("OrderEntry", "Strike"));
		}
	}
																	
	public void refreshAll() {
		// Price is refreshed before the strike, and both read the contract field's current
		// contract.
		refreshPrice();
		syncStrikeWithContract();
	}
	
	public void clearPrice() {
		//disable the price field
		priceLabel.setEnabled(false);
		priceField.setEnabled(false);
		priceField.setValue(Double.NaN);
	}
	
	public void enablePrice() {
		// Only re-enables when the whole panel is enabled, so it cannot bring back the price on an
		// unchecked leg.
		if(isEnabled()) {
			priceLabel.setEnabled(true);
			priceField.setEnabled(true);
		}
	}
	
	final boolean isUpdating() {
		return this.updating;
	}
	
	protected void startUpdate() {
		this.updating = true;
	}
	
	protected void endUpdate() {
		this.updating = false;
	}
	
	final void refreshFields() {		
		// refreshPrice ends its own update bracket, so updating is already false before the
		// endUpdate here runs.
		startUpdate();
		refreshPrice();
		endUpdate();
		
		//disable all checked fields
		if(fieldsLocked) {
			disableAllFields();
		}
		
		if(contractFieldsLocked) {
			disableContractFields();
		}
	}
	
	public void setChecked(boolean state) {
		checkBox.setSelected(state);
		// Unchecking goes through setEnabled(false) and therefore clears the leg; the "all fields"
		// command is sent either way.
		setEnabled(state);
				
		fireActionPerformed("all fields");
	}
	
	public boolean isChecked() {
		return checkBox.isSelected();
	}
	
	public void lockAllFields() {
		// Nothing in this class clears fieldsLocked again, so setEnabled and refreshFields keep
		// disabling these fields from now on.
		fieldsLocked = true;
		
		disableAllFields();
	}
	
	/**
	 * The quantity and price editors are left as they are; everything else, including the
	 * checkbox, is disabled.
	 */
	private void disableAllFields() {
		checkBox.setEnabled(false);
		
		contractField.setEnabled(false);
		strikeField.setEnabled(false);
		putButton.setEnabled(false);
		callButton.setEnabled(false);
		openCloseCombo.setEnabled(false);
		sideCombo.setEnabled(false);
	}
	
	public void lockContractFields() {		
		contractFieldsLocked = true;
		disableContractFields();
	}

	/**
	 * Only the fields that define the contract are disabled; side, quantity, price and open/close
	 * keep their state.
	 */
	private void disableContractFields() {
		contractField.setEnabled(false);
		strikeField.setEnabled(false);
		putButton.setEnabled(false);
		callButton.setEnabled(false);
	}

	public void setPriceLabelText(String text) {
		priceLabelText = text;
		refreshPriceLabel();
	}

	/**
	 * Rebuilt on every call. The checkbox, the quantity editor's text fields and the contract text
	 * field are always included; call/put are added as a pair only when call is enabled; strike
	 * and price add their focusable child only when enabled; open/close needs to be enabled and
	 * visible.
	 */
	public ObjectListView getEnabledComponents() {
		ObjectList result = new ObjectList();
		
		result.add(checkBox);
		for (int i=0; i<quantitySpinner.getComponentCount(); i++) {
			Component component = quantitySpinner.getComponent(i);
			if (component instanceof JTextField) {
				result.add(component);
			}
		}
		result.add(contractField.getTextField());
		if (callButton.isEnabled()) {
			result.add(callButton);
			result.add(putButton);
		}		
		if(strikeField.isEnabled()) {
			result.add(SwingUtils2.findFocusableComponent(strikeField));
		}
		if(priceField.isEnabled()){
			result.add(SwingUtils2.findFocusableComponent(priceField));
		}
		if(openCloseCombo.isEnabled() && openCloseCombo.isVisible()) {
			result.add(openCloseCombo);
		}
		return result.getView();
	}
	
	public ObjectListView getAllComponents() {
		// Unlike getEnabledComponents, this list ignores enabled state and is built once.
		if(cachedFocusComponents == null) {
			ObjectList result = new ObjectList();
			result.add(quantitySpinner);
			result.add(contractField);
			result.add(strikeField);
			result.add(priceField);

			cachedFocusComponents = result.getView();
		}				

		return cachedFocusComponents;
	}
						
	private void refreshPriceLabel() {
		if (priceSuffix != null) {
			priceLabel.setText(priceLabelText + priceSuffix);
		} else {
			priceLabel.setText(priceLabelText);
		}
	}
	
	public void setMode(LegType type) {
		// Calls from other threads are re-posted as SelectRowTask and return at once; the change
		// itself always runs on the event thread.
		if(!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new SelectRowTask(this, type));
			return;
		}		
		
		try {
			// A null type or the current mode changes nothing, not even open/close visibility.
			if(legMode == type || type == null) return;
							
			legMode = type;
			boolean options = (type == LegType.OPTIONS);
			
			for (int i = 0; i < optionComponents.size(); i++) {
				Component comp = (Component)optionComponents.get(i);				
				comp.setVisible(options);
			}
			
			// Switching to futures drops the strike; the price is reset only when a strike had
			// been set, since that price was for an option position.
			if (type == LegType.FUTURES) {				
				if(!Double.isNaN(strikeField.getValue())) {
					resetPrice();					 
				}
				strikeField.setValue(Double.NaN);
				futuresPrice = Double.NaN;
			}
								
			updateOpenCloseVisibility();
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Ticket Entry - update leg editor");
		}		
	}
	
	/**
	 * Joins every checked leg that has a contract and a positive quantity into formula text and
	 * parses it. Example: BUY 1 X then SELL 2 Y gives "X - 2 * Y", and a first leg SELL 3 X starts
	 * " - 3 * X". A leg with a strike becomes an option position first. Errors inside the loop are
	 * reported and the text built so far is still parsed.
	 */
	private FormulaInstrument buildSpreadFromLegs() {
		FormulaInstrument spread = null;
		
		try {
			LegContainer container = parentPanel;
			if(container == null) {
				return null;
			}
			
			//use the string buffer to build the spread
			StringBuilder buffer = StringBuilderPool.borrow();
			try {
				ContractFactory factory = ContractFactory.getInstance();
				for (int i = 0; i < container.getLegCount(); i++) {
					OrderLegPanel leg = container.getLeg(i);
					if (leg.isChecked()) {
						Contract security = leg.getContract();
						if (security != null) {
							if (factory.canResolve(security)) {
								Contract resolved = factory.normalize(security);
								if (resolved != null) {
									security = resolved;										
								}
							}
							
							OptionType type = null;
							String putCall = leg.getPutCall();
							// getPutCall returns only "P" or "C", so type is always set here and
							// only a NaN strike keeps the plain contract.
							if(putCall != null) {
								if(putCall.equals("P")) {
									type = OptionType.P;
								} else if (putCall.equals("C"))  {
									type = OptionType.C;
								}
							}
							double strike = leg.getStrike();

							if (type != null && !Double.isNaN(strike)) {								
								OptionRoot settlement = null;
								Maturity series = null;

								if (factory.isOption(security)) {
									ContractDetails option = factory.asOption(security);
									settlement = option.getSettlement();
									series = ContractUtil.getSeries(option);
								}
								
								ContractDetails option = UnderlyingResolver.createPosition(
									security, settlement, series, type, strike);
							
								if (option != null) {
									security = (Contract) option;
								}
							}
							
							int quantity = leg.getQuantity();
							if (quantity > 0) {
								Side instrumentSide = leg.getSide();
								// BUY legs get " + " only after an earlier leg, so a leading buy
								// carries no sign, while SELL always gets " - ".
								if (buffer.length() > 0 && instrumentSide == Side.BUY) {
									buffer.append(" + ");
								}
								if (instrumentSide == Side.SELL) {
									buffer.append(" - ");
								}
								if (quantity > 1) {
									buffer.append(quantity);
									buffer.append(" * ");
								}
								buffer.append(security);
							}									
						}
					}
				}
			} catch (Throwable exc) {
				ErrorReporter.report(exc, getClass(), "Ticket Entry - build spread from legs");
			}
			
			String text = buffer.toString();
			// The pooled buffer is returned before parsing, so a parse failure, which is reported
			// by the outer catch, does not keep it.
			StringBuilderPool.recycle(buffer);
			spread = ContractUtils.parse(text);		
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Ticket Entry - create spread from legs");
		}

		return spread;
	}
	
	/**
	 * Side-by-side layout hides the side panel and shows the checkbox; any other layout shows the
	 * side panel and hides the checkbox.
	 */
	void setLayoutMode(LegCount horizontal) {
		if (sideCombo != null) {
			sideCombo.setSelectedItem(new EnumKey(side));
		}

		if (horizontal == LegCount.SIDEBYSIDE) {
			if (sideCombo != null) {
				sideCombo.setEnabled(false);
			}
			sidePanel.setVisible(false);
			sideLabel.setVisible(false);
			checkPanel.setVisible(true);
		} 
		else {
			if (sideCombo != null) {
				sideCombo.setVisible(true);			
			}

			sidePanel.setVisible(true);
			sideLabel.setVisible(true);
			checkPanel.setVisible(false);
		}
	}
		
	/**
	 * Only while the combo is enabled does its selection set the side and recolor all labels and
	 * buttons, steel blue for BUY and soft red otherwise. The parent container is cleared whether
	 * or not the combo is enabled.
	 */
	void updateSideColors() {
		Color buyColor = ThemeColors.STEEL_BLUE;
		Color sellColor = ThemeColors.SOFT_RED;
		
		try {
			EnumKey key = (EnumKey)sideCombo.getSelectedItem();
			if (key != null && sidePanel != null && checkBox != null) {
				if(sideCombo.isEnabled()) {
					if (((Side)key.getValue()) == Side.BUY) {
						setSide(Side.BUY);
						
						if (sideLabel != null) sideLabel.setForeground(buyColor);
						if (quantityLabel != null) quantityLabel.setForeground(buyColor);
						if (contractLabel != null) contractLabel.setForeground(buyColor);
						if (priceLabel != null) priceLabel.setForeground(buyColor);
						if (strikeLabel != null) strikeLabel.setForeground(buyColor);
						if (callButton != null) callButton.setForeground(buyColor);
						if (putButton != null) putButton.setForeground(buyColor);
						if (openCloseCombo != null) openCloseCombo.setForeground(buyColor);
					} 
					else {
						setSide(Side.SELL);
			
						if (sideLabel != null) sideLabel.setForeground(sellColor);
						if (quantityLabel != null) quantityLabel.setForeground(sellColor);
						if (contractLabel != null) contractLabel.setForeground(sellColor);
						if (priceLabel != null) priceLabel.setForeground(sellColor);
						if (strikeLabel != null) strikeLabel.setForeground(sellColor);
						if (callButton != null) callButton.setForeground(sellColor);
						if (putButton != null) putButton.setForeground(sellColor);
						if (openCloseCombo != null) openCloseCombo.setForeground(sellColor);
					}
				}
			}
			
			if(parentPanel != null) {
				parentPanel.clear();
			}			
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OrderLegPanel - update the side and color");
		}
	}

	/**
	 * The contract is set directly rather than through setContract, so no "Contract" command
	 * reaches the field listener. Open/close is cleared again after refreshAll, so it ends null.
	 */
	public void reset() {
		startUpdate();
		try {
			side = defaultSide;
			sideCombo.setSelectedItem(new EnumKey(side));
			quantitySpinner.reset();
			contractField.setContract(null);
			strikeField.setValue(Double.NaN);
			priceField.setValue(Double.NaN);
			openCloseCombo.setPositionEffect((CVS.order.OpenClose) null);
			callButton.setSelected(true);
			putButton.setSelected(false);
			refreshAll();
			openCloseCombo.setPositionEffect((CVS.order.OpenClose) null);			
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OrderLegPanel - reset data");
		}
		endUpdate();		
	}
	
	final Contract resolveContract() {
		Contract target = null;
		
		// A parent without legs gets a contract assembled from the checked legs; a null parent, or
		// one that has legs, gets this leg's complete contract.
		if(parentPanel!= null && !parentPanel.hasLegs()) {
			//resolve a spread contract based on the content of the leg
			target = contractFromLegs();
		} else {			
			target = getCompleteContract();
		}
		
		return target;
	}
	
	/**
	 * A formula with exactly one leg is unwrapped to that leg's contract; otherwise the formula
	 * itself is returned, or null if building failed.
	 */
	private Contract contractFromLegs() {
		Contract target = null;
		try {							
			FormulaInstrument spread = buildSpreadFromLegs();
			target = spread;
			if(spread != null) {
				ObjectListView legs = spread.getOrderedLegs();
				if(legs.size() == 1) {
					target = (Contract)legs.first();
				}
			}
		} catch(Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Build contract from existing selected legs");
		}
		return target;
	}
	
	private Contract contractFromBuilder() {
		Contract target = null;		
		
		try {							
			FormulaInstrument spread = spreadFromBuilder();
			target = spread;
			if(spread != null) {
				ObjectListView legs = spread.getOrderedLegs();
				if(legs.size() == 1) {
					target = (Contract)legs.first();
				}
			}
		} catch(Throwable exc) {
			ErrorReporter.report(exc, getClass(), "Obtain contract from entry builder legs");
		}
		return target;
	}
	
	/**
	 * The last code refreshPrice adopted; it is not updated when the resolved contract matches no
	 * ticket entry.
	 */
	public char getPriceCode() {
		return this.priceCode;
	}
		
	public void setOpenCloseVisible(boolean state) {
		openCloseVisible = state;
		updateOpenCloseVisibility();
	}
	
	final void updateOpenCloseVisibility()
	{
		if(!SwingUtils.isOnEventThread()) {
			// Off the event thread, the change is handed over as RebuildTask, which then applies
			// openCloseVisible.
			SwingUtils.invokeNowOrLater(new RebuildTask(this));
		} else {
			openCloseCombo.setVisible(openCloseVisible);
		}
	}
		
	/**
	 * Clears the price and asks the parent to refresh inside one update bracket; failures are
	 * reported and endUpdate still runs.
	 */
	final void resetPrice() {
		startUpdate();
		
		try {
			setPrice(Double.NaN);			
			if(parentPanel != null) {
				parentPanel.refresh10();
			}		
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OrderLegPanel - reset price and limit price");
		}
		
		endUpdate();
	}
	
	/**
	 * No ticket entries give null, one entry gives the contract of the selected row, and several
	 * give the combined spread of all rows.
	 */
	private Contract getBuilderContract() {
		Contract target = null;
		
		//submit one leg - use the leg instrument
		int entries = legBuilder.entryCount();
		if(entries == 1) {
			target = getContractAt(legBuilder.getSelectedIndex());
		} else if(entries > 1) {
			target = contractFromBuilder();
		}
		
		return target;
	}
	
	/**
	 * Returns null for a blank or unknown symbol and the plain contract when strike or put/call is
	 * blank. Otherwise it parses the strike with the instrument's spread code and builds the
	 * option position, with "C" meaning call and any other value put. Errors are reported and the
	 * contract obtained so far is returned.
	 */
	private Contract getContractAt(int row) {
		Contract security = null;
		try {		
			String symbol = legBuilder.getEntryField(row, OrderTicketField.CONTRACT);
			if(symbol == null || symbol.trim().length() == 0) {
				return null;
			}
			security = SecurityCache.getInstance().getSecurity(symbol);
			if(security == null) {
				return null;
			}
			
			String strike = legBuilder.getEntryField(row, OrderTicketField.STRIKE);
			if(strike == null || strike.trim().length() == 0) {				
				return security;
			}
			
			String putCall = legBuilder.getEntryField(row, OrderTicketField.PUT_CALL);
			if(putCall == null || putCall.trim().length() == 0) {				
				return security;
			}
						
			char priceCode = ' ';		
			if(security.getInstrument() != null) {
				priceCode = security.getInstrument().getSpreadCode();
			}
								
			double strikePrice = Double.NaN;
			strikePrice = PriceCodec.parseValue(priceCode, strike);			
			OptionType type = putCall.equals("C") ? OptionType.C : OptionType.P;

			OptionRoot settlement = null;
			Maturity series = null;

			ContractFactory factory = ContractFactory.getInstance();
			if (factory.isOption(security)) {
				ContractDetails option = factory.asOption(security);
				settlement = option.getSettlement();
				series = ContractUtil.getSeries(option);
			}
			
			ContractDetails option = UnderlyingResolver.createPosition(
				security, settlement, series, type, strikePrice);
		
			if (option != null) {
				security = (Contract) option;
			}
			
		} catch (Throwable exc) {
			ErrorReporter.report(exc, getClass(), "getContractFromBuilder");
		}
		
		return security;
	}
	
	/**
	 * Uses the same formula syntax as buildSpreadFromLegs, but reads from ticket rows. Rows are
	 * skipped when they have no contract, a blank, non-numeric or non-positive quantity, or a
	 * blank side. "B" means BUY and any other non-blank value SELL; for example, rows B 1 X and S
	 * 2 Y give "X - 2 * Y".
	 */
	private FormulaInstrument spreadFromBuilder() {
		FormulaInstrument spread = null;
		try {
			StringBuilder buffer = StringBuilderPool.borrow();
			for(int i = 0; i < legBuilder.entryCount(); i++) {
				Contract security = getContractAt(i);
				
				if(security != null) {
					int quantity = -1;
					String value = legBuilder.getEntryField(i, OrderTicketField.QUANTITY);
					if(value == null || value.trim().length() == 0) {
						continue;
					}					
					try {
						quantity = Integer.parseInt(value);
					} catch(Throwable exc) {
						// ignore
					}						
					if(quantity <= 0) continue;
					
					Object resolved = null;													
					value = legBuilder.getEntryField(i, OrderTicketField.BUY_SELL);
					if(value == null || value.trim().length() == 0) {
						continue;					
					}
					
					Side legSide = null;	
					if(value.equals("B")) {
						legSide = Side.BUY;
					} else {
						legSide = Side.SELL;
					}

					if (legSide != null) {
						if (buffer.length() > 0 && legSide == Side.BUY) {
							buffer.append(" + ");
						}
						if (legSide == Side.SELL) {
							buffer.append(" - ");
						}
						if (quantity > 1) {
							buffer.append(quantity);
							buffer.append(" * ");
						}
						buffer.append(security);
					}
				}
			}
			
			String text = buffer.toString();
			StringBuilderPool.recycle(buffer);
			spread = ContractUtils.parse(text);
		} catch(Throwable exc) {
			ErrorReporter.report(exc, getClass(), "create spread from builder legs");
		}
		
		return spread;
	}
	
	/**
	 * A null contract and any exception both give false; a match needs the toString of a fully
	 * resolved row contract to equal the given contract's toString.
	 */
	private boolean isLegInBuilder(Contract security) {
		if (security == null) {
			return false;
		}
		
		try {
			for(int i = 0; i < legBuilder.entryCount(); i++) {
				Contract value = getContractAt(i);
				if(value != null) {
					ContractFactory factory = ContractFactory.getInstance();
					Contract resolved = factory.resolveFully(value);
					
					if (resolved != null && security.toString().equals(resolved.toString())) {
						return true;
					}			
				}
			}
		} catch(Throwable ex) { 
			ErrorReporter.report(ex, getClass(), "is ENLT leg containted in entry builder");
		}
		return false;
	}
}
