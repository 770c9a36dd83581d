/*
 * Shows one contract's bid and ask as "bid / ask", each price split into a main part and a smaller
 * label for its trailing characters, plus an optional row with the mid price. The panel listens to
 * an OptionQuote, and each bid or ask notification queues a reusable BidUpdateTask or
 * AskUpdateTask. These tasks rewrite the labels on the event thread through updateBid or
 * updateAsk, which then call resizePane. The price views come from a PricedFieldBase; setFont
 * sizes them, the digit labels and the mid row, and dispose stops listening.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.TransparentPanel;
import CVS.FeatureGate;
import CVS.contract.Contract;
import CVS.contract.ValueFormatter;
import CVS.quotes.PriceConverter;
import CVS.text.PipLabel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class PriceLegPanel extends TransparentPanel implements PriceListener2 {

	private Contract quote;
	/**
	 * Number of trailing characters of the formatted price put in the smaller label; 0 or less
	 * shows the whole price in the main view.
	 */
	private int decimals;

	/**
	 * Set to null by dispose, after which the update methods return without touching the labels.
	 */
	private OptionQuote bidAskSource;

	private JLabel bidLabel; // Right of bid price
	private JLabel askLabel; // Right of ask price
	private JLabel slashLabel;
	private JLabel mmmLabel; // To the left of ptMMM
	private final PipLabel pipLabel;
	/**
	 * Fixed at construction; it sets the initial height and decides whether the mid row is built,
	 * updated and counted in the size.
	 */
	private boolean showMmm;

	/**
	 * Created once and posted again for every quote notification.
	 */
	private final BidUpdateTask bidUpdateTask;
	private final AskUpdateTask askUpdateTask;

	/**
	 * Only setFont reads this, where true gives the mid row the full font size instead of 64%.
	 */
	private boolean emphasized = false;

	private final PricedFieldBase priceFieldBase;

	/**
	 * Constructor. The contract may be null; the quote source must not be null.
	 * 
	 */
	public PriceLegPanel(Contract legContract, int decimals, OptionQuote bidAskSource) {
		// Without a price source argument, a CharPriceSource for the same contract supplies the
		// price views.
		this(legContract, decimals, bidAskSource, new CharPriceSource(legContract));
	}

	/**
	 * Constructor. The contract may be null; the quote source must not be null.
	 * 
	 */
	public PriceLegPanel(Contract legContract, int decimals, OptionQuote bidAskSource, PricedFieldBase priceFieldBase) {

		this.quote = legContract;
		this.decimals = decimals;
		this.bidAskSource = bidAskSource;
		this.priceFieldBase = priceFieldBase;

		showMmm = FeatureGate.canAccessMarket(legContract);
		// Initial height is 60 with the mid row and 50 without; resizePane later sets the actual
		// size.
		setHeight2(showMmm ? 60 : 50);

		char symbol = legContract == null ? ' ' : legContract.getPriceSymbol();

		bidLabel = new JLabel("");
		askLabel = new JLabel("");
		mmmLabel = new JLabel("MMM:");
		pipLabel = new PipLabel(symbol);

		slashLabel = new JLabel("/");

		buildLayout();

		// The tasks must exist before addListener, because notifications post them.
		bidUpdateTask = new BidUpdateTask(this);
		askUpdateTask = new AskUpdateTask(this);

		bidAskSource.addListener(this);

		// Queues a first update of each side so current prices show without waiting for the next
		// quote.
		onBidUpdated(bidAskSource.getBid());
		onAskUpdated(bidAskSource.getAsk());

	}

	private void buildLayout() {

		TransparentPanel bidAskRow = new TransparentPanel();
		bidAskRow.setLayout(new BoxLayout(bidAskRow, BoxLayout.X_AXIS));

		bidAskRow.add(Box.createHorizontalGlue());

		// Row order is primary view, bid digits, slash, secondary view, ask digits, with glue at
		// both ends to centre it.
		bidAskRow.add(priceFieldBase.getPrimaryView());
		bidAskRow.add(bidLabel);
		bidAskRow.add(Box.createHorizontalStrut(5));
		bidAskRow.add(slashLabel);
		bidAskRow.add(Box.createHorizontalStrut(5));
		bidAskRow.add(priceFieldBase.getSecondaryView());
		bidAskRow.add(askLabel);

		bidAskRow.add(Box.createHorizontalGlue());

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		add(bidAskRow);

		if (showMmm) {
			TransparentPanel mmmRow = new TransparentPanel();
			mmmRow.setLayout(new BoxLayout(mmmRow, BoxLayout.X_AXIS));
			mmmRow.add(Box.createHorizontalGlue());

			mmmRow.add(mmmLabel);
			mmmRow.add(Box.createHorizontalStrut(5));
			mmmRow.add(pipLabel);
			mmmRow.add(Box.createHorizontalGlue());

			add(mmmRow);
		}

	}

	@Override
	public void dispose() {

		if (canClose())
			return;

		// Removing the listener stops new update tasks; tasks already queued see the null source
		// and return.
		if (bidAskSource != null) {
			bidAskSource.removeListener(this);
			bidAskSource = null;
		}

		super.dispose();
	}

	@Override
	public void onBidUpdated(double newBid) {
		// The value argument is ignored; the task rereads the source on the event thread.
		SwingUtils.invokeLater(bidUpdateTask);
	}

	@Override
	public void onAskUpdated(double newAsk) {
		SwingUtils.invokeLater(askUpdateTask);
	}

	final void updateBid() {

		// Reads the fields into locals; a null contract or a released source leaves the labels
		// unchanged.
		Contract quote = this.quote;

		if (quote == null)
			return;

		OptionQuote source = this.bidAskSource;

		if (source == null)
			return;

		try {
			double bid = source.getBid();
			char symbol = quote.getPriceSymbol();
			PipLabel bidPriceField = priceFieldBase.getPrimaryView();
			// Without a bid, both parts are cleared and the mid shows N/A.
			if (Double.isNaN(bid)) {
				bidPriceField.setText("");
				bidLabel.setText("");
				if (showMmm) {
					pipLabel.setText("N/A");
				}
			} else {
				// With decimals 2, "1.23456" puts "1.234" in the main view and "56" in the digit
				// label.
				String s = PriceConverter.formatPrice(quote, bid);
				if (decimals > 0) {
					bidPriceField.setText(s.substring(0, s.length() - decimals));
					bidLabel.setText(s.substring(s.length() - decimals));
				} else {
					bidPriceField.setText(s);
					bidLabel.setText("");
				}

				if (showMmm) {
					// The mid uses this bid with the source's current ask; formatMid returns N/A
					// if either is NaN.
					pipLabel.setText(formatMid(bid, source.getAsk(), symbol));
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "OP - update bid label");
		}

		// Resizes even after a failure so the pane fits whatever text was set.
		resizePane();
	}

	public void setEmphasized(boolean newState) {
		// Takes effect only on the next setFont call.
		emphasized = newState;
	}

	/**
	 * Mirrors updateBid for the ask side, writing to the secondary view and askLabel.
	 */
	final void updateAsk() {

		Contract quote = this.quote;

		if (quote == null)
			return;

		OptionQuote source = bidAskSource;

		if (source == null)
			return;

		try {
			double ask = source.getAsk();
			char symbol = quote.getPriceSymbol();
			PipLabel askPriceField = priceFieldBase.getSecondaryView();
			if (Double.isNaN(ask)) {
				askPriceField.setText("");
				askLabel.setText("");
				if (showMmm) {
					pipLabel.setText("N/A");
				}
			} else {
				String s = PriceConverter.formatPrice(quote, ask);
				if (decimals > 0) {
					askPriceField.setText(s.substring(0, s.length() - decimals));
					askLabel.setText(s.substring(s.length() - decimals));
				} else {
					askPriceField.setText(s);
					askLabel.setText("");
				}

				if (showMmm) {
					pipLabel.setText(formatMid(source.getBid(), ask, symbol));
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "OP - update ask label");
		}

		resizePane();

	}

	@Override
	public void setFont(Font font) {

		super.setFont(font);

		try {
			// Digit labels use 80% of the font size, e.g. 20 pt gives 16 pt.
			Font decimalsFont = FontFactory.deriveFontBySize(font, (int) Math.round(font.getSize() * 0.8));
			int bottomBorder = computeDigitAdjustment(font, decimalsFont);

			if (priceFieldBase != null) {
				PipLabel bidPriceField = priceFieldBase.getPrimaryView();
				PipLabel askPriceField = priceFieldBase.getSecondaryView();

				bidPriceField.setFont(font);
				askPriceField.setFont(font);
			}

			if (bidLabel != null) {
				bidLabel.setFont(decimalsFont);
				// A top padding of twice the computed adjustment lowers the smaller digits next to
				// the main price text.
				bidLabel.setBorder(BorderFactory.createEmptyBorder(bottomBorder << 1, 0, 0, 0));
			}

			if (bidLabel != null) {
				askLabel.setFont(decimalsFont);
				askLabel.setBorder(BorderFactory.createEmptyBorder(bottomBorder << 1, 0, 0, 0));
			}

			if (slashLabel != null) {
				slashLabel.setFont(font);
			}
			if (showMmm) {
				// The mid row uses 64% of the size, e.g. 20 pt gives round(12.8) = 13 pt, or the
				// full size when emphasized.
				double minSize2 = 0.64;
				if (emphasized) {
					minSize2 = 1.0;
				}

				Font smallerFont = FontFactory.deriveFontBySize(font, (int) Math.round(font.getSize() * minSize2));

				if (mmmLabel != null) {
					mmmLabel.setFont(smallerFont);
				}

				if (pipLabel != null) {
					pipLabel.setFont(smallerFont);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "OP - set font");
		}

		// New fonts change text widths, so the pane is resized.
		resizePane();
	}

	private int computeDigitAdjustment(Font mainFont, Font decimalsFont) {

		int bottomBorder = 0;

		try {
			FontMetrics mainFontMetrics = FallbackFont.getMetrics(mainFont);
			FontMetrics decimalsFontMetrics = FallbackFont.getMetrics(decimalsFont);

			int normalDescent = mainFontMetrics.getAscent() - mainFontMetrics.getDescent();

			int decimalDescent = decimalsFontMetrics.getAscent() - decimalsFontMetrics.getDescent();

			// Half the difference of ascent minus descent, rounded up: main 15 - 4 = 11 and digits
			// 12 - 3 = 9 give (11 - 9 + 1) / 2 = 1; 0 if the metrics fail.
			bottomBorder = (normalDescent - decimalDescent + 1) / 2;
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "OP - compute digit adjustment");
		}

		return bottomBorder;
	}

	private int labelWidth(JLabel label) {

		if (label == null)
			return 0;

		// Pixel width of the label's current text in its own font.
		return label.getFontMetrics(label.getFont()).stringWidth(label.getText());
	}

	// Fits the pane size to the current texts and fonts, with 5 pixel gaps
	private void resizePane() {

		// Skips resizing while any part is missing.
		if (priceFieldBase == null || bidLabel == null || askLabel == null || slashLabel == null)
			return;

		PipLabel bidPriceField = priceFieldBase.getPrimaryView();
		PipLabel askPriceField = priceFieldBase.getSecondaryView();

		if (bidPriceField == null || askPriceField == null)
			return;

		try {

			int totalWidth = 0;
			// Height is one line of the price font plus 5 pixels, and the mid row adds another
			// line plus 5.
			int height = bidPriceField.getFontMetrics(bidPriceField.getFont()).getHeight() + 5;

			// Width puts 5-pixel gaps around the bid, slash and ask groups: 50, 8 and 50 give 5 +
			// 50 + 5 + 8 + 5 + 50 + 5 = 128.
			totalWidth += 5;

			totalWidth += bidPriceField.getPreferredSize().width + labelWidth(bidLabel);

			totalWidth += 5;

			totalWidth += labelWidth(slashLabel);

			totalWidth += 5;

			totalWidth += askPriceField.getPreferredSize().width + labelWidth(askLabel);

			totalWidth += 5;

			int currentWidth = getSize().width;
			int currentHeight = getSize().height;

			if (showMmm) {

				height += pipLabel.getFontMetrics(pipLabel.getFont()).getHeight() + 5;

				// The mid row widens the pane only when it is wider than the bid / ask row.
				totalWidth = Math.max(totalWidth, labelWidth(mmmLabel) + pipLabel.getPreferredSize().width + 5);
			}

			// setFixedSize is called only when the width or height differs from the current size.
			if (currentWidth != totalWidth || currentHeight != height) {
				setFixedSize(totalWidth, height);
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "OP - compute bid / ask pane size");
		}

	}

	private String formatMid(double bid, double ask, char symbol) {

		// N/A is the default and is also returned when formatting fails.
		String result = "N/A";

		if (Double.isNaN(bid) || Double.isNaN(ask))
			return result;

		try {
			// The mid is the plain average, e.g. bid 1.2000 and ask 1.2004 give 1.2002, formatted
			// with the contract's price symbol.
			result = ValueFormatter.formatPrice((bid + ask) / 2.0, symbol);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "OP - compute ptMMM for display");
		}

		return result;
	}

}
