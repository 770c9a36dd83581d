/*
 * Popup asking for a price to find: a PriceEditor starting at the given value and registered with
 * a PriceAdjustmentTracker, above an Ok/Cancel pane whose Ok button is labelled Find. Ok closes
 * only if the tracker commits its changes; Cancel closes at once. Callers read isAccepted and
 * getPrice afterwards.
 */
package CVS.timesales;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.PriceAdjustmentTracker;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class PriceFindDialog extends PopupContent {
	
	private PriceAdjustmentTracker finder;
	/**
	 * Set true only after a successful commit on Ok.
	 */
	private boolean accepted = false;
	private PriceEditor priceField;
	private OkCancelPane buttons;

	public PriceFindDialog(char side, double start, double increment) {

		finder = new PriceAdjustmentTracker();
		
		buttons = new OkCancelPane(
				0,
				10, 
				Messages.getMessage("OrderEntry", "Find"), 
				"Cancel");
					
		buttons.addActionListener(getActionListener());

		priceField = new PriceEditor("Price", side);
		priceField.setValue(start);

		// A nonzero increment is passed to setPriceValue; zero leaves the editor as constructed.
		if (increment != 0) {
			priceField.setPriceValue(increment);
		}
		
		finder.register(priceField, Messages.getMessage("TimeSales", "Find price"));
		buildLayout();
	}
	
	@Override
	public void dispose() {
		
		// Returns without releasing anything when canClose() is true; otherwise the editor is
		// unregistered from the tracker before it is disposed.
		if (canClose()) return;
		
		finder.unregister(priceField);

		priceField.dispose();
		buttons.removeActionListener(getActionListener());
		buttons.dispose();
		super.dispose();
	}

	private void buildLayout() {
		
		Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics m = FallbackFont.getMetrics(f);
		
		ComponentPanel priceView = new ComponentPanel();
		JLabel priceLabel = new javax.swing.JLabel(Messages.getMessage("TimeSales", "Find price") + ":");
		
		priceLabel.setFont(f);
		priceField.setFont(f);
		
		priceField.setHeight(m.getHeight() + 6);
		// Width is at least 130 pixels, or the width of ten W glyphs if that is wider.
		priceField.setWidth(Math.max(130, m.stringWidth("WWWWWWWWWW")));
		
		priceView.setLayout(new BorderLayout(10, 10));
		priceView.add(priceLabel, BorderLayout.WEST);
		priceView.add(priceField, BorderLayout.EAST);

		setLayout(new BorderLayout(10, 10));
		add(priceView, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	}
	
	@Override
	protected void onCommand(String command) {
		
		if (command.equals("Ok")) {
			
			// A failed commit keeps the dialog open and leaves accepted unchanged.
			if (!finder.commitChanges())
				return;
			
			accepted = true;
			requestClose();
		}
		else if (command.equals("Cancel")) {
			accepted = false;
			requestClose();
		} else {
			// Any other command goes to PopupContent's handling.
			super.onCommand(command);
		}
	}
	
	public boolean isAccepted() {
		return accepted;
	}
	
	public double getPrice() {
		return priceField.getValue();
	}
}
