/*
 * Popup for editing one ConditionalOrder's side, time in force, price offset and quantity. It
 * embeds an OrderParametersPanel seeded from the order, plus an Ok/Cancel button pane that reports
 * back through actionPerformed. Ok hides the popup, copies the editor values into the order, asks
 * ConditionalOrdersManager to update the order's hit, logs the change and sets approved. Cancel
 * hides the popup and leaves the order untouched. Callers read the outcome through isApproved
 * after the popup closes.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.order.Side;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class OrderDefinitionPanel extends PopupContent implements StringActionListener {
	private OrderDefinitionButtons buttons;
	private ConditionalOrder order;
	private Font labelFont;
	private boolean approved;
	private OrderParametersPanel parametersPanel;

	public OrderDefinitionPanel(ConditionalOrder order){
		this.order = order;
		labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// The order's symbol is passed as the contract name, which the parameters panel shows as a
		// label and uses to look up the default quantity.
		parametersPanel = new OrderParametersPanel(order.getSymbol(), order);
			
		buildLayout();
	}

	@Override
	public void destroy(){
		if (canClose()) {
			return;
		}

		// The listener is detached before the buttons are destroyed, so no action reaches this
		// panel during teardown.
		buttons.removeListener(this);
		buttons.destroy();

		super.destroy();
	}


	private void buildLayout(){
		AutoSizeLabel label = new AutoSizeLabel("Order Definition: ");
		label.setFont(labelFont);

		ComponentPanel labelContainer = new ComponentPanel();
		labelContainer.setLayout(new BoxLayout(labelContainer, BoxLayout.X_AXIS));
		labelContainer.add(Box.createHorizontalStrut(5));
		labelContainer.add(label);
		labelContainer.add(Box.createHorizontalGlue());

		buttons = new OrderDefinitionButtons(this);
		buttons.setControlSize("Ok", 150, 25);
		buttons.setControlSize("Cancel", 150, 25);
		buttons.addListener(this);
		
		LabeledControlPanel buttonsPanel = new LabeledControlPanel(buttons, "CVS.Modules.Charts.ConditionalOrders.OrderDefinitionDialog");

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(5));
		add(labelContainer);
		add(Box.createVerticalGlue());
		add(parametersPanel);
		add(Box.createVerticalStrut(10));
		add(buttonsPanel);
		add(Box.createVerticalStrut(5));

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	public void actionPerformed(String actionKey){
		if (actionKey.equals("Cancel")){
			setVisible(false);
			approved = false;
		} else if (actionKey.equals("Ok")){
			setVisible(false);
			// applyChanges runs before approved is set, so an exception while copying values
			// leaves approved at its previous value.
			applyChanges();
			approved = true;
		}
	}

	public boolean isApproved(){
		return approved;
	}

	private void applyChanges(){
		Side side;
		// Only a key of exactly "Buy" maps to BUY; any other selected key becomes SELL.
		if (((OptionItem)parametersPanel.sideCombo.getSelectedItem()).getKey().equals("Buy")){
			side = Side.BUY;
		} else {
			side = Side.SELL;
		}
		
		order.setSide(side);
		// Time in force is stored as the selected item's key, which is the TimeInForce label, not
		// its localized text.
		order.setTimeInForce(((OptionItem)parametersPanel.lifetimeCombo.getSelectedItem()).getKey());
		order.setPriceOffset(parametersPanel.priceOffsetField.getValue());
		order.setQuantity(parametersPanel.quantityField.getValue());
		ConditionalOrdersManager.getInstance().updateHitForOrder(order);
		
		ConditionalOrdersLog.writeLine("Order Definition to conditional order " + order.getConditionalOrderId() + " was modified: " + order.toString() + " \n");
	}
}
