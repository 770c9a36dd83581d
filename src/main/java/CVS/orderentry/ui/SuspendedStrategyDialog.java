/*
 * Builds a white popup that shows a suspended strategy's suspend reason, an identifying header, an
 * HTML formula summary, its bid and ask parameters and its calculated prices and sizes, above
 * three buttons. The constructor registers the resume, stop and close buttons in a ControlPane and
 * then calls buildDialog, which sizes those buttons and lays out every row with the two helper
 * methods that build two-column rows. Any value for a side that the descriptor's quote mode leaves
 * inactive is shown as "-", and blankInactiveSides does the same inside the formula HTML. A button
 * press stores a SuspendedAction in onCommand and requests close, and callers read that choice
 * afterwards through getAction.
 */
package CVS.orderentry.ui;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.IconLoader;
import CVS.contract.ContractFactory;
import CVS.contract.Contract;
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class SuspendedStrategyDialog extends PopupContent {

	/**
	 * Holds the three command buttons. Its listener is added in the constructor and removed in
	 * dispose.
	 */
	private ControlPane parameterTable;
	private Strategy strategy;
	/**
	 * Stays null until onCommand handles one of the three button commands.
	 */
	private SuspendedAction action;
	/**
	 * Produces the HTML formula text shown in the header. It is released in dispose.
	 */
	private StrategyTooltip htmlFormatter;

	public SuspendedStrategyDialog(Strategy strategy){

		super();
		setTitle(Messages.getMessage("OrderEntry", "Suspended"));
		this.strategy = strategy;
		this.htmlFormatter = new StrategyTooltip();

		// The buttons must be added before buildDialog runs, because buildDialog iterates these
		// controls to size them. The ids "resume", "stop" and "close" are the command strings that
		// onCommand matches.
		parameterTable = new ControlPane(SwingConstants.HORIZONTAL,20);

		parameterTable.addLabeledIconButton("resume", Messages.getMessage("OrderEntry", "Resume"), IconLoader.loadIcon("ok"));
		parameterTable.setControlUI("resume", StyledButtonUI.createConfirmation());
		parameterTable.addLabeledIconButton("stop", Messages.getMessage("OrderEntry", "Stop"), IconLoader.loadIcon("Close Modern Large"));
		parameterTable.setControlUI("stop", StyledButtonUI.createRegular());
		parameterTable.addLabeledIconButton("close", Messages.getMessage("OrderEntry", "Close"), IconLoader.loadIcon("cancel"));
		parameterTable.setControlUI("close", StyledButtonUI.createRegular());

		parameterTable.addListener(getActionListener());

		buildDialog();
	}

	@Override
	public void dispose(){

		if (canClose()) {
			return;
		}

		// Detaches the listener before the pane is disposed, so the pane no longer reports
		// commands to this dialog while it is being torn down.
		parameterTable.removeListener(getActionListener());
		parameterTable.dispose();

		htmlFormatter.release();

		super.dispose();
	}

	/**
	 * Reads the strategy once and builds a static snapshot; nothing refreshes later. Any Throwable
	 * is reported, and the components not yet added at that point are missing from the dialog.
	 */
	private void buildDialog() {

		try {
		
			StrategyParams params = strategy.getDescriptor();
			StrategyDescriptor descriptor = params.getSizing();
			
			Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
			FontMetrics plainMetrics = CachedFont.getMetrics(plainFont);

			// Minimum height and width for the header labels. For example, if a plain "W" measures
			// 8 px, 8 * 13 = 104, so textWidth becomes 120.
			int textHeight = Math.max(plainMetrics.getHeight() + 3, 20);
			int textWidth = Math.max(plainMetrics.stringWidth("W") * 13,120);

			int buttonWidth = 35;
			
			FontMetrics boldMetrics = CachedFont.getMetrics(boldFont);

			
			// First pass: gives every button the same height and finds the widest bold label, with
			// 35 as the floor.
			for (Iterator i = parameterTable.controlIterator(); i.hasNext(); ) {
				BevelButton button = (BevelButton) i.next();
				parameterTable.setControlHeight(button.getCommandId(), textHeight + 10);
				String text = button.getText();
				buttonWidth = Math.max(buttonWidth, boldMetrics.stringWidth(text));
								
			}
			// Adds padding for the icon and margins. For example, label widths 40, 30 and 45 give
			// 45 + 60 = 105 for each button.
			buttonWidth = buttonWidth + 60;
			
			// Second pass: only here is the final common width known, so it is applied to all
			// buttons.
			for (Iterator i = parameterTable.controlIterator(); i.hasNext(); ) {
				BevelButton button = (BevelButton) i.next();
				parameterTable.setControlWidth(button.getCommandId(), buttonWidth);
			} 
			
		

			DisposablePanel leftPanel = new DisposablePanel();
			leftPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));

			DisposablePanel rightPanel = new DisposablePanel();
			rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));

			
			Contract leg = params.getBidQuote();
			ContractFactory factory = ContractFactory.getInstance();
			// The leg is replaced only when the factory can resolve it and normalize returns
			// non-null. Its price symbol formats every price below.
			if (factory.canResolve(leg)) {
				Contract newLeg = factory.normalize(leg);
				if (newLeg != null) {
					leg = newLeg;
				}
			}
			char priceSymbol = leg.getPriceSymbol();
			QuoteMode side = descriptor.getSide();
			// BIDS_AND_ASKS sets both flags, so each flag means "this side is quoted", despite the
			// "only" in the name.
			boolean bidonly = (side == QuoteMode.BIDS_ONLY || side == QuoteMode.BIDS_AND_ASKS);
			boolean askonly = (side == QuoteMode.ASKS_ONLY || side == QuoteMode.BIDS_AND_ASKS);


			
			AutoSizeLabel strategyIdLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Strategy Id"));
			AutoSizeLabel strategyIdField = new AutoSizeLabel(params.getSymbol());
			
			AutoSizeLabel strategyTypeIdLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Strategy Type"));
			AutoSizeLabel strategyTypeIdField = new AutoSizeLabel(params.getAccount());

			AutoSizeLabel accountLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Account"));
			AutoSizeLabel accountField = new AutoSizeLabel(params.getLabel());


			AutoSizeLabel strategyNameLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Strategy Name"));
			AutoSizeLabel strategyNameField = new AutoSizeLabel(params.getVenue());
			
			
			AutoSizeLabel formulaLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_formula"));
			

			AutoSizeLabel bidFormulaLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_bid_formula"));
			// Each parameter value below falls back to "-" when its side is inactive. The max
			// trade quantity values also need the side switched on, and the deviation values need
			// the side delayed.
			AutoSizeLabel bidFormulaField = new AutoSizeLabel((bidonly) ?descriptor.getBidFormula():"-");

			AutoSizeLabel askFormulaLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_ask_formula"));
			AutoSizeLabel askFormulaField = new AutoSizeLabel((askonly) ?descriptor.getAskFormula():"-");
			
			
			AutoSizeLabel bidTradeQuantityLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Bid Order Qty"));
			AutoSizeLabel bidTradeQuantityField = new AutoSizeLabel((bidonly) ? String.valueOf(descriptor.getBidRange()):"-");
			
			AutoSizeLabel askTradeQuantityLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Ask Order Qty"));
			AutoSizeLabel askTradeQuantityField = new AutoSizeLabel((askonly) ? String.valueOf(descriptor.getBidStep()):"-");
			
			
			AutoSizeLabel bidMaxQuantityLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Bid Max Trade Qty"));
			AutoSizeLabel bidMaxQuantityField = new AutoSizeLabel((bidonly && descriptor.isBidOn()) ?String.valueOf(descriptor.getBidTicks()):"-");
			
			AutoSizeLabel askMaxQuantityLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Ask Max Trade Qty"));
			AutoSizeLabel askMaxQuantityField = new AutoSizeLabel((askonly && descriptor.isAskOn()) ?String.valueOf(descriptor.getAskTicks()):"-");
			
			
			AutoSizeLabel bidMaxMarketDeviationLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Market Bid Max Deviation"));
			AutoSizeLabel bidMaxMarketDeviationField = new AutoSizeLabel((bidonly && descriptor.isBidDelayed()) ?String.valueOf(descriptor.getAskStep()):"-");
			
			AutoSizeLabel askMaxMarketDeviationLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Market Ask Max Deviation"));
			AutoSizeLabel askMaxMarketDeviationField = new AutoSizeLabel((askonly && descriptor.isAskDelayed()) ?String.valueOf(descriptor.getAskRange()):"-");
			
			

			DisposablePanel suspendedPanel = new DisposablePanel();
			
			AutoSizeLabel reasonLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Reason"));
			// Falls back to the localized "Paused" text when no suspend reason is set.
			String reasonText = (strategy.getSuspendReason() != null)? strategy.getSuspendReason().toString():Messages.getMessage("OrderEntry", "Paused");
			AutoSizeLabel reasonField = new AutoSizeLabel(reasonText);
			reasonLabel.setFixedWidth(textWidth);
			reasonField.setFont(boldFont);
			reasonField.setForeground(Color.BLUE.darker());

			suspendedPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 20, 0));
			suspendedPanel.setLayout(new BoxLayout(suspendedPanel, BoxLayout.X_AXIS));
			suspendedPanel.add(reasonLabel);
			suspendedPanel.add(Box.createHorizontalStrut(10));
			suspendedPanel.add(reasonField);
			suspendedPanel.add(Box.createHorizontalGlue());

		

			DisposablePanel strategyIdPanel = new DisposablePanel();
			strategyIdLabel.setFixedWidth(textWidth);
			strategyIdField.setFont(boldFont);
			strategyIdPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
			strategyIdPanel.setLayout(new BoxLayout(strategyIdPanel, BoxLayout.X_AXIS));
			strategyIdPanel.add(strategyIdLabel);
			strategyIdPanel.add(Box.createHorizontalStrut(10));
			strategyIdPanel.add(strategyIdField);
			strategyIdPanel.add(Box.createHorizontalGlue());

			DisposablePanel strategyNamePanel = new DisposablePanel();
			strategyNameLabel.setFixedWidth(textWidth);
			strategyNameField.setFont(boldFont);
			strategyNamePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
			strategyNamePanel.setLayout(new BoxLayout(strategyNamePanel, BoxLayout.X_AXIS));
			strategyNamePanel.add(strategyNameLabel);
			strategyNamePanel.add(Box.createHorizontalStrut(10));
			strategyNamePanel.add(strategyNameField);
			strategyNamePanel.add(Box.createHorizontalGlue());
			
			
			strategyTypeIdLabel.setFixedWidth(textWidth);
			strategyTypeIdField.setFont(boldFont);
			
			DisposablePanel strategyTypePanel = new DisposablePanel();
			strategyTypePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
			strategyTypePanel.setLayout(new BoxLayout(strategyTypePanel, BoxLayout.X_AXIS));
			if(bidonly && askonly) strategyTypePanel.add( new AutoSizeLabel(" "));
			
			strategyTypePanel.add(Box.createHorizontalGlue());
			
			DisposablePanel bidTradeQuantityPanel = createSimilarParametersPanel(bidTradeQuantityLabel, bidTradeQuantityField);
			DisposablePanel askTradeQuantityPanel = createSimilarParametersPanel(askTradeQuantityLabel, askTradeQuantityField);
			DisposablePanel bidMaxTradeQuantityPanel = createSimilarParametersPanel(bidMaxQuantityLabel, bidMaxQuantityField);
			DisposablePanel askMaxTradeQuantityPanel = createSimilarParametersPanel(askMaxQuantityLabel, askMaxQuantityField);			
			DisposablePanel bidFormulaPanel = createSimilarParametersPanel(bidFormulaLabel, bidFormulaField);
			DisposablePanel askFormulaPanel = createSimilarParametersPanel(askFormulaLabel, askFormulaField);			
			DisposablePanel bidMarketDeviationPanel = createSimilarParametersPanel(bidMaxMarketDeviationLabel, bidMaxMarketDeviationField);
			DisposablePanel askMarketDeviationPanel = createSimilarParametersPanel(askMaxMarketDeviationLabel, askMaxMarketDeviationField);
					

			DisposablePanel formulaPanel = createPanelPair(bidFormulaPanel,askFormulaPanel);
			DisposablePanel tradeQuantityPanel = createPanelPair(bidTradeQuantityPanel,askTradeQuantityPanel);
			DisposablePanel maxTradeQuantityPanel = createPanelPair(bidMaxTradeQuantityPanel,askMaxTradeQuantityPanel);
			DisposablePanel marketDeviationPanel = createPanelPair(bidMarketDeviationPanel,askMarketDeviationPanel);


			// NaN from getCalculatedPrice means no value is available and leaves "-". The
			// calculated and order prices also require their side to be active, while the quote
			// and range prices do not.
			AutoSizeLabel bidLabel = new AutoSizeLabel("Calculated Bid");
			String bid = "-";
			double bidPrice = strategy.getCalculatedPrice(PriceType.CALCULATED_BID);
			if(!Double.isNaN(bidPrice) && bidonly){
				bid = PriceCodec.formatValue(priceSymbol,bidPrice);
			}
			
			AutoSizeLabel bidField = new AutoSizeLabel(bid);
			AutoSizeLabel askLabel = new AutoSizeLabel("Calculated Ask");

			String ask = "-";
			double askPrice = strategy.getCalculatedPrice(PriceType.CALCULATED_ASK);
			if(!Double.isNaN(askPrice) && askonly){
				ask = PriceCodec.formatValue(priceSymbol,askPrice);
			}

			
			AutoSizeLabel askField = new AutoSizeLabel(ask);

			AutoSizeLabel qBidLabel = new AutoSizeLabel("Quote Bid");
			String qBid = "-";
			double qBidPrice = strategy.getCalculatedPrice(PriceType.QUOTE_BID);
			if(!Double.isNaN(qBidPrice)){
				qBid = PriceCodec.formatValue(priceSymbol,qBidPrice);
			}
			
			AutoSizeLabel qBidField = new AutoSizeLabel(qBid);
			AutoSizeLabel qAskLabel = new AutoSizeLabel("Quote Ask");
			String qAsk = "-";
			double qAskPrice = strategy.getCalculatedPrice(PriceType.QUOTE_ASK);
			if(!Double.isNaN(qAskPrice)){
				qAsk = PriceCodec.formatValue(priceSymbol,qAskPrice);
			}
			AutoSizeLabel qAskField = new AutoSizeLabel(qAsk);			


			AutoSizeLabel minRangeLabel = new AutoSizeLabel("Min Range");
			String minRange = "-";
			double minRangePrice = strategy.getCalculatedPrice(PriceType.RANGE_MIN);
			if(!Double.isNaN(minRangePrice)){
				minRange = PriceCodec.formatValue(priceSymbol,minRangePrice);
			}
			
			AutoSizeLabel minRangeField = new AutoSizeLabel(minRange);


			AutoSizeLabel maxRangeLabel = new AutoSizeLabel("Max Range");
			String maxRange = "-";
			double maxRangePrice = strategy.getCalculatedPrice(PriceType.RANGE_MAX);
			if(!Double.isNaN(maxRangePrice)){
				maxRange = PriceCodec.formatValue(priceSymbol,maxRangePrice);
			}
			
			AutoSizeLabel maxRangeField = new AutoSizeLabel(maxRange);


			AutoSizeLabel oBidLabel = new AutoSizeLabel("Order Bid");
			String oBid = "-";
			double oBidPrice = strategy.getCalculatedPrice(PriceType.ORDER_BID);
			if(!Double.isNaN(oBidPrice)  && bidonly ){
				oBid = PriceCodec.formatValue(priceSymbol,oBidPrice);
			}
			
			AutoSizeLabel oBidField = new AutoSizeLabel(oBid);
			AutoSizeLabel oAskLabel = new AutoSizeLabel("Order Ask");
			String oAsk = "-";
			double oAskPrice = strategy.getCalculatedPrice(PriceType.ORDER_ASK);
			if(!Double.isNaN(oAskPrice)  && askonly  ){
				oAsk = PriceCodec.formatValue(priceSymbol,oAskPrice);
			}
			
			AutoSizeLabel oAskField = new AutoSizeLabel(oAsk);


			AutoSizeLabel oBidSizeLabel = new AutoSizeLabel("Order Bid Size");
			// Sizes are shown only for an active side. They are not checked for NaN.
			AutoSizeLabel oBidSizeField = new AutoSizeLabel((bidonly )?String.valueOf(strategy.getCalculatedSize(SizeType.ORDER_BID_SIZE)) + "" : "-");

			AutoSizeLabel oAskSizeLabel = new AutoSizeLabel("Order Ask Size");
			AutoSizeLabel oAskSizeField = new AutoSizeLabel((askonly )?String.valueOf(strategy.getCalculatedSize(SizeType.ORDER_ASK_SIZE)) + "" : "-");			


			AutoSizeLabel fBidSizeLabel = new AutoSizeLabel("Filled Bid Size");
			AutoSizeLabel fBidSizeField = new AutoSizeLabel((bidonly )?String.valueOf(strategy.getCalculatedSize(SizeType.FILLED_BID_SIZE)) + "" : "-");

			AutoSizeLabel fAskSizeLabel = new AutoSizeLabel("Filled Ask Size");
			AutoSizeLabel fAskSizeField = new AutoSizeLabel((askonly) ? String.valueOf(strategy.getCalculatedSize(SizeType.FILLED_ASK_SIZE)) + "" : "-");			


			DisposablePanel bidPanel = createSimilarParametersPanel(bidLabel, bidField);
			DisposablePanel askPanel = createSimilarParametersPanel(askLabel, askField);
			DisposablePanel qBidPanel = createSimilarParametersPanel(qBidLabel, qBidField);
			DisposablePanel qAskPanel = createSimilarParametersPanel(qAskLabel, qAskField);
			DisposablePanel minRangePanel = createSimilarParametersPanel(minRangeLabel, minRangeField);
			DisposablePanel maxRangePanel = createSimilarParametersPanel(maxRangeLabel, maxRangeField);
			DisposablePanel oBidPanel = createSimilarParametersPanel(oBidLabel, oBidField);
			DisposablePanel oAskPanel = createSimilarParametersPanel(oAskLabel, oAskField);
			DisposablePanel oBidSizePanel = createSimilarParametersPanel(oBidSizeLabel, oBidSizeField);
			DisposablePanel oAskSizePanel = createSimilarParametersPanel(oAskSizeLabel, oAskSizeField);
			DisposablePanel fBidSizePanel = createSimilarParametersPanel(fBidSizeLabel, fBidSizeField);
			DisposablePanel fAskSizePanel = createSimilarParametersPanel(fAskSizeLabel, fAskSizeField);

			DisposablePanel bAndaPanel = createPanelPair(bidPanel,askPanel);
			DisposablePanel oAndaPanel = createPanelPair(oBidPanel,oAskPanel);
			DisposablePanel qAndaPanel = createPanelPair(qBidPanel,qAskPanel);
			DisposablePanel rangePanel = createPanelPair(minRangePanel,maxRangePanel);
			DisposablePanel oSizePanel = createPanelPair(oBidSizePanel,oAskSizePanel);
			DisposablePanel fSizePanel = createPanelPair(fBidSizePanel,fAskSizePanel);


			DisposablePanel descriptionPanel = new DisposablePanel();
			descriptionPanel.setLayout(new BoxLayout(descriptionPanel,BoxLayout.Y_AXIS));
			descriptionPanel.add(Box.createVerticalStrut(10));
			descriptionPanel.add(formulaLabel);
			descriptionPanel.add(Box.createVerticalGlue());
			
			DisposablePanel headPanel = new DisposablePanel();
			
			
			// Takes the formatter's HTML and strips or blanks parts of it before display. See
			// blankInactiveSides.
			String formulaText = htmlFormatter.getTooltip(strategy);
			formulaText = blankInactiveSides(formulaText,bidonly,askonly);
			AutoSizeLabel formulaField = new AutoSizeLabel(formulaText);
			headPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			headPanel.setLayout(new BoxLayout(headPanel,BoxLayout.X_AXIS));
			headPanel.add(descriptionPanel);
			headPanel.add(Box.createHorizontalStrut(15));
			headPanel.add(formulaField);
			headPanel.add(Box.createHorizontalGlue());
			

			accountField.setFont(boldFont);
			FontMetrics boldAccountMetrics = CachedFont.getMetrics(boldFont);
			// Fixes the account value to exactly the width of its bold text, so the preferred
			// width of accountPanel measured below reflects that text.
			accountField.setFixedWidth(boldAccountMetrics.stringWidth(accountField.getText()));
			
			DisposablePanel accountPanel = new DisposablePanel();
			accountPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
			accountPanel.setLayout(new BoxLayout(accountPanel,BoxLayout.X_AXIS));
			accountPanel.add(accountLabel);
			accountPanel.add(Box.createHorizontalStrut(15));
			accountPanel.add(accountField);
			accountPanel.add(Box.createHorizontalGlue());

			// Matches the width of the formula description column: both rows put a 15 px strut
			// after the label, so the account value lines up with the formula HTML. This must be
			// set before accountPanel is measured for columnWidth.
			accountLabel.setFixedWidth((int)formulaLabel.getPreferredSize().getWidth() + 10);
			
			
			// Uses the widest of the left header rows. If the ask deviation row is wider still,
			// that width wins and the inset drops to 5.
			int columnWidth = Math.max((int)headPanel.getPreferredSize().getWidth(),(int)accountPanel.getPreferredSize().getWidth());
			int inset = 10;
			if((int)askMarketDeviationPanel.getPreferredSize().getWidth() > columnWidth){
				columnWidth = (int)askMarketDeviationPanel.getPreferredSize().getWidth();
				inset = 5;
			}
			
			// Truncamos !!
			String fullReasonText = reasonField.getText();
			// Uses the full, unhalved columnWidth. The loop grows a prefix one character at a time
			// and stops at the first prefix where two-thirds of its width plus the "..." width
			// exceeds columnWidth - 10. With integer division and columnWidth 300, a 600 px reason
			// gives 600 / 3 * 2 = 400 > 300, so it is cut.
			if((int)reasonField.getPreferredSize().getWidth() / 3 * 2 > columnWidth){
				int dotWidth = boldAccountMetrics.stringWidth("...");
				String partialReasonText = "";
				for(int i = 0; i < fullReasonText.length() ; i++){
					partialReasonText = (fullReasonText.substring(0, i));
					if( (boldAccountMetrics.stringWidth(partialReasonText) + dotWidth)/ 3 * 2 > (columnWidth - 10)){
						break;
					}
				}
				reasonField.setText(partialReasonText+"...");
				
			}
			// The tooltip always keeps the complete reason, even after truncation.
			reasonField.setToolTipText(fullReasonText);
			
			
			// Halves the column for the fixed label widths. For example, 400 with inset 10 gives
			// 190. This overrides the textWidth set earlier on these labels.
			columnWidth = (columnWidth / 2) - inset;
			reasonLabel.setFixedWidth(columnWidth);
			strategyIdLabel.setFixedWidth(columnWidth);
			strategyNameLabel.setFixedWidth(columnWidth);
			strategyTypeIdLabel.setFixedWidth(columnWidth);
			
			
			DisposablePanel rightHeadPanel = new DisposablePanel();
			rightHeadPanel.setLayout(new BoxLayout(rightHeadPanel,BoxLayout.Y_AXIS));
			rightHeadPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			rightHeadPanel.add(strategyIdPanel);
			rightHeadPanel.add(strategyNamePanel);
			rightHeadPanel.add(strategyTypePanel);
			
			
			DisposablePanel leftHeadPanel = new DisposablePanel();
			leftHeadPanel.setLayout(new BoxLayout(leftHeadPanel,BoxLayout.Y_AXIS));
			leftHeadPanel.add(accountPanel);
			leftHeadPanel.add(headPanel);
			
			
			// The identity rows go in the left half and the account and formula rows in the right
			// half, in equal grid columns.
			DisposablePanel headerFirstLevelPanel = createPanelPair(rightHeadPanel,leftHeadPanel);

			ToolsBarSeparator upperSeparator = new ToolsBarSeparator();
			ToolsBarSeparator middleSeparator = new ToolsBarSeparator();


			leftPanel.add(formulaPanel);
			leftPanel.add(tradeQuantityPanel);
			leftPanel.add(maxTradeQuantityPanel);
			leftPanel.add(marketDeviationPanel);

			rightPanel.add(bAndaPanel);
			rightPanel.add(oAndaPanel);
			rightPanel.add(qAndaPanel);
			rightPanel.add(rangePanel);
			rightPanel.add(oSizePanel);
			rightPanel.add(fSizePanel);

			DisposablePanel buttonPanel = new DisposablePanel();
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			buttonPanel.setLayout(new BorderLayout(10, 10));
			buttonPanel.add(parameterTable, BorderLayout.CENTER);
			
			
			// The nested panels are painted white one by one so that no default background shows
			// through between rows.
			suspendedPanel.setBackground(Color.WHITE);
			strategyIdPanel.setBackground(Color.WHITE);
			accountPanel.setBackground(Color.WHITE);
			headPanel.setBackground(Color.WHITE);
			headerFirstLevelPanel.setBackground(Color.WHITE);
			strategyNamePanel.setBackground(Color.WHITE);
			strategyTypePanel.setBackground(Color.WHITE);
			
			descriptionPanel.setBackground(Color.WHITE);
			leftHeadPanel.setBackground(Color.WHITE);
			rightHeadPanel.setBackground(Color.WHITE);
			leftPanel.setBackground(Color.WHITE);
			rightPanel.setBackground(Color.WHITE);
			upperSeparator.setBackground(Color.WHITE);
			middleSeparator.setBackground(Color.WHITE);
			buttonPanel.setBackground(Color.WHITE);
			parameterTable.setBackground(Color.WHITE);
			
			setBackground(Color.WHITE);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			// Top-to-bottom order: reason, header, separator, parameter pairs, separator,
			// calculated values, buttons.
			add(suspendedPanel);
			add(headerFirstLevelPanel);
			add(Box.createVerticalStrut(5));
			add(upperSeparator);
			add(Box.createVerticalStrut(5));
			add(leftPanel);
			add(Box.createVerticalStrut(5));
			add(middleSeparator);
			add(Box.createVerticalStrut(5));
			add(rightPanel);
			add(buttonPanel);
		} catch (Throwable e){
			ErrorReporter.report(e, this.getClass(), "Failed Strategy Dialog - build dialog");
		}
	}

	
	/**
	 * First cuts the HTML at the row that starts with "Filled" and closes the table, body and html
	 * tags itself, so everything from that row onward is dropped. Then, for each inactive side, it
	 * replaces the first bold value after the ".Bid" or ".Ask" header with "-". For example,
	 * "X.Bid</td><td>=</td><td><strong>1.5</strong></td></tr>" becomes "...<strong>-</strong>...".
	 * If a header is missing, indexOf returns -1 and the intStart > 0 check leaves the text
	 * unchanged.
	 */
	private String blankInactiveSides(String htmlFormula, boolean bidonly, boolean askonly){
		
		int pos = htmlFormula.indexOf("<tr><td style=\"text-align:left\">Filled");
		
		if(pos != -1){
			htmlFormula = htmlFormula.substring(0, pos);
			htmlFormula = htmlFormula + "</table></body></html>";
		}
		
		
		if(!bidonly){
			String bidHeader = ".Bid</td><td>=</td><td><strong>";
			String bidTrailer = "</strong></td></tr>";
			int intStart = htmlFormula.indexOf(bidHeader);
			// When intStart is -1, String.indexOf treats the start index as 0. The guard below
			// still rejects that case.
			int intEnd = htmlFormula.indexOf(bidTrailer, intStart);
			if(intStart > 0 && intEnd > 0){
				htmlFormula = htmlFormula.substring(0,intStart+bidHeader.length()) + "-" + htmlFormula.substring(intEnd);
			}
		}
		if(!askonly){
			String askHeader = ".Ask</td><td>=</td><td><strong>";
			String askTrailer = "</strong></td></tr>";
			int intStart = htmlFormula.indexOf(askHeader);
			int intEnd = htmlFormula.indexOf(askTrailer, intStart);
			if(intStart > 0 && intEnd > 0){
				htmlFormula = htmlFormula.substring(0,intStart+askHeader.length()) + "-" + htmlFormula.substring(intEnd);
			}
		}
		
		
		return htmlFormula;
	}
	
	
	@Override
	protected void onCommand(String command) {

		// Each of the three button commands records its choice before requestClose, so getAction
		// already holds the result when the close completes. Any other command goes to the
		// superclass.
		if(command.equals("resume")) {
			action = SuspendedAction.RESUME;
			requestClose();
		} else if(command.equals("stop")) {
			action = SuspendedAction.STOP;
			requestClose();
		}else if(command == "close"){
			action = SuspendedAction.NOTHING;
			requestClose();
		}else {
			super.onCommand(command);
		}
	}

	
	/**
	 * Builds one label/value row: the label in the plain font and the value in bold, in two equal
	 * grid cells with a 5 px gap. The height is the plain line height plus 8, with a minimum of
	 * 20; for example, a 15 px line gives 23. On failure it reports the error and returns the
	 * panel as built so far.
	 */
	private DisposablePanel createSimilarParametersPanel(JComponent field1, JComponent field2){
		DisposablePanel result = new DisposablePanel();
		try{

			Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);		
			FontMetrics plainMetrics = CachedFont.getMetrics(plainFont);
			
			int textHeight = Math.max(plainMetrics.getHeight() + 8, 20);
			int textWidth = Math.max(plainMetrics.stringWidth("W") * 12,120);
	
			field1.setPreferredSize(new Dimension(textWidth, textHeight));
			field1.setFont(plainFont);
	
			field2.setPreferredSize(new Dimension(textWidth, textHeight));
			field2.setFont(boldFont);
			
			
			result.setLayout(new GridLayout(1, 2, 5, 5));
			result.add(field1);
			result.add(field2);
	
			result.setBackground(Color.WHITE);
		}catch(Throwable e){
			ErrorReporter.report(e, this.getClass(), "Failed Strategy Dialog - create similar parameters panels");
		}

		return result;
	}
	
	/**
	 * Puts two rows side by side in equal halves. Callers pass bid first and ask second, so bid
	 * values sit in the left column.
	 */
	private DisposablePanel createPanelPair(DisposablePanel field1,DisposablePanel field2){
		DisposablePanel result = new DisposablePanel();
		try{
			result.setLayout(new GridLayout(1, 2));
			result.add(field1);
			result.add(field2);
			result.setBackground(Color.WHITE);
		}catch(Throwable e){
			ErrorReporter.report(e, this.getClass(), "Failed Strategy Dialog - create similar parameters panels");
		}

		return result;
	}

	/**
	 * Returns null if the popup was closed without one of the three buttons being pressed.
	 */
	public SuspendedAction getAction() {
		return action;
	}

}
