/*
 * Row registered as "THEO_ASK" that shows a theoretical ask: the underlying value from
 * setUnderlying plus an offset taken from its own TheorOffsetEditor. The editor starts with the
 * ask offset and unit held by the given Account. An underlying change recomputes the value and
 * fires a value-changed event. An offset edit recomputes it and fires a value-edited event.
 * RfqPanelGroup handles both events the same way.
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

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

class TheorAskRow extends RowPanel implements OffsetChangeListener {

	private AutoSizeLabel label;
	private AutoSizeLabel valueLabel;
	private TheorOffsetEditor offsetEditor;
	private OrderEntryModel quote;
	/**
	 * underlying is 0.0 until setUnderlying runs; TheorPairSync sets it on creation and on each
	 * underlying change.
	 */
	private double underlying, value;
	
	public TheorAskRow(OrderEntryModel quote, Account listener) {
		super("THEO_ASK");
		this.quote = quote;
		
		this.label = new AutoSizeLabel(Messages.getMessage("RFQ",
				"id_mm_theo_ask") + ":");

		this.valueLabel = new AutoSizeLabel("");
		this.valueLabel.setFont(FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		this.valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);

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
		pan2.add(new AutoSizeLabel("+"));
		pan2.add(Box.createHorizontalStrut(3));
		pan2.add(this.offsetEditor);

		this.setLayout(new BorderLayout());
		this.add(pan1, BorderLayout.NORTH);
		this.add(pan2, BorderLayout.SOUTH);

		// Seeded from the Account's ask settings; TheorBidRow reads the bid settings instead.
		this.offsetEditor.setSpinValue(listener.getAskOffset());
		this.offsetEditor.setMode(listener.getAskUnit());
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
	 * Refreshes before firing, so listeners reading getValue during the event see the new value.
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
			// value of 102.0. A NaN underlying gives NaN and an empty label.
			this.value = this.underlying + offset;

			String str = "";
			if (!Double.isNaN(this.value)) {
				// The qualifier comes from the model, or is a space if there is none.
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
			ErrorReporter.report(e, this.getClass(), "RFQ - MM: update theoretical ask field");
		}
	}

	/**
	 * TICKS multiplies the spin count by the model's price: spin 3 with price 0.25 gives 0.75.
	 * PERCENT takes spin percent of the underlying. Any other unit, including null, gives 0.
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
	 * Overridden so a tooltip set by TheorPairSync reaches both labels as well as the panel.
	 */
	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		this.label.setToolTipText(text);
		this.valueLabel.setToolTipText(text);
	}

	/**
	 * The spin and mode arguments are not used; computeOffset reads both again from the editor.
	 */
	@Override
	public void onValueChanged(int spin, PriceUnit mode) {
		this.refresh();
		this.fireValueEdited();
	}

}
