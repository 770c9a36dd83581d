package CVS.rfq2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * Market-maker page of the RFQ properties popup: edits a copy of the market-maker settings (the
 * theoretical bid and ask offsets with their units, and the taker flag). getSettings returns the
 * edited copy, which the popup applies on OK.
 */
public class MarketMakerPanel extends ComponentPanel {

	private final Account settings = new Account();
	private TheorOffsetEditor bidEditor;
	private TheorOffsetEditor askEditor;
	private JCheckBox takerBox;

	public MarketMakerPanel(Account source) {
		super();
		this.settings.copyFrom(source);

		this.bidEditor = new TheorOffsetEditor();
		this.bidEditor.setSpinValue(this.settings.getBidOffset());
		this.bidEditor.setMode(this.settings.getBidUnit());

		this.askEditor = new TheorOffsetEditor();
		this.askEditor.setSpinValue(this.settings.getAskOffset());
		this.askEditor.setMode(this.settings.getAskUnit());

		this.takerBox = new JCheckBox(Messages.getMessage("RFQ", "id_market_taker_title"),
				this.settings.isTaker());
		this.takerBox.setOpaque(false);

		setLayout(new GridLayout(3, 2, 10, 5));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(new AutoSizeLabel(Messages.getMessage("RFQ", "id_mm_theo_bid") + ":"));
		add(this.bidEditor);
		add(new AutoSizeLabel(Messages.getMessage("RFQ", "id_mm_theo_ask") + ":"));
		add(this.askEditor);
		add(this.takerBox);
	}

	public String getTitle() {
		return Messages.getMessage("RFQ", "id_market_maker_title");
	}

	/** The settings as edited on this page. */
	public Account getSettings() {
		this.settings.setBidOffset(this.bidEditor.getSpinValue());
		this.settings.setBidUnit(this.bidEditor.getMode());
		this.settings.setAskOffset(this.askEditor.getSpinValue());
		this.settings.setAskUnit(this.askEditor.getMode());
		this.settings.setTaker(this.takerBox.isSelected());
		return this.settings;
	}

	@Override
	public void destroy() {
		if (canClose())
			return;
		this.bidEditor.destroy();
		this.askEditor.destroy();
		this.settings.release();
		super.destroy();
	}
}
