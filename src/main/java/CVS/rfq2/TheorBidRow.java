/*
 * Row registered as "THEO_BID" that shows a theoretical bid: the underlying value from
 * setUnderlying minus an offset from its own TheorOffsetEditor. The editor is seeded with the
 * Account's bid offset and unit. A new underlying recomputes the value and fires value-changed. An
 * offset edit recomputes it and fires value-edited, which RfqPanelGroup treats the same way. The
 * value line and the "-" offset line are stacked vertically, with a 3 px strut between them.
 */
package CVS.rfq2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

class TheorBidRow extends RowPanel implements OffsetChangeListener {

	private AutoSizeLabel label;
	private AutoSizeLabel valueLabel;
	private TheorOffsetEditor offsetEditor;
	private OrderEntryModel quote;
	/**
	 * underlying stays 0.0 until setUnderlying is called; TheorPairSync calls it once when created
	 * and again on every underlying change.
	 */
	private double underlying, value;
	
	public TheorBidRow(OrderEntryModel quote, Account listener) {
		super("THEO_BID");
		this.quote = quote;
		this.label = new AutoSizeLabel(Messages.getMessage("RFQ",
				"id_mm_theo_bid") + ":");

		this.valueLabel = new AutoSizeLabel("");
		this.valueLabel.setFont(FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		this.valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// spin
		this.offsetEditor = new TheorOffsetEditor();
		this.offsetEditor.addListener(this);

		ComponentPanel pan1 = new ComponentPanel();
		pan1.setLayout(new BoxLayout(pan1, BoxLayout.X_AXIS));
		pan1.add(this.label);
		pan1.add(Box.createHorizontalGlue());
		pan1.add(Box.createHorizontalStrut(10));
		pan1.add(this.valueLabel);

		ComponentPanel pan2 = new ComponentPanel();
		pan2.setLayout(new BoxLayout(pan2, BoxLayout.X_AXIS));
		pan2.add(Box.createHorizontalGlue());
		pan2.add(new AutoSizeLabel("-"));
		pan2.add(Box.createHorizontalStrut(3));
		pan2.add(this.offsetEditor);

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(pan1);
		this.add(Box.createVerticalStrut(3));
		this.add(pan2);

		// Uses the Account's bid offset and unit; the ask row reads the ask settings instead.
		this.offsetEditor.setSpinValue(listener.getBidOffset());
		this.offsetEditor.setMode(listener.getBidUnit());
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		this.offsetEditor.removeListener(this);
		this.offsetEditor.destroy();
		this.quote = null;
		super.destroy();
	}

	/**
	 * The value is recomputed before the event fires, so getValue is current for listeners.
	 */
	public void setUnderlying(double underlying) {
		this.underlying = underlying;
		this.refresh();
		this.fireValueChanged();
	}

	public double getValue() {
		return this.value;
	}

	private void refresh() {

		try {

			double offset = this.computeOffset();

			// For example, underlying 100 in PERCENT mode with spin 2 gives an offset of 2.0 and a
			// value of 98.0. A NaN underlying yields NaN and leaves the label empty.
			this.value = this.underlying - offset;

			String str = "";
			if (!Double.isNaN(this.value)) {
				// A missing model gives a space as the qualifier.
				char qualifier = this.quote == null ? ' ' : this.quote.getQualifier();
				
				if(PriceConverter.isDecimal()) {
					char prcFormat = PriceConverter.getPriceFormatChar(this.quote.getInstrument());
					if(prcFormat != qualifier) {
						qualifier = prcFormat;
					}
				}
				
				str = PriceConverter.formatValue(this.value, qualifier);
			}

			SwingUtils.invokeLater(new LabelTextUpdate(this.valueLabel, str));

		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "RFQ - MM: update theoretical bid field");
		}
	}

	/**
	 * TICKS gives spin times the model's price, so spin 4 with price 0.5 gives 2.0. PERCENT gives
	 * spin percent of the underlying. Any other unit, or null, leaves the offset at 0.
	 */
	private double computeOffset() {

		double offset = 0;

		PriceUnit mode = this.offsetEditor.getMode();
		if (mode == PriceUnit.TICKS) {

			// ticks
			double currPrice = this.quote.getPrice();
			offset = this.offsetEditor.getSpinValue() * currPrice;

		} else if (mode == PriceUnit.PERCENT) {

			// Percent of the underlying value
			offset = this.underlying * this.offsetEditor.getSpinValue() / 100.0;
		}
		return offset;
	}

	/**
	 * Also applies the tooltip to both labels, so TheorPairSync's text shows wherever the pointer
	 * rests on the row.
	 */
	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		this.label.setToolTipText(text);
		this.valueLabel.setToolTipText(text);
	}

	/**
	 * Ignores its arguments; the offset is read again from the editor inside refresh.
	 */
	@Override
	public void onValueChanged(int spin, PriceUnit mode) {
		this.refresh();
		this.fireValueEdited();
	}

}
