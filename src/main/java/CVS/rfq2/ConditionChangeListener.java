package CVS.rfq2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contract.Contract;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Header of the RFQ popup: the instrument's name, followed by the RFQ type when there is one.
 */
class ConditionChangeListener extends ComponentPanel {

	private AutoSizeLabel nameLabel;
	private AutoSizeLabel typeLabel;

	public ConditionChangeListener(OrderEntryModel source) {
		Contract contract = source.getInstrument();
		this.nameLabel = new AutoSizeLabel(contract == null ? "" : contract.getDisplayName());
		this.nameLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		this.typeLabel = new AutoSizeLabel(source.getRfqType() == null ? "" : source.getRfqType().toString());

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(this.nameLabel);
		this.add(Box.createHorizontalGlue());
		this.add(Box.createHorizontalStrut(10));
		this.add(this.typeLabel);
	}

	@Override
	public void dispose() {
		if (canClose())
			return;
		this.removeAll();
		super.dispose();
	}
}
