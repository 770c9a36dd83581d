/*
 * Lays out bid / ask price panes in a horizontal row: one PriceLegPanel for the whole contract or,
 * for a combination in MULTIPLE_PANES mode, one pane per ordered leg. Both constructors create the
 * panes and then call buildContent, which places them between horizontal glue so the row stays
 * centred. setMode and rebuild clear the children and add them again on the Swing event thread,
 * queuing a BidAskRebuildTask when called from another thread. setFont passes the font to every
 * pane, and dispose releases the leg panes before the single pane.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.TransparentPanel;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

class BidAskPanel extends TransparentPanel {

	/**
	 * Starts as SINGLE_PANE, so a combination shows only its combined pane until setMode switches
	 * the mode.
	 */
	private PaneMode mode = PaneMode.SINGLE_PANE;

	private PriceLegPanel singleLeg;
	/**
	 * Null for a single contract, and buildContent then shows singleLeg whatever the mode is.
	 */
	private PriceLegPanel[] legs;

	/**
	 * Constructor for a single contract. All argument must not be null.
	 * 
	 * @param contract
	 *            Contract for which to display bid and ask prices.
	 * @param quoteSource
	 *            Quote cache to use.
	 * @param adjustListener
	 *            Handler of price adjustments.
	 */
	public BidAskPanel(Contract contract, OptionQuoteCache quoteSource, PriceAdjustListener adjustListener) {

		OptionQuote quote;

		quote = quoteSource.getQuote(contract);

		singleLeg = new PriceLegPanel(contract, 0, quote, new PriceTooltipCell(contract, quote, adjustListener));

		buildContent();
	}

	/**
	 * Constructor for a combination. All argument must not be null.
	 * 
	 * @param combo
	 *            Combination contract for which to display bid and ask
	 *            prices.
	 * @param quoteSource
	 *            Quote cache to use.
	 */
	public BidAskPanel(FormulaInstrument combo, OptionQuoteCache quoteSource) {

		singleLeg = new PriceLegPanel(combo, 0, quoteSource.getQuote(combo));

		try {

			ObjectListView legContracts;
			Contract leg;

			legContracts = combo.getOrderedLegs();
			legs = new PriceLegPanel[legContracts.size()];
			for (int i = 0; i < legContracts.size(); i++) {
				leg = (Contract) legContracts.get(i);
				// Each leg pane gets its own leg quote but a price source built from the
				// combination.
				legs[i] = new PriceLegPanel(leg, 0, quoteSource.getQuote(leg), new CharPriceSource(combo));

			}

		} catch (Throwable t) {
			// Failures are reported rather than thrown, so the panel is still built and can show
			// the combined pane.
			ErrorReporter.report(t, this.getClass(), "OP - create legs for bid / ask area");
		}

		buildContent();

	}

	@Override
	public void dispose() {

		// Returns without releasing anything when canClose() reports true.
		if (canClose())
			return;

		try {

			if (legs != null) {
				for (int i = 0; i < legs.length; i++)
					legs[i].dispose();
				// Clearing the field makes a later pass skip the leg panes.
				legs = null;
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "OP - release legs for bid / ask area");
		}

		singleLeg.dispose();

		super.dispose();
	}

	private void buildContent() {

		try {

			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

			add(Box.createHorizontalGlue());
			// Reads legs once, so the null check and the loop see the same array even if dispose
			// clears the field.
			PriceLegPanel[] aLegs = legs;

			if (mode == PaneMode.SINGLE_PANE || aLegs == null) {
				add(singleLeg);
			} else {
				for (int i = 0; i < aLegs.length; i++) {
					// Glue goes only between legs; with the outer glue, three legs get four glue
					// gaps and spread evenly.
					if (i > 0)
						add(Box.createHorizontalGlue());
					add(aLegs[i]);
				}
			}

			add(Box.createHorizontalGlue());

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "OP - build content for bid / ask area");
		}
	}

	final void rebuild() {

		// Swing components must be changed on the event thread, so other callers post this call
		// and return at once.
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new BidAskRebuildTask(this));
			return;
		}

		removeAll();

		buildContent();

		// Invalidate and repaint after replacing the children so the layout is recomputed and the
		// new panes are drawn.
		invalidate();
		repaint();
	}

	@Override
	public void setFont(Font font) {

		super.setFont(font);

		if (singleLeg != null) {
			singleLeg.setFont(font);
		}

		PriceLegPanel[] aLegs = legs;

		if (aLegs != null) {
			for (int i = 0; i < aLegs.length; i++) {
				aLegs[i].setFont(font);
			}
		}
	}

	public void setMode(PaneMode mode) {

		// Setting the current mode again does nothing, so no rebuild happens.
		if (this.mode == mode)
			return;

		this.mode = mode;

		rebuild();
	}

}
