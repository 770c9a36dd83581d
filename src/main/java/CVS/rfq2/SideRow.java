/*
 * Row panel registered under "SIDE" that shows a localized "Side:" label, then horizontal glue and
 * a 10 px strut, then the side in bold. The side text comes from an order model, either at
 * construction or through setSide, or from a BacktestConfig through setConfig. A null side from
 * any of them shows an empty string.
 */
package CVS.rfq2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import javax.swing.Box;
import javax.swing.BoxLayout;

class SideRow extends RowPanel {

	private AutoSizeLabel label;
	private AutoSizeLabel valueLabel;

	public SideRow(OrderEntryModel source) {
		super("SIDE");
		this.label = new AutoSizeLabel(Messages.getMessage("RFQ", "Side")
				+ ":");

		String str = (source.getSide() == null) ? "" : source.getSide().toString();
		this.valueLabel = new AutoSizeLabel(str);
		this.valueLabel.setFont(FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		this.add(this.label);
		this.add(Box.createHorizontalGlue());
		this.add(Box.createHorizontalStrut(10));
		this.add(this.valueLabel);
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		super.destroy();
	}

	/**
	 * Re-reads the side from the given model, which need not be the one passed to the constructor.
	 */
	public void setSide(OrderEntryModel source) {
		String text = (source.getSide() == null) ? "" : source.getSide().toString();
		this.valueLabel.setText(text);
	}

	/**
	 * Shows the side of the RFQ being answered.
	 */
	public void setConfig(BacktestConfig config) {
		Side side = (config == null) ? null : config.getSide();
		this.valueLabel.setText(side == null ? "" : side.toString());
	}

}
