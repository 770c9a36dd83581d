/*
 * Horizontal editor row for a conditional order's parameters: a side combo, the contract name, a
 * quantity editor, a signed price offset in ticks and a time-in-force combo. The combo items are
 * OptionItems keyed by Side display names and TimeInForce labels, with localized labels, so
 * selecting an item compares keys. The constructor sizes the controls from the default plain font
 * and seeds them either from the given order or, when the order is null, with buy, day and the
 * configured quantity for the contract. It then lays them out. OrderDefinitionPanel reads the
 * protected controls directly when it applies changes.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.orderentry.OrderEntrySettings;
import CVS.tabs.ListenableComboBox;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class OrderParametersPanel extends ComponentPanel {

	protected ListenableComboBox sideCombo;
	private OptionItem buyItem;
	private OptionItem sellItem;
	protected ListenableComboBox lifetimeCombo;
	private OptionItem gtcItem;
	private OptionItem dayItem;
	
	protected IntegerEditor quantityField;
	protected IntegerEditor priceOffsetField;
	
	private Font font;
	private FontMetrics fontMetrics;
	/**
	 * Contract name passed to the constructor; it is used for the label and for the quantity
	 * lookup.
	 */
	private String connectionKey;

	public OrderParametersPanel(final String contract, ConditionalOrder order) {
		connectionKey = contract;
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		fontMetrics = FallbackFont.getMetrics(font);
		
		String buy = Messages.getMessage("Charts", "id_buy");
		String siell = Messages.getMessage("Charts", "id_sell");
		
		sideCombo = new ListenableComboBox();
		sideCombo.setFont(font);
		
		buyItem = new OptionItem(this, Side.BUY.getDisplayName(), Side.BUY.getLocalizedName());
		sideCombo.addItem(buyItem);
		sellItem = new OptionItem(this, Side.SELL.getDisplayName(), Side.SELL.getLocalizedName());
		sideCombo.addItem(sellItem);

		// The combo width fits the longer of the buy and sell message texts, plus 50 pixels. For
		// example, text widths of 20 and 24 pixels give 74.
		int width = Math.max(fontMetrics.stringWidth(buy), fontMetrics.stringWidth(siell)) + 50;
		// Row height is the font height plus 6, but never below 22: a 14-pixel font gives 22, and
		// an 18-pixel font gives 24.
		int rowHeight = Math.max(22, fontMetrics.getHeight() + 6);
		sideCombo.setFixedSize(width, rowHeight);
		
		lifetimeCombo = new ListenableComboBox();
		lifetimeCombo.setFont(font);
		dayItem = new OptionItem(this, TimeInForce.DAY.getLabel(), TimeInForce.DAY.getLocalizedLabel());
		lifetimeCombo.addItem(dayItem);
		gtcItem = new OptionItem(this, TimeInForce.GTC.getLabel(), TimeInForce.GTC.getLocalizedLabel());
		lifetimeCombo.addItem(gtcItem);
		// The lifetime combo gets the width computed from the side texts, not from its own labels.
		lifetimeCombo.setFixedSize(width, rowHeight);
		
		// Quantity is limited to 1 through Integer.MAX_VALUE and starts at the configured
		// quantity. The price offset accepts any int, negative values included, and starts at 0.
		quantityField = new IntegerEditor("quantity", getReferencePrice(), 1, Integer.MAX_VALUE);						
		priceOffsetField = new IntegerEditor("price offset", 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		
		// Editors are at least 100 pixels wide, or eight W widths if that is wider; a 13-pixel W
		// gives 104.
		int editorWidth = Math.max(100, fontMetrics.stringWidth("W") * 8);
		quantityField.setSize(editorWidth, rowHeight);
		priceOffsetField.setSize(editorWidth, rowHeight);
		quantityField.setFont(font);
		priceOffsetField.setFont(font);
		
		//Set editors with values either from order or default on creation
		if (order != null){
			// Any time-in-force name other than Day, compared ignoring case, selects GTC.
			if (order.getTimeInForceName().equalsIgnoreCase("Day")){
				lifetimeCombo.setSelectedItem(dayItem);
				
			} else {
				lifetimeCombo.setSelectedItem(gtcItem);
			}
			priceOffsetField.setValue(order.getPriceOffset());
			quantityField.setValue(order.getQuantity());
			
			// Any side other than BUY selects the sell item.
			if (order.getSide().equals(Side.BUY)){
				sideCombo.setSelectedItem(buyItem);
				
			} else {
				sideCombo.setSelectedItem(sellItem);
			}
		
		} else {
			// When there is no order, the defaults are buy, the configured quantity for the
			// contract, and day.
			sideCombo.setSelectedItem(buyItem);
			quantityField.setValue(getReferencePrice());
			lifetimeCombo.setSelectedItem(dayItem);
		}
		
		buildLayout();
	}
	
	private void buildLayout(){
		ComponentPanel side = new ComponentPanel();
		side.setLayout(new BoxLayout(side, BoxLayout.X_AXIS));
		side.add(sideCombo);
		
		ComponentPanel quantity = new ComponentPanel();
		quantity.setLayout(new BoxLayout(quantity, BoxLayout.X_AXIS));	
		
		JLabel lblQuantity = new JLabel(Messages.getMessage("Charts", "id_quantity") + ":");
		lblQuantity.setFont(font);
		quantity.add(lblQuantity);
		quantity.add(Box.createHorizontalStrut(5));
		quantity.add(quantityField);
		
		ComponentPanel marketPrice = new ComponentPanel();
		marketPrice.setLayout(new BoxLayout(marketPrice, BoxLayout.X_AXIS));	
		
		JLabel lblAt = new JLabel("@  MKT:");
		lblAt.setFont(font);
		
		JLabel lblTick = new JLabel(Messages.getMessage("Charts", "Ticks"));
		lblTick.setFont(font);
		
		lblAt.setFont(font);
		marketPrice.add(lblAt);
		marketPrice.add(Box.createHorizontalStrut(5));
		marketPrice.add(priceOffsetField);
		marketPrice.add(Box.createHorizontalStrut(5));
		marketPrice.add(lblTick);
		
		JLabel lblContract = new JLabel();
		lblContract.setText(connectionKey);
		lblContract.setFont(font);
		
		ComponentPanel lifetime = new ComponentPanel();
		lifetime.setLayout(new BoxLayout(lifetime, BoxLayout.X_AXIS));	
		
		JLabel lblLifetime = new JLabel(Messages.getMessage("Charts", "id_lifetime") + ":");
		lblLifetime.setFont(font);
		lifetime.add(lblLifetime);
		lifetime.add(Box.createHorizontalStrut(15));
		lifetime.add(lifetimeCombo);
		
		//order parameters panel
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));	
		// A 50-pixel leading strut, plus glue between the groups, spreads the five groups across
		// the row width.
		add(Box.createHorizontalStrut(50));
		add(side);
		add(Box.createHorizontalGlue());
		add(lblContract);
		add(Box.createHorizontalGlue());
		add(quantity);
		add(Box.createHorizontalGlue());
		add(marketPrice);
		add(Box.createHorizontalGlue());
		add(lifetime);
		add(Box.createHorizontalStrut(5));
	}
	
	@Override
	public void destroy(){
		if (canClose())
			return;
		
		quantityField.destroy();
		priceOffsetField.destroy();
		
		super.destroy();
	}
	
	/**
	 * Looks up the order entry quantity configured for the contract of this panel.
	 */
	private int getReferencePrice(){
		ContractFactory factory = ContractFactory.getInstance();
		// With no contract name the contract lookup is skipped and null is passed on to
		// OrderEntrySettings.
		final Contract contract = connectionKey == null ? null : factory.findContract(connectionKey);
		
		return OrderEntrySettings.getInstance().getQuantityForSymbol(contract);
	}
	
	public Side getSide(){
		Side side = null;
		
		// Returns null when nothing is selected or the selection is not an OptionItem; otherwise
		// the side is resolved from the item's key through Side.fromDisplayName.
		if(sideCombo.getSelectedItem() instanceof OptionItem){
			OptionItem item = (OptionItem)sideCombo.getSelectedItem();
			side = Side.fromDisplayName(item.key);
		}
		
		return side;
	}
	
}
