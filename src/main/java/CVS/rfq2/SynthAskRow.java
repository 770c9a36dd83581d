/*
 * Polls a SyntheticBidAsk for its ask, formats it in the instrument's price format, and notifies
 * listeners whenever the value differs from the last one read. destroy stops the polling and drops
 * the model and source.
 */
package CVS.rfq2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.pricing2.Describable;
import CVS.pricing2.SyntheticBidAsk;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

/**
 * Shows the synthetic ask from a SyntheticBidAsk. The value is polled on the "RFQ" timer group: first
 * run immediately, then every 500 ms.
 */
class SynthAskRow extends RowPanel {

	private SynthAskTicker ticker;
	private AutoSizeLabel label;
	private AutoSizeLabel valueLabel;
	private OrderEntryModel quote;
	private SyntheticBidAsk source;
	/**
	 * Last ask read, starting at 0.0. It becomes NaN once the source is gone or reports no ask,
	 * and RfqPanelGroup reads it through getValue.
	 */
	private double value;
	
	public SynthAskRow(OrderEntryModel quote, SyntheticBidAsk source) {
		super("SYNTH_ASK");
		this.quote = quote;
		this.source = source;
		
		this.label = new AutoSizeLabel(Messages.getMessage("RFQ",
				"id_mm_synth_ask") + ":");

		this.valueLabel = new AutoSizeLabel("");
		this.valueLabel.setFont(FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		this.valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		this.add(this.label);
		this.add(Box.createHorizontalGlue());
		this.add(Box.createHorizontalStrut(10));
		this.add(this.valueLabel);
 
		this.ticker = new SynthAskTicker(this);
		TimerRegistry.getInstance().getGroup("RFQ").schedule(this.ticker, 0L, 500L);
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		this.ticker.cancelSafely();
		this.quote = null;
		this.source = null;
		super.destroy();
	}

	/**
	 * Called on each run of SynthAskTicker. It returns early once destroy has cleared quote.
	 */
	final void refresh() {
		try {
			OrderEntryModel quote = this.quote;
			if(quote == null)
				return;
			
			double price = (source == null) ? Double.NaN : source.getAsk();
			// Double.compare makes NaN equal to NaN, so an ask that stays missing fires nothing,
			// while 0.0 and -0.0 count as different. A first poll returning 0.0 also fires
			// nothing, because value starts at 0.0.
			if (Double.compare(this.value, price) == 0)
				return;

			this.value = price;

			String str = "";
			if (!Double.isNaN(price)) {
				char qualifier = quote.getQualifier();

				// In decimal display mode, the instrument's own format character replaces the
				// model's qualifier.
				if (PriceConverter.isDecimal()) {
					char prcFormat = PriceConverter.getPriceFormatChar(quote
							.getInstrument());
					if (prcFormat != qualifier) {
						qualifier = prcFormat;
					}
				}

				str = PriceConverter.formatValue(price, qualifier);
			}

			// Only the label text is set through invokeLater; the tooltips and the change event
			// below are issued on the calling thread.
			SwingUtils.invokeLater(new LabelTextUpdate(this.valueLabel, str));
			
			Describable tooltip = (source == null) ? null : source.getQuote();
			if (tooltip != null) {
				this.label.setToolTipText(tooltip.describe());
				this.valueLabel.setToolTipText(tooltip.describe());
				this.setToolTipText(tooltip.describe());
			}

			// Listeners are told only after value has been updated, so getValue already returns
			// the new ask.
			this.fireValueChanged();
			
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "RFQ - MM: populate synth ask field");
		}
	}

	public double getValue() {
		return this.value;
	}

}
