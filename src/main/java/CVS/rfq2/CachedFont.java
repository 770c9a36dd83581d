package CVS.rfq2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * One-line row showing the quantity asked for, or an empty string when the model has none.
 */
class CachedFont extends RowPanel {

	private AutoSizeLabel label;
	private AutoSizeLabel valueLabel;

	public CachedFont(OrderEntryModel source) {
		super("QUANTITY");
		this.label = new AutoSizeLabel(Messages.getMessage("RFQ", "Quantity") + ":");
		this.valueLabel = new AutoSizeLabel(format(source.getQuantity()));
		this.valueLabel.setFont(FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(this.label);
		this.add(Box.createHorizontalGlue());
		this.add(Box.createHorizontalStrut(10));
		this.add(this.valueLabel);
	}

	/** Shows the quantity of the RFQ being answered. */
	public void setConfig(BacktestConfig config) {
		this.valueLabel.setText(format(config == null ? 0 : config.getQuantity()));
	}

	/** A quantity of 0 or less means none was asked for. */
	private static String format(int quantity) {
		return quantity > 0 ? Integer.toString(quantity) : "";
	}
}
