/*
 * Builds a popup panel that shows why a market-making strategy was suspended, next to its
 * configured quoting parameters and its current calculated prices and sizes, with Reset, Edit and
 * Close buttons. The constructor stores the strategy and calls buildDialog. buildDialog reads the
 * strategy's descriptor and sizing and turns each value into a label/value row through
 * createParameterPair. It then places bid and ask rows side by side with createPanelPair and
 * stacks all the blocks vertically. A button press goes through onCommand, which records the
 * choice in flags that the caller reads with isResetSelected and isEditSelected.
 */
package CVS.orderentry.ui;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.IconLoader;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.marketmaking.schedule.PriceType;
import CVS.marketmaking.schedule.QuoteMode;
import CVS.marketmaking.schedule.SizeType;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyDescriptor;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.strategy.ui.StrategyTooltip;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class StrategyDetailPanel extends PopupContent {

	/**
	 * Set by the Reset command and cleared by the Close command; read through isResetSelected.
	 */
	private boolean resetSelected;
	/**
	 * Holds the three command buttons; buildDialog registers this panel's action listener on it
	 * and dispose removes that listener again.
	 */
	private ControlPane buttonPanel;
	private Strategy strategy;
	/**
	 * Produces the HTML tooltip of the strategy, which summarizeHtml trims for the formula summary
	 * row; it is released in dispose.
	 */
	private StrategyTooltip htmlFormatter;
	/**
	 * Set only by the Edit command; nothing in this class ever clears it.
	 */
	private boolean editSelected;

	/**
	 * The content is built once here; buildDialog is private and has no other caller, so later
	 * price changes on the strategy are not shown.
	 */
	public StrategyDetailPanel(Strategy strategy) {
		setTitle(Messages.getMessage("OrderEntry", "Failed"));
		this.strategy = strategy;
		htmlFormatter = new StrategyTooltip();
		buttonPanel = new ControlPane(0,20);
		// buildDialog reads strategy, htmlFormatter and buttonPanel, so it must run after all
		// three are assigned.
		buildDialog();
	}

	@Override
	public void dispose() {

		if (canClose()) {
			return;
		}
		// Undoes the listener registration made in buildDialog before the button panel itself is
		// disposed.
		buttonPanel.removeListener(this.getActionListener());
		buttonPanel.dispose();
		htmlFormatter.release();
		super.dispose();
	}

	@SuppressWarnings("deprecation")
	private void buildDialog() {
		try {
			StrategyParams sd = strategy.getDescriptor();
			StrategyDescriptor sc = sd.getSizing();

			Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
			FontMetrics metrics = FallbackFont.getMetrics(font);
			// Row height is the font height plus 3 pixels, never below 20; for example, a 15-pixel
			// font gives max(18, 20) = 20, and a 19-pixel font gives 22.
			int heightMultiLine = Math.max(metrics.getHeight() + 3, 20);
			// The first label width is thirteen widths of "W", never below 120; with an 11-pixel
			// "W" that is 143. The header labels are given a new width further down.
			int widthLabels = Math.max(metrics.stringWidth("W")*13, 120);

			buttonPanel.addListener(this.getActionListener());
			Color iconColor = new Color(0,87,255);
			
			ImageIcon iconReset = ImageTools.colorizeIcon(IconLoader.loadIcon("Net Change Down"), iconColor);
			ImageIcon iconEdit = ImageTools.colorizeIcon(IconLoader.loadIcon("Edit icon small"), iconColor);
			ImageIcon iconCancel = ImageTools.colorizeIcon(IconLoader.loadIcon("cancel"), iconColor);
			buttonPanel.addLabeledIconButton("Reset", Messages.getMessage("OrderEntry", "Reset"), iconReset);
			buttonPanel.addLabeledIconButton("Edit", Messages.getMessage("OrderEntry", "Edit"), iconEdit);
			buttonPanel.addLabeledIconButton("Close", Messages.getMessage("OrderEntry", "Close"), iconCancel);
			int width = (int) SwingUtils2.linearScale(100.0, 200.0, font.getSize());
			// Each button is 10 pixels taller than a text row.
			buttonPanel.setControlSize("Reset", width, heightMultiLine + 10);
			buttonPanel.setControlSize("Edit", width, heightMultiLine + 10);
			buttonPanel.setControlSize("Close", width, heightMultiLine + 10);

			ComponentPanel leftPanel = new ComponentPanel();
			leftPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
			ComponentPanel rightPanel = new ComponentPanel();
			rightPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));

			// The bid-quote contract supplies the price symbol that every PriceCodec.formatValue
			// call below uses. When the factory can resolve it, the normalized contract replaces
			// it, but a null result keeps the original.
			Contract entryRule = sd.getBidQuote();
			ContractFactory cf = ContractFactory.getInstance();
			if (cf.canResolve(entryRule)) {
				Contract contract = cf.normalize(entryRule);
				if (contract != null) {
					entryRule = contract;
				}
			}
			char ps = entryRule.getPriceSymbol();

			QuoteMode mode = sc.getSide();
			// Both flags are true for BIDS_AND_ASKS and one is true for each one-sided mode. Any
			// other QuoteMode leaves both false, which turns every side-dependent field into "-".
			boolean bidEnabled = (mode == QuoteMode.BIDS_ONLY  || mode == QuoteMode.BIDS_AND_ASKS);		
			boolean askEnabled = (mode == QuoteMode.ASKS_ONLY  || mode == QuoteMode.BIDS_AND_ASKS);		
		
			AutoSizeLabel labelStrategyId = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Strategy Id"));
			AutoSizeLabel valueStrategyId = new AutoSizeLabel(sd.getSymbol());
			
			AutoSizeLabel labelAccount = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Strategy Type"));			
			AutoSizeLabel valueAccount = new AutoSizeLabel(sd.getAccount());
			
			AutoSizeLabel labelStrategyName = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Account"));
			AutoSizeLabel valueStrategyName = new AutoSizeLabel(sd.getLabel());			

			AutoSizeLabel labelLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Strategy Name"));
			AutoSizeLabel valueLabel = new AutoSizeLabel(sd.getVenue());
			
			AutoSizeLabel labelFormula = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_formula"));

			AutoSizeLabel labelBidFormula = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_bid_formula"));
			AutoSizeLabel valueBidFormula = new AutoSizeLabel(bidEnabled ? sc.getBidFormula() : "-");

			AutoSizeLabel labelAskFormula = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_ask_formula"));
			AutoSizeLabel valueAskFormula = new AutoSizeLabel(askEnabled ? sc.getAskFormula() : "-");

			AutoSizeLabel labelBidQty = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Bid Order Qty"));
			AutoSizeLabel valueBidQty = new AutoSizeLabel(bidEnabled ? String.valueOf(sc.getBidRange()) : "-");

			AutoSizeLabel labelAskQty = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Ask Order Qty"));
			AutoSizeLabel valueAskQty = new AutoSizeLabel(askEnabled ? String.valueOf(sc.getBidStep()) : "-");

			AutoSizeLabel labelBidMaxTradeQty = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Bid Max Trade Qty"));
			// A max trade quantity needs its side to be enabled and also switched on in the
			// sizing; otherwise it shows "-".
			AutoSizeLabel valueBidMaxTradeQty = new AutoSizeLabel(bidEnabled && sc.isBidOn() ? String.valueOf(sc.getBidTicks()) : "-");

			AutoSizeLabel labelAskMaxTradeQty = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Ask Max Trade Qty"));
			AutoSizeLabel valueAskMaxTradeQty = new AutoSizeLabel(askEnabled && sc.isAskOn() ? String.valueOf(sc.getAskTicks()) : "-");

			AutoSizeLabel labelVolatility = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Volatility"));
			AutoSizeLabel valueVolatility = new AutoSizeLabel(sc.getVolume()+"");

			AutoSizeLabel labelMarketBidMaxDeviation = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Market Bid Max Deviation"));
			// A market deviation is shown only when its side is enabled and its delayed flag is
			// set in the sizing.
			AutoSizeLabel valueMarketBidMaxDeviation = new AutoSizeLabel(bidEnabled && sc.isBidDelayed() ? String.valueOf(sc.getAskStep()) : "-");

			AutoSizeLabel labelMarketAskMaxDeviation = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Market Ask Max Deviation"));
			AutoSizeLabel valueMarketAskMaxDeviation = new AutoSizeLabel(askEnabled &&sc.isAskDelayed() ? String.valueOf(sc.getAskRange()) : "-");

			//reason for failure
			ComponentPanel reasonPane = new ComponentPanel();
			AutoSizeLabel labelReason = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Reason"));
			// The suspend reason appears bold and red at the top; further down it may be shortened
			// to fit the column width, and the full text is kept as its tooltip.
			AutoSizeLabel valueReason = new AutoSizeLabel(strategy.getSuspendReason().toString());
			labelReason.setFixedWidth(widthLabels);
			valueReason.setFont(boldFont);
			valueReason.setForeground(Color.RED);

			reasonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 20, 0));
			reasonPane.setLayout(new BoxLayout(reasonPane, BoxLayout.X_AXIS));
			reasonPane.add(labelReason);
			reasonPane.add(Box.createHorizontalStrut(10));
			reasonPane.add(valueReason);
			reasonPane.add(Box.createHorizontalGlue());

			ComponentPanel rowStrategyId = new ComponentPanel();
			labelStrategyId.setFixedWidth(widthLabels);
			valueStrategyId.setFont(boldFont);

			rowStrategyId.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
			rowStrategyId.setLayout(new BoxLayout(rowStrategyId, BoxLayout.X_AXIS));
			rowStrategyId.add(labelStrategyId);
			rowStrategyId.add(Box.createHorizontalStrut(10));
			rowStrategyId.add(valueStrategyId);
			rowStrategyId.add(Box.createHorizontalGlue());

			ComponentPanel rowStrategyName = new ComponentPanel();
			labelLabel.setFixedWidth(widthLabels);
			valueLabel.setFont(boldFont);			
			rowStrategyName.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
			rowStrategyName.setLayout(new BoxLayout(rowStrategyName, BoxLayout.X_AXIS));
			rowStrategyName.add(labelLabel);
			rowStrategyName.add(Box.createHorizontalStrut(10));
			rowStrategyName.add(valueLabel);
			rowStrategyName.add(Box.createHorizontalGlue());

			labelAccount.setFixedWidth(widthLabels);
			valueAccount.setFont(boldFont);
			ComponentPanel rowAccount = new ComponentPanel();
			rowAccount.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
			rowAccount.setLayout(new BoxLayout(rowAccount, BoxLayout.X_AXIS));

			// A blank label is added to this row only when both sides are quoted; otherwise the
			// row holds only glue.
			if (bidEnabled && askEnabled) {
				rowAccount.add(new AutoSizeLabel(" "));
			}
			rowAccount.add(Box.createHorizontalGlue());

			ComponentPanel rowBidQty = createParameterPair(labelBidQty, valueBidQty);
			ComponentPanel rowAskQty = createParameterPair(labelAskQty, valueAskQty);

			ComponentPanel rowBidMaxTradeQty = createParameterPair(labelBidMaxTradeQty, valueBidMaxTradeQty);
			ComponentPanel rowAskMaxTradeQty = createParameterPair(labelAskMaxTradeQty, valueAskMaxTradeQty);

			ComponentPanel rowBidFormula = createParameterPair(labelBidFormula, valueBidFormula);
			ComponentPanel rowAskFormula = createParameterPair(labelAskFormula, valueAskFormula);

			createParameterPair(labelVolatility, valueVolatility);

			ComponentPanel rowMarketBidMaxDeviation = createParameterPair(labelMarketBidMaxDeviation, valueMarketBidMaxDeviation);
			ComponentPanel rowMarketAskMaxDeviation = createParameterPair(labelMarketAskMaxDeviation, valueMarketAskMaxDeviation);
			
			//set text to left panels
			ComponentPanel rowPairBidQty = createPanelPair(rowBidQty, rowAskQty);
			ComponentPanel rowPairFormula = createPanelPair(rowBidFormula, rowAskFormula);			
			ComponentPanel rowPairBidAskMaxTradeQty = createPanelPair(rowBidMaxTradeQty, rowAskMaxTradeQty);
			ComponentPanel rowPairMarketBidMaxDeviation = createPanelPair(rowMarketBidMaxDeviation, rowMarketAskMaxDeviation);

			//right panels		
			String strBid = "-";
			AutoSizeLabel labelCalcBid = new AutoSizeLabel("Calculated Bid");
			double calcBid = strategy.getCalculatedPrice(PriceType.CALCULATED_BID);
		
			// Calculated and order prices also need their side to be enabled, while quote and
			// range prices are shown whenever they are not NaN.
			if(!Double.isNaN(calcBid) && bidEnabled) {
				strBid = PriceCodec.formatValue(ps, calcBid);
			}
			AutoSizeLabel valueCalcBid = new AutoSizeLabel(strBid);

			strBid = "-";
			AutoSizeLabel labelCalcAsk = new AutoSizeLabel("Calculated Ask");
			double calcAsk = strategy.getCalculatedPrice(PriceType.CALCULATED_ASK);
			if(!Double.isNaN(calcAsk) && askEnabled) {
				strBid = PriceCodec.formatValue(ps, calcAsk);
			}
			AutoSizeLabel valueCalcAsk = new AutoSizeLabel(strBid);

			strBid = "-";
			AutoSizeLabel labelQuoteBid = new AutoSizeLabel("Quote Bid");
			double quoteBid = strategy.getCalculatedPrice(PriceType.QUOTE_BID);
			if(!Double.isNaN(quoteBid)) {
				strBid = PriceCodec.formatValue(ps, quoteBid);
			}
			AutoSizeLabel valueQuoteBid = new AutoSizeLabel(strBid);

			strBid = "-";
			AutoSizeLabel labelQuoteAsk = new AutoSizeLabel("Quote Ask");
			double quoteAsk = strategy.getCalculatedPrice(PriceType.QUOTE_ASK);
			if(!Double.isNaN(quoteAsk)) {
				strBid = PriceCodec.formatValue(ps, quoteAsk);
			}
			AutoSizeLabel valueQuoteAsk = new AutoSizeLabel(strBid);

			strBid = "-";
			AutoSizeLabel labelRangeMin = new AutoSizeLabel("Min Range");
			double rangeMin = strategy.getCalculatedPrice(PriceType.RANGE_MIN);
			if(!Double.isNaN(rangeMin)) {
				strBid = PriceCodec.formatValue(ps, rangeMin);
			}
			AutoSizeLabel valueRangeMin = new AutoSizeLabel(strBid);

			strBid = "-";
			AutoSizeLabel labelRangeMax = new AutoSizeLabel("Max Range");
			double rangeMax = strategy.getCalculatedPrice(PriceType.RANGE_MAX);
			if(!Double.isNaN(rangeMax)) {
				strBid = PriceCodec.formatValue(ps, rangeMax);
			}
			AutoSizeLabel valueRangeMax = new AutoSizeLabel(strBid);

			strBid = "-";
			AutoSizeLabel labelOrderBid = new AutoSizeLabel("Order Bid");
			double orderBid = strategy.getCalculatedPrice(PriceType.ORDER_BID);
			if(!Double.isNaN(orderBid) && bidEnabled) {
				strBid = PriceCodec.formatValue(ps, orderBid);
			}
			AutoSizeLabel valueOrderBid = new AutoSizeLabel(strBid);

			strBid = "-";
			AutoSizeLabel labelOrderAsk = new AutoSizeLabel("Order Ask");
			double orderAsk = strategy.getCalculatedPrice(PriceType.ORDER_ASK);
			if(!Double.isNaN(orderAsk) && askEnabled) {
				strBid = PriceCodec.formatValue(ps, orderAsk);
			}
			AutoSizeLabel valueOrderAsk = new AutoSizeLabel(strBid);

			AutoSizeLabel labelOrderBidSize = new AutoSizeLabel("Order Bid Size");
			// Sizes have no NaN check; only the side flag decides between the number and "-".
			AutoSizeLabel valueOrderBidSize = new AutoSizeLabel(bidEnabled ? String.valueOf(strategy.getCalculatedSize(SizeType.ORDER_BID_SIZE)) : "-");
			AutoSizeLabel labelOrderAskSize = new AutoSizeLabel("Order Ask Size");
			AutoSizeLabel valueOrderAskSize = new AutoSizeLabel(askEnabled ? String.valueOf(strategy.getCalculatedSize(SizeType.ORDER_ASK_SIZE)) : "-");

			AutoSizeLabel labelFilledBidSize = new AutoSizeLabel("Filled Bid Size");
			AutoSizeLabel valueFilledBidSize= new AutoSizeLabel(bidEnabled ? String.valueOf(strategy.getCalculatedSize(SizeType.FILLED_BID_SIZE)) : "-");

			AutoSizeLabel labelFilledAskSize = new AutoSizeLabel("Filled Ask Size");
			AutoSizeLabel valueFilledAskSize = new AutoSizeLabel(askEnabled ? String.valueOf(strategy.getCalculatedSize(SizeType.FILLED_ASK_SIZE)) : "-");


			ComponentPanel rowCalculatedBid = createParameterPair(labelCalcBid, valueCalcBid);
			ComponentPanel rowCalculatedAsk = createParameterPair(labelCalcAsk, valueCalcAsk);
			ComponentPanel rowQuoteBid= createParameterPair(labelQuoteBid, valueQuoteBid);
			ComponentPanel rowQuoteAsk= createParameterPair(labelQuoteAsk, valueQuoteAsk);

			ComponentPanel rowRangeMin= createParameterPair(labelRangeMin, valueRangeMin);
			ComponentPanel rowRangeMax= createParameterPair(labelRangeMax, valueRangeMax);			

			ComponentPanel rowOrderBid = createParameterPair(labelOrderBid, valueOrderBid);
			ComponentPanel rowOrderAsk = createParameterPair(labelOrderAsk, valueOrderAsk);

			ComponentPanel rowOrderBidSize = createParameterPair(labelOrderBidSize, valueOrderBidSize);
			ComponentPanel rowOrderAskSize = createParameterPair(labelOrderAskSize, valueOrderAskSize);

			ComponentPanel rowFilledBidSize = createParameterPair(labelFilledBidSize, valueFilledBidSize);
			ComponentPanel rowFilledAskSize = createParameterPair(labelFilledAskSize, valueFilledAskSize);

			ComponentPanel pairCalculated = createPanelPair(rowCalculatedBid, rowCalculatedAsk);			
			ComponentPanel pairOrder = createPanelPair(rowOrderBid, rowOrderAsk);			
			ComponentPanel pairQuote = createPanelPair(rowQuoteBid, rowQuoteAsk);
			ComponentPanel pairRange = createPanelPair(rowRangeMin, rowRangeMax);			

			ComponentPanel pairOrderSize = createPanelPair(rowOrderBidSize, rowOrderAskSize);			
			ComponentPanel pairFilledSize = createPanelPair(rowFilledBidSize, rowFilledAskSize);

			//formula row
			ComponentPanel formulaPane = new ComponentPanel();
			formulaPane.setLayout(new BoxLayout(formulaPane, BoxLayout.Y_AXIS));
			formulaPane.add(Box.createVerticalStrut(10));
			formulaPane.add(labelFormula);
			formulaPane.add(Box.createVerticalGlue());

			ComponentPanel rowSummary= new ComponentPanel();
			// The tooltip HTML is shortened: the filled rows are removed and the value of each
			// disabled side becomes "-".
			String shortText = summarizeHtml(htmlFormatter.getTooltip(strategy), bidEnabled, askEnabled);
			AutoSizeLabel summary = new AutoSizeLabel(shortText);
		
			rowSummary.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			rowSummary.setLayout(new BoxLayout(rowSummary, BoxLayout.X_AXIS));
			rowSummary.add(formulaPane);
			rowSummary.add(Box.createHorizontalStrut(15));
			rowSummary.add(summary);
			rowSummary.add(Box.createHorizontalGlue());

			//account
			valueStrategyName.setFont(boldFont);
			FontMetrics fontMetricsAccount = FallbackFont.getMetrics(boldFont);
			// The strategy-name value is fixed to the pixel width of its own text in the bold
			// font.
			valueStrategyName.setFixedWidth(fontMetricsAccount.stringWidth(valueStrategyName.getText()));

			ComponentPanel rowStrategyType = new ComponentPanel();
			rowStrategyType.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
			rowStrategyType.setLayout(new BoxLayout(rowStrategyType, BoxLayout.X_AXIS));
			rowStrategyType.add(labelStrategyName);
			rowStrategyType.add(Box.createHorizontalStrut(15));
			rowStrategyType.add(valueStrategyName);
			rowStrategyType.add(Box.createHorizontalGlue());

			// Matches this label's width to the formula label's width plus 10, so the label
			// columns of the two right-hand header rows line up.
			labelStrategyName.setFixedWidth((int) labelFormula.getPreferredSize().getWidth() + 10);

			//setting same widths
			int widthColumns = Math.max((int) rowSummary.getPreferredSize().getWidth(), (int) rowStrategyType.getPreferredSize().getWidth());
			int gap = 10;
			//check if total width has to be changed
			if ((int) rowMarketAskMaxDeviation.getPreferredSize().getWidth() > widthColumns) {
				widthColumns = (int) rowMarketAskMaxDeviation.getPreferredSize().getWidth();
				gap = 5;
			}
			//reason
			String reason = valueReason.getText();
			//set dots to reason
			if ((int) valueReason.getPreferredSize().getWidth() / 3 * 2 > widthColumns) {
				int width3Dots = fontMetricsAccount.stringWidth("...");
				String resultedStr = "";
				for (int i = 0; i < reason.length(); i++) {
					resultedStr = reason.substring(0, i);
					if ((fontMetricsAccount.stringWidth(resultedStr) + width3Dots) / 3 * 2 > widthColumns - 10) {
						break;
					}
				}
				valueReason.setText(resultedStr + "...");
			}
			// The tooltip always carries the full reason, even after the label text is shortened.
			valueReason.setToolTipText(reason);

			// Header labels get half the column width minus the gap; for example, 300 with gap 10
			// gives 140. This replaces the widthLabels set earlier on labelReason, labelStrategyId
			// and labelLabel.
			widthColumns = widthColumns / 2 - gap;
			labelReason.setFixedWidth(widthColumns);
			labelStrategyId.setFixedWidth(widthColumns);
			labelLabel.setFixedWidth(widthColumns);
			labelAccount.setFixedWidth(widthColumns);

			ComponentPanel leftPane = new ComponentPanel();
			leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.Y_AXIS));
			leftPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

			leftPane.add(rowStrategyId);
			leftPane.add(rowStrategyName);
			leftPane.add(rowAccount);
			
			ComponentPanel rightPane = new ComponentPanel();
			rightPane.setLayout(new BoxLayout(rightPane, BoxLayout.Y_AXIS));

			rightPane.add(rowStrategyType);
			rightPane.add(rowSummary);

			// The two header columns sit in one grid row, so each gets an equal share of the
			// width.
			ComponentPanel rowMultilinePanel = createPanelPair(leftPane, rightPane);

			ToolsBarSeparator line1 = new ToolsBarSeparator();
			ToolsBarSeparator line2 = new ToolsBarSeparator();

			leftPanel.add(rowPairBidQty);
			leftPanel.add(rowPairFormula);
			leftPanel.add(rowPairBidAskMaxTradeQty);
			leftPanel.add(rowPairMarketBidMaxDeviation);

			rightPanel.add(pairCalculated);
			rightPanel.add(pairOrder);
			rightPanel.add(pairQuote);
			rightPanel.add(pairRange);
			rightPanel.add(pairOrderSize);
			rightPanel.add(pairFilledSize);

			ComponentPanel centerPanel = new ComponentPanel();
			centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			centerPanel.setLayout(new BorderLayout(10, 10));

			centerPanel.add(buttonPanel, BorderLayout.CENTER);
			
			// White is set on every container one by one; a panel left out would show the default
			// background between the rows.
			reasonPane.setBackground(Color.WHITE);
			rowStrategyId.setBackground(Color.WHITE);
			rowAccount.setBackground(Color.WHITE);
			rowSummary.setBackground(Color.WHITE);
			rowMultilinePanel.setBackground(Color.WHITE);
			rowStrategyName.setBackground(Color.WHITE);
			rowStrategyType.setBackground(Color.WHITE);
			formulaPane.setBackground(Color.WHITE);
			leftPane.setBackground(Color.WHITE);
			rightPane.setBackground(Color.WHITE);
			leftPanel.setBackground(Color.WHITE);
			rightPanel.setBackground(Color.WHITE);
			line1.setBackground(Color.WHITE);
			line2.setBackground(Color.WHITE);
			centerPanel.setBackground(Color.WHITE);
			buttonPanel.setBackground(Color.WHITE);
			this.setBackground(Color.WHITE);
			
			// Final vertical order: reason, header, separator, parameter grid, separator, price
			// grid, buttons.
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			this.add(reasonPane);
			this.add(rowMultilinePanel);
			this.add(Box.createVerticalStrut(5));
			this.add(line1);
			this.add(Box.createVerticalStrut(5));
			this.add(leftPanel);
			this.add(Box.createVerticalStrut(5));
			this.add(line2);
			this.add(Box.createVerticalStrut(5));
			this.add(rightPanel);
			this.add(centerPanel);

		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "Failed Strategy Dialog - build dialog");
		}
	}

	/**
	 * Edits the tooltip markup by searching for exact substrings, so it depends on StrategyTooltip
	 * producing exactly these strings. Any step whose marker is missing leaves the text unchanged.
	 */
	private String summarizeHtml(String html, boolean bidEnabled, boolean askEnabled) {
		String s = html;

		//Remove filled rows
		final String key1 = "<tr><td style=\"text-align:left\">Filled";
		// Everything from the first row whose left cell starts with "Filled" is cut off, and the
		// closing table, body and html tags are appended in its place.
		int index1 = s.indexOf(key1);

		if (index1 != -1) {
			s = s.substring(0, index1) + "</table></body></html>";
		}

		if (!bidEnabled) {
			// The text between this marker and the next row-closing tag is the bid value, which is
			// replaced by "-"; only the first occurrence is changed.
			String key2 = ".Bid</td><td>=</td><td><strong>";
			String key3 = "</strong></td></tr>";		
			int index2 = s.indexOf(key2);
			// When key2 is missing, index2 is -1 and the search starts at 0, so index3 can still
			// be positive; the index2 > 0 test blocks the replacement in that case, and also when
			// the marker sits at position 0.
			int index3 = s.indexOf(key3, index2);
			if (index2 > 0 && index3 > 0) {
				s = s.substring(0, index2 + key2.length()) + "-" + s.substring(index3);
			}
		}

		if (!askEnabled) {
			// Same replacement as for the bid, applied to the first ask value.
			String key2 = ".Ask</td><td>=</td><td><strong>";
			String key3 = "</strong></td></tr>";		
			int index2 = s.indexOf(key2);
			int index3 = s.indexOf(key3, index2);
			if (index2 > 0 && index3 > 0) {
				s = s.substring(0, index2 + key2.length()) + "-" + s.substring(index3);
			}
		}
		return s;
	}

	@Override
	protected void onCommand(String command) {

		if (command == "Reset") {
			resetSelected = true;
			this.requestClose();

		} else if (command == "Edit") {
			editSelected = true;
			this.requestClose();

		} else if (command == "Close") {
			resetSelected = false;
			this.requestClose();
		}
		super.onCommand(command);
	}

	/**
	 * Gives the label and the value the same preferred size: twelve widths of "W" (at least 120)
	 * by the font height plus 8 (at least 20). The label uses the plain font and the value the
	 * bold font. A 1x2 grid with 5-pixel gaps keeps every row's columns lined up. On error the
	 * pane is still returned, possibly empty.
	 */
	private ComponentPanel createParameterPair(JComponent label, JComponent value) {
		ComponentPanel pane = new ComponentPanel();
		try {
			Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			Font fontBold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
			FontMetrics metrics = FallbackFont.getMetrics(font);
			int heightMultiLine = Math.max(metrics.getHeight() + 8, 20);
			int widthLabels = Math.max(metrics.stringWidth("W")*12, 120);

			label.setPreferredSize(new Dimension(widthLabels, heightMultiLine));
			value.setPreferredSize(new Dimension(widthLabels, heightMultiLine));

			label.setFont(font);
			value.setFont(fontBold);

			pane.setLayout(new GridLayout(1, 2, 5, 5));	
			pane.add(label);
			pane.add(value);
			pane.setBackground(Color.WHITE);

		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "Failed Strategy Dialog - create similar parameters panels");
		}
		return pane;
	}

	/**
	 * A 1x2 grid with no gaps splits the width equally; callers put the bid or left item first.
	 */
	private ComponentPanel createPanelPair(ComponentPanel left, ComponentPanel right) {
		ComponentPanel pane = new ComponentPanel();
		try {
			pane.setLayout(new GridLayout(1, 2));
			pane.add(left);
			pane.add(right);
			pane.setBackground(Color.WHITE);

		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "Failed Strategy Dialog - create similar parameters panels");
		}
		return pane;
	}

	/**
	 * @return reset selection 
	 */
	public boolean isResetSelected() {
		// Set in onCommand just before requestClose, so it reflects the button that closed the
		// popup.
		return resetSelected;
	}

	/**
	 * @return edit selection 
	 */
	public boolean isEditSelected() {
		// Stays true once Edit has been pressed, even if another command follows.
		return editSelected;
	}

	

}
