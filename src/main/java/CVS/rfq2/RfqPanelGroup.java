/*
 * Ties three radio buttons (quote, synthetic, theoretical) to bid and ask sources and copies the
 * chosen pair into a PriceTarget. It listens to every non-null source. A row selection switches
 * the radio to that row's family and pushes its prices. A value change or edit pushes prices only
 * when that family's radio is already selected. A radio click pushes the clicked family's prices.
 * The last clicked radio is kept in a static field, so a new group can reselect it. release()
 * unhooks every listener and disposes the radios.
 */
package CVS.rfq2;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Font;

import javax.swing.JComponent;

class RfqPanelGroup extends LifecycleObject
	implements StringActionListener, SelectionListener {

	/**
	 * Text of the most recently clicked radio, shared by all groups; null until some radio is
	 * clicked. It is written only in actionPerformed and read only by the constructor.
	 */
	private static String lastAction = null;

	private BidSource quoteBidSource;
	private AskSource quoteAskSource;
	private SynthBidRow synthBidRow;
	private SynthAskRow synthAskRow;
	private TheorBidRow theorBidRow;
	private TheorAskRow theorAskRow;
	private SpreadSource spreadSource;
	private PriceTarget target;

	private RadioButton quoteRadio;
	private RadioButton synthRadio;
	private RadioButton theorRadio;

	private RadioGroup radioGroup;

	public RfqPanelGroup(BidSource quoteBidSource,
			AskSource quoteAskSource, SynthBidRow synthBidRow,
			SynthAskRow synthAskRow, PriceTarget target) {
		// Synthetic variant: the theoretical rows and the spread source are null, so a remembered
		// "theor" choice can never be restored here.
		this(quoteBidSource, quoteAskSource, synthBidRow, synthAskRow, null,
				null, null, target);

	}

	public RfqPanelGroup(BidSource quoteBidSource, AskSource quoteAskSource,
			TheorBidRow theorBidRow, TheorAskRow theorAskRow,
			SpreadSource spreadSource, PriceTarget target) {

		// Theoretical variant: the synthetic rows are null, so a remembered "synth" choice can
		// never be restored here.
		this(quoteBidSource, quoteAskSource, null, null, theorBidRow,
				theorAskRow, spreadSource, target);
	}

	public RfqPanelGroup(BidSource quoteBidRow, AskSource quoteAskRow,
			SynthBidRow synthBidRow, SynthAskRow synthAskRow,
			TheorBidRow theorBidRow, TheorAskRow theorAskRow,
			SpreadSource spreadSource, PriceTarget target) {
		this.quoteBidSource = quoteBidRow;
		this.quoteAskSource = quoteAskRow;
		this.synthBidRow = synthBidRow;
		this.synthAskRow = synthAskRow;
		this.theorBidRow = theorBidRow;
		this.theorAskRow = theorAskRow;
		this.spreadSource = spreadSource;
		this.target = target;

		// The names "quote", "synth" and "theor" given here match the texts compared in
		// actionPerformed and the constructor's lastAction check.
		this.quoteRadio = new RadioButton(
				"quote",
				"");
		this.synthRadio = new RadioButton(
				"synth",
				"");
		this.theorRadio = new RadioButton(
				"theor",
				"");

		this.radioGroup = new RadioGroup();
		this.radioGroup.addRadio(this.quoteRadio);
		this.radioGroup.addRadio(this.synthRadio);
		this.radioGroup.addRadio(this.theorRadio);

		// default
		this.quoteRadio.setSelected(true);

		// Restores the remembered radio only if that family's bid and ask sources both exist. For
		// example, lastAction "theor" in a group built by the synthetic constructor leaves quote
		// selected.
		if (lastAction != null) {
			if (lastAction == "quote") {
				if (quoteAskRow != null && quoteBidRow != null) {
					this.quoteRadio.setSelected(true);
				}
			} else if (lastAction == "synth") {
				if (this.synthAskRow != null && this.synthBidRow != null) {
					this.synthRadio.setSelected(true);
				}
			} else if (lastAction == "theor") {
				if (this.theorAskRow != null && this.theorBidRow != null) {
					this.theorRadio.setSelected(true);
				}
			}
		}

		// Only non-null sources are subscribed, matching the null checks in release().
		if (this.quoteBidSource != null)
			this.quoteBidSource.addSelectionListener(this);
		if (this.quoteAskSource != null)
			this.quoteAskSource.addSelectionListener(this);
		if (this.synthBidRow != null)
			this.synthBidRow.addSelectionListener(this);
		if (this.synthAskRow != null)
			this.synthAskRow.addSelectionListener(this);
		if (this.theorBidRow != null)
			this.theorBidRow.addSelectionListener(this);
		if (this.theorAskRow != null)
			this.theorAskRow.addSelectionListener(this);
		if (this.spreadSource != null)
			this.spreadSource.addSelectionListener(this);

		// Radio clicks are routed to actionPerformed.
		this.quoteRadio.addActionListener(this);
		this.synthRadio.addActionListener(this);
		this.theorRadio.addActionListener(this);

		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// Font height plus 3, with a floor of 15 applied below: a 10 px font gives 13, raised to
		// 15; an 18 px font gives 21.
		int height = FallbackFont.getMetrics(font).getHeight() + 3;

		// UI with min height of 15
		int radioHeight = Math.max(height, 15);

		this.quoteRadio.setHeight(radioHeight);
		this.synthRadio.setHeight(radioHeight);
		this.theorRadio.setHeight(radioHeight);

	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		// Unhooks the radio and source listeners first, then removes the radios from the group and
		// disposes them, and only then drops the references.
		this.quoteRadio.removeActionListener(this);
		this.synthRadio.removeActionListener(this);
		this.theorRadio.removeActionListener(this);

		if (this.quoteBidSource != null)
			this.quoteBidSource.removeSelectionListener(this);
		if (this.quoteAskSource != null)
			this.quoteAskSource.removeSelectionListener(this);
		if (this.synthBidRow != null)
			this.synthBidRow.removeSelectionListener(this);
		if (this.synthAskRow != null)
			this.synthAskRow.removeSelectionListener(this);
		if (this.theorBidRow != null)
			this.theorBidRow.removeSelectionListener(this);
		if (this.theorAskRow != null)
			this.theorAskRow.removeSelectionListener(this);
		if (this.spreadSource != null)
			this.spreadSource.removeSelectionListener(this);

		this.radioGroup.removeRadio(this.quoteRadio);
		this.radioGroup.removeRadio(this.synthRadio);
		this.radioGroup.removeRadio(this.theorRadio);

		this.quoteRadio.dispose();
		this.synthRadio.dispose();
		this.theorRadio.dispose();

		this.quoteBidSource = null;
		this.quoteAskSource = null;
		this.synthAskRow = null;
		this.synthBidRow = null;
		this.theorBidRow = null;
		this.theorAskRow = null;
		this.target = null;

		super.release();
	}

	public JComponent getQuoteComponent() {
		return this.quoteRadio;
	}

	public JComponent getSynthComponent() {
		return this.synthRadio;
	}

	public JComponent getTheorComponent() {
		return this.theorRadio;
	}

	/**
	 * A row selection always wins: that row's family radio is selected and its bid and ask are
	 * pushed, even if another family was selected. Quote rows match BID or ASK; synthetic and
	 * theoretical rows match their own names. Any other action is ignored.
	 */
	@Override
	public void onRowSelected(String action) {

		if (action == "BID" || action == "ASK") {
			this.quoteRadio.setSelected(true);

			double bid = this.quoteBidSource.getValue();
			double ask = this.quoteAskSource.getValue();
			this.applyPrices(bid, ask);

		} else if (action == "SYNTH_BID"
				|| action == "SYNTH_ASK"
				|| action == "SYNTH_VALUE") {
			this.synthRadio.setSelected(true);

			double bid = this.synthBidRow.getValue();
			double ask = this.synthAskRow.getValue();
			this.applyPrices(bid, ask);

		} else if (action == "THEO_BID" || action == "THEO_ASK" ||
				action == "THEO_VALUE") {
			this.theorRadio.setSelected(true);
			
			double bid = this.theorBidRow.getValue();
			double ask = this.theorAskRow.getValue();
			this.applyPrices(bid, ask);
		}
	}

	/**
	 * Keeps the target following live prices, but only for the family whose radio is selected;
	 * updates from the other families are ignored.
	 */
	@Override
	public void onValueChanged(String action) {

		if (action == "BID" || action == "ASK") {
			if (this.quoteRadio.isSelected()) {
				double bid = this.quoteBidSource.getValue();
				double ask = this.quoteAskSource.getValue();
				this.applyPrices(bid, ask);
			}
		} else if (action == "SYNTH_BID"
				|| action == "SYNTH_ASK"
				|| action == "SYNTH_VALUE") {
			if (this.synthRadio.isSelected()) {
				double bid = this.synthBidRow.getValue();
				double ask = this.synthAskRow.getValue();
				this.applyPrices(bid, ask);
			}
		} else if (action == "THEO_BID" || action == "THEO_ASK"
				|| action == "THEO_VALUE") {
			if (this.theorRadio.isSelected()) {
				double bid = this.theorBidRow.getValue();
				double ask = this.theorAskRow.getValue();
				this.applyPrices(bid, ask);
			}
		}
	}

	/**
	 * User edits, such as a theoretical row's offset change, are handled exactly like value
	 * changes.
	 */
	@Override
	public void onValueEdited(String action) {
		this.onValueChanged(action);
	}

	/**
	 * The clicked text is stored in the shared lastAction before any check, so even an
	 * unrecognised text replaces the remembered choice.
	 */
	@Override
	public void actionPerformed(String text) {
		lastAction = text;

		if (text == "quote") {

			double bid = this.quoteBidSource.getValue();
			double ask = this.quoteAskSource.getValue();
			this.applyPrices(bid, ask);

		} else if (text == "synth") {
			double bid = this.synthBidRow.getValue();
			double ask = this.synthAskRow.getValue();

			this.applyPrices(bid, ask);

		} else if (text == "theor") {
			double bid = this.theorBidRow.getValue();
			double ask = this.theorAskRow.getValue();
			this.applyPrices(bid, ask);

		}
	}

	/**
	 * Writes each side only when it differs, so an unchanged price causes no setter call.
	 * Double.compare treats NaN as equal to NaN, so a price that stays NaN is not rewritten.
	 */
	private void applyPrices(double bid, double ask) {
		
		if (Double.compare(this.target.getBid(), bid) != 0) {
			this.target.setBid(bid);
		}

		if (Double.compare(this.target.getAsk(), ask) != 0) {
			this.target.setAsk(ask);
		}

	}

}
