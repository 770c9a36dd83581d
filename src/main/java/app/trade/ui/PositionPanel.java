/*
 * Shows one open option position with a sell action. The constructor builds a PositionFields for
 * the row values and wires the sell button to actionPerformed. It registers with the QuoteMonitor
 * so ask changes reach onPrice, then fills the rows and profit figures before laying out a centred
 * header above a two-column body. onOrderChanged and onOwnedChanged recompute rows and figures
 * from the stored OptionData, and destroy undoes both registrations.
 */
package app.trade.ui;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.cache.ContractCode;
import CVS.contract.Money;
import CVS.ui.format.LayoutUtils;
import CVS.look.settings.LookSettings;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.eventbased.strikes.PriceField;
import CVS.eventbased.strikes.PriceListener;
import CVS.eventbased.strikes.QuoteMonitor;
import CVS.trade.dialog.OrderEditListener;
import CVS.options.view.ColorButton;
import CVS.options.view.OnTheMoneyPane;
import CVS.options.view.ProfitLossPanel;
import CVS.options.view.TimeBar;

import static CVS.ComponentsV2.FontFactory.deriveFontBySizeAndStyle;
import static CVS.ComponentsV2.FontFactory.deriveFontByStyle;
import static CVS.ComponentsV2.FontStyle.STYLE_BOLD;
import static CVS.ui.format.CurrencyFormatter.formatSignedAmount;
import static CVS.ui.format.LayoutUtils.labelWithComponent;
import static CVS.ui.format.LayoutUtils.paddedBorder;
import static CVS.ui.format.LayoutUtils.rightInsets;
import static CVS.ui.format.LocalizedText.colonLabel;
import static CVS.ui.format.LocalizedText.profitOrLossText;
import static CVS.ui.format.LocalizedText.strikeText;
import static CVS.ui.format.LocalizedText.text;
import static CVS.look.settings.LookSettings.MID_BLUE;
import static CVS.look.settings.LookSettings.DARK_RED;
import static CVS.look.settings.LookSettings.RED;
import static CVS.order.Side.SELL;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import static java.awt.GridBagConstraints.BOTH;
import static java.awt.GridBagConstraints.EAST;
import static java.awt.GridBagConstraints.HORIZONTAL;
import static java.awt.GridBagConstraints.WEST;
import static java.lang.Math.min;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import static javax.swing.Box.createHorizontalGlue;
import static javax.swing.BoxLayout.X_AXIS;

public class PositionPanel
extends
		TransparentPanel
		implements
			StringActionListener,
			PriceListener
{
	public PositionPanel(
			QuoteMonitor market,
			OptionData order,
			SessionMonitor orderEntry,
			OrderEditListener orderEditor)
	{
		this.market = market;
		this.order = order;
		this.orderEditor = orderEditor;

		fields = new PositionFields(order, market);
		sellField = new OnTheMoneyPane(SELL, market, order);
		String optionType = strikeText(order.getSide());
		ContractCode strike = order.getStrike();

		titleLabel = new JLabel(optionType + " ");
		priceLabel = new JLabel(strike.getLabel());
		closingField = new TimeBar(orderEntry);

		profitLabel = new JLabel(text("profit") + ":");
		profitValue = new ProfitLossPanel();
		maxProfitLabel = colonLabel("max profit");
		maxValue = new ProfitLossPanel();
		// The id given here is the one actionPerformed checks before opening the order editor.
		sellButton = new ColorButton("id_sell");

		sellButton.setColors(RED, DARK_RED);
		sellButton.addFireListener(this);
		priceLabel.setForeground(MID_BLUE);
		// Registration happens before the first refresh, so quote updates reach onPrice from here
		// on; destroy removes this listener.
		market.addListener(this);
		fields.refresh("buy premium");
		fields.refresh("price");
		// The closing and buy premium rows are filled only here; later calls in this class refresh
		// only price, owned and paid.
		fields.onStyleChanged("closing", orderEntry.getSession().getCloseTime());		
		fields.refresh("owned");
		fields.refresh("paid");
		refreshValues();
		layoutPanels();
	}

	private final JLabel priceLabel;
	private final JLabel titleLabel;
	private final TimeBar closingField;
	private final JLabel profitLabel;
	private final ProfitLossPanel profitValue;
	private final JLabel maxProfitLabel;
	private final ProfitLossPanel maxValue;
	private final ColorButton sellButton;
	private final OptionData order;
	private final QuoteMonitor market;
	private final PositionFields fields;
	private final OnTheMoneyPane sellField;
	private final OrderEditListener orderEditor;

	@Override
	public void destroy() {
		if (canClose())
			return;

		// Both registrations made in the constructor, the button's fire listener and the market
		// listener, are reversed here before super.destroy() runs.
		sellButton.removeFireListener(this);
		fields.release();
		sellField.destroy();
		closingField.destroy();
		profitValue.destroy();
		sellButton.dispose();
		market.removeListener(this);
		super.destroy();
	}

	private void layoutPanels() {
		JPanel header = createHeader();
		JPanel body = createBody();

		setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();

		// Header and body share one column at full width. Spare height is split 0.2 to 0.8, so the
		// body gets four times the header's share.
		constraints.weighty = .2;
		constraints.weightx = 1;
		constraints.gridx = 0;
		constraints.fill = BOTH;

		add(header, constraints);

		constraints.weighty = .8;

		add(body, constraints);
	}

	private JPanel createHeader() {
		JPanel header = new TransparentPanel();

		header.setLayout(new BoxLayout(header, X_AXIS));	
		header.add(createHorizontalGlue());
		header.add(titleLabel);
		header.add(priceLabel);
		header.add(createHorizontalGlue());
		return header;
	}

	private JPanel createBody() {
		JPanel priceField = fields.getRowPanel("price");
		JPanel closingTime = fields.getRowPanel("closing");
		JPanel profitRow = labelWithComponent(profitLabel, profitValue);
		JPanel quantityField = fields.getRowPanel("owned");
		JPanel paidField = fields.getRowPanel("paid");
		GridBagConstraints c = new GridBagConstraints();
		JPanel panel = new TransparentPanel();

		panel.setLayout(new GridBagLayout());
		// Column 0 stacks the price row, sell pane, sell button and time bar, with right insets
		// keeping them off column 1.
		c.weighty = 1;
		c.anchor = WEST;
		c.gridx = 0;
		c.fill = HORIZONTAL;
		c.insets = rightInsets();

		panel.add(priceField, c);
		panel.add(sellField, c);	
		panel.add(sellButton, c);
		panel.add(closingField, c);

		c.anchor = EAST;
		// Column 1, anchored east, holds owned, paid, profit and closing time. With relative gridy
		// each column fills from the top, so the two lists sit side by side row for row.
		c.gridx = 1;		
		c.insets = new Insets(0,0,0,0);
		c.weightx = 1;

		panel.add(quantityField, c);
		panel.add(paidField, c);

		panel.add(profitRow, c);
		panel.add(closingTime, c);		
		panel.setBorder(paddedBorder());
		return panel;
	}

	public void onOrderChanged(OptionData order) {
		fields.refresh("price");
		refreshValues();
	}

	/**
	 * Open quantity feeds the sell button amount in refreshValues, so the owned and paid rows and
	 * the figures are refreshed together.
	 */
	public void onOwnedChanged() {
		fields.refresh("owned");
		fields.refresh("paid");
		refreshValues();
	}

	private void refreshValues() {
		// Realized profit drives the profit row and its caption, while total profit goes to
		// maxValue.
		Money profitOrLoss = order.getRealizedProfit();

		profitValue.setValue(profitOrLoss);
		profitLabel.setText(profitOrLossText(profitOrLoss) + ":");

		Money profit = order.getTotalProfit();

		maxValue.setValue(profit);

		String verb = text("sell");
		// The button shows the signed value of selling the whole open quantity: the localized sell
		// text, a space, then that formatted amount.
		Money ask = order.valueFor(SELL, order.getOpenQuantity());
		String price = formatSignedAmount(ask);

		sellButton.setText(verb + " " + price);
	}

	@Override
	public void actionPerformed(String actionId) {
		if (actionId.equals("id_sell"))
			orderEditor.editOrder(order);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);

		// Swing may call setFont during the superclass constructor. sellButton is assigned last of
		// the components used below, so once it is non-null all of them exist.
		if (sellButton == null)
			return;

		fields.applyFont(font);

		// The header font is bold and three points larger, capped at 36: 12 gives 15, and 35 gives
		// 36.
		Font headerFont = deriveFontBySizeAndStyle(
				font,
				min(font.getSize() + 3, 36),
				STYLE_BOLD);
		Font statusFont = deriveFontByStyle(font,STYLE_BOLD);

		titleLabel.setFont(headerFont);
		priceLabel.setFont(headerFont);
		closingField.setFont(font);
		profitLabel.setFont(font);
		profitValue.setFont(statusFont);
		maxProfitLabel.setFont(font);
		maxValue.setFont(font);
		sellButton.setFont(headerFont);

		Dimension d = LayoutUtils.headerSize(headerFont);

		// Setting both preferred and minimum size keeps the layout from shrinking the button below
		// the size computed from the header font.
		sellButton.setPreferredSize(d);
		sellButton.setMinimumSize(d);
		sellField.setFont(font);
	}

	public void applyTheme(LookSettings settings) {
		Color fgColor = settings.getColor("foreground");

		titleLabel.setForeground(fgColor);
		fields.applyTheme(settings);
		// The strike label takes the accent colour, replacing the blue set in the constructor.
		priceLabel.setForeground(settings.getColor("background light accent color"));
		closingField.setAccentColor(settings);
		profitValue.applyTheme(settings);
		profitLabel.setForeground(fgColor);
		maxValue.applyTheme(settings);
		maxProfitLabel.setForeground(fgColor);
	}

	@Override
	public void onPrice(PriceField field, double price) {
		// Only ask changes matter, because the price row displays the ask text.
		if (field == PriceField.ASK)
			fields.refresh("price");
	}
}
