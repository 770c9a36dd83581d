/*
 * Shows a preview of one trade as label/value pairs: strategy name and category, formula,
 * synthetic bid and ask, theoretical value, delta and gamma, with "-" for unknown values. setTrade
 * resets every value and queues a PreviewTask on the "UDS" context; onPreviewReady accepts only
 * the newest task and creates a DetailsTask for its trade. The update methods compute in the
 * calling thread and post each label change through SwingUtils.invokeLater as a LabelUpdate.
 * previewTask and detailsTask are guarded by the pane's own lock, which dispose also takes.
 */
package CVS.uds.ui;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.i18n.Messages;
import CVS.contract.FormulaInstrument;
import CVS.contract.PriceCodec;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.pricing2.Describable;
import CVS.pricing2.PriceSource;
import CVS.pricing2.PriceSource2;
import CVS.pricing2.PricingSettings;
import CVS.pricing2.PricingSettings2;
import CVS.pricing2.QueryMode;
import CVS.pricing2.QuoteSettings;
import CVS.pricing2.SyntheticBidAsk;
import CVS.pricing2.TheoreticalComputer;
import CVS.pricing2.TheoreticalValue;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPopupMenu;

class PreviewPane extends ComponentPanel {

    /**
     * The most recently submitted preview; a report from any other task is ignored.
     */
    private PreviewTask previewTask;
    /**
     * Owned by the pane: released when replaced or on dispose.
     */
    private DetailsTask detailsTask;
    private AutoSizeLabel strategyLabel;
    private AutoSizeLabel strategyValue;
    private AutoSizeLabel strategyTag;
    private AutoSizeLabel formulaLabel;
    private AutoSizeLabel formulaValue;
    private AutoSizeLabel synthBidLabel;
    private AutoSizeLabel synthBidValue;
    private AutoSizeLabel synthAskLabel;
    private AutoSizeLabel synthAskValue;
    private AutoSizeLabel theorLabel;
    private AutoSizeLabel theorValue;
    private AutoSizeLabel deltaLabel;
    private AutoSizeLabel deltaValue;
    private AutoSizeLabel gammaLabel;
    private AutoSizeLabel gammaValue;
  	/**
  	 * Replaced by updateFonts; the constructor uses these defaults.
  	 */
  	private Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
  	private Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    /**
     * Copy menus tied to a label/value pair; released in dispose.
     */
    private StrategyPopupMenu strategyCopy;
    private StrategyPopupMenu formulaCopy;



    public PreviewPane() {
	    strategyLabel = new AutoSizeLabel(Messages.getMessage ("UDS", "id_strategy") + ":");
	    strategyLabel.setFont(plainFont);
	    strategyTag = new AutoSizeLabel("");
	    strategyTag.setFont(plainFont);
	    strategyValue = new AutoSizeLabel("-");
	    strategyValue.setFont(boldFont);
	    formulaLabel = new AutoSizeLabel(Messages.getMessage ("UDS", "id_formula") + ":");
	    formulaLabel.setFont(plainFont);
	    formulaValue = new AutoSizeLabel("-");
	    formulaValue.setFont(boldFont);
	    synthBidLabel = new AutoSizeLabel(Messages.getMessage ("UDS", "id_synth_bid") + ":");
	    synthBidLabel.setFont(plainFont);
	    synthBidValue = new AutoSizeLabel("-");
	    synthBidValue.setFont(boldFont);
	    synthAskLabel = new AutoSizeLabel(Messages.getMessage ("UDS", "id_synth_ask") + ":");
	    synthAskLabel.setFont(plainFont);
	    synthAskValue = new AutoSizeLabel("-");
	    synthAskValue.setFont(boldFont);
	    theorLabel = new AutoSizeLabel(Messages.getMessage ("UDS", "id_theor") + ":");
	    theorLabel.setFont(plainFont);
	    theorValue = new AutoSizeLabel("-");
	    theorValue.setFont(boldFont);
	    gammaLabel = new AutoSizeLabel(Messages.getMessage ("UDS", "id_gamma") + ":");
	    gammaLabel.setFont(plainFont);
	    deltaLabel = new AutoSizeLabel(Messages.getMessage ("UDS", "id_delta") + ":");
	    deltaLabel.setFont(plainFont);
	    deltaValue = new AutoSizeLabel("-");
	    deltaValue.setFont(boldFont);
	    gammaValue = new AutoSizeLabel("-");
	    gammaValue.setFont(boldFont);
	    strategyCopy = new StrategyPopupMenu (Messages.getMessage ("UDS", "id_copy_strategy"), strategyLabel, strategyValue);
	    formulaCopy = new StrategyPopupMenu (Messages.getMessage ("UDS", "id_copy_formula"), formulaLabel, formulaValue);
        // All labels are created above because layoutPanels adds them to the panels.
        layoutPanels();
        setComponentPopupMenu(new JPopupMenu());
    }


    @Override
    public void dispose() {
		// A second dispose returns here, so the menus and task are released once.
		if (isDisposed ())
			return;
		strategyCopy.release ();
		formulaCopy.release ();
		// Same lock as onPreviewReady, so a preview finishing during dispose either sees the pane
		// disposed or has its new DetailsTask released here.
		synchronized (this) {
			if (detailsTask != null) {
				detailsTask.release ();
				detailsTask = null;
			}
		
			super.dispose();
		}
    }
    

    private ComponentPanel buildTopPanel() {
        ComponentPanel leftPanel = new ComponentPanel();
        leftPanel.setLayout(new GridLayout(3, 1));
        leftPanel.add(strategyLabel);
        // Blank cell keeps the left column at three rows, so the formula label lines up with
        // formulaValue and the tag row has no label.
        leftPanel.add(new AutoSizeLabel(""));
        leftPanel.add(formulaLabel);

        ComponentPanel rightPanel = new ComponentPanel();
        rightPanel.setLayout(new GridLayout(3, 1));
        rightPanel.add(strategyValue);
        rightPanel.add(strategyTag);
        rightPanel.add(formulaValue);
        ComponentPanel topPanel = new ComponentPanel();
        topPanel.setLayout(new BorderLayout(5, 0));
        topPanel.add(leftPanel, BorderLayout.WEST);
        topPanel.add(rightPanel, BorderLayout.CENTER);
        return topPanel;
    }


    private ComponentPanel buildBottomPanel() {
    	ComponentPanel firstRow = new ComponentPanel ();
    	firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.X_AXIS));
    	firstRow.add (synthBidLabel);
    	firstRow.add (Box.createHorizontalStrut(5));
    	firstRow.add (synthBidValue);
    	// Glue takes the spare width, pushing the bid pair left and the ask pair right.
    	firstRow.add (Box.createHorizontalGlue ());
    	firstRow.add (synthAskLabel);
    	firstRow.add (Box.createHorizontalStrut(5));
    	firstRow.add (synthAskValue);

    	ComponentPanel secondRow = new ComponentPanel ();
    	secondRow.setLayout(new BoxLayout(secondRow, BoxLayout.X_AXIS));
    	secondRow.add (deltaLabel);
    	secondRow.add (Box.createHorizontalStrut(5));
    	secondRow.add (deltaValue);
    	secondRow.add (Box.createHorizontalGlue ());
    	secondRow.add (theorLabel);
    	secondRow.add (Box.createHorizontalStrut(5));
    	secondRow.add (theorValue);
    	// Two glues share the spare width, placing the theoretical pair between the delta and
    	// gamma pairs.
    	secondRow.add (Box.createHorizontalGlue ());
    	secondRow.add (gammaLabel);
    	secondRow.add (Box.createHorizontalStrut(5));
    	secondRow.add (gammaValue);
    	
    	
    	ComponentPanel panel = new ComponentPanel ();
    	panel.setLayout(new GridLayout (2, 1));
    	panel.add (firstRow);
    	panel.add (secondRow);
    	return panel;
    }



    private void layoutPanels() {
        ComponentPanel topPanel = buildTopPanel();
        ComponentPanel bottomPanel = buildBottomPanel();
        setLayout(new BorderLayout(5, 5));
        add(topPanel, BorderLayout.NORTH);
        add(bottomPanel, BorderLayout.SOUTH);
        // 5-pixel margin on top and sides, none at the bottom.
        setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    }


	public void setTrade (UdsTrade trade) {
		try {
	
			// Values are reset before the preview is queued, so figures from the previous trade
			// are cleared at once.
			strategyValue.setText ("-");
			strategyValue.setToolTipText (null);
			strategyTag.setText ("");
			formulaValue.setText ("-");
			formulaValue.setToolTipText (null);
			synthBidValue.setText ("-");
			synthBidValue.setToolTipText (null);
			synthAskValue.setText ("-");
			synthAskValue.setToolTipText (null);
			theorValue.setText ("-");
			theorValue.setToolTipText (null);
			deltaValue.setText ("-");
			deltaValue.setToolTipText (null);
			gammaValue.setText ("-");
			gammaValue.setToolTipText (null);
			
			// Under the lock so onPreviewReady, which compares against previewTask under the same
			// lock, sees this assignment before the task's report is handled.
			synchronized (this) {
				previewTask = new PreviewTask (this, trade);
				ContextRegistry registry = ContextRegistry.getOrCreateInstance ();
				registry.getContext ("UDS").submit (previewTask);
			}
		} catch (Throwable t) {
			ErrorReporter.report (t, getClass(), "UDS: update preview pane");
		}
	}

	
	void onPreviewReady (PreviewTask task) {
		
		synchronized (this) {
			// A newer setTrade has replaced this task, so its result is stale; clearing
			// previewTask below also drops a second report from the same task.
			if (task != previewTask) 
				return;
			previewTask = null;
		}

		// The previous details task is released even when the pane is disposed or the new trade is
		// null.
		synchronized (this) {
			if (detailsTask != null) {
				detailsTask.release ();
				detailsTask = null;
			}
		
			if (isDisposed ())
				return;
		
			UdsTrade trade = task.getTrade ();
			// A null trade leaves the pane without a details task.
			if (trade != null) {
				detailsTask = new DetailsTask (this, trade);
			}
		}
	}
	

	void updateContract (FormulaInstrument contract) {
		// Null shows "-"; the same text is used for the tooltip.
		String text = contract == null ? "-" : contract.toString ();
		SwingUtils.invokeLater (new LabelUpdate (this, formulaValue, text, text));
	}


	void updateStrategy (Strategy strategy) {
		String text = strategy == null ? "-" : strategy.getName ();
		SwingUtils.invokeLater (new LabelUpdate (this, strategyValue, text, text));
		StrategyType strategyType = strategy == null ? null : strategy.getCategory (); 
		// The category appears in brackets, e.g. "[ " + description + " ]"; no strategy or no
		// category gives an empty tag.
		text = strategyType == null ? "" : "[ " + strategyType.getDescription () + " ]";
		SwingUtils.invokeLater (new LabelUpdate (this, strategyTag, text, text));
	}


	final void updateSynthetics (FormulaInstrument contract) {
		String text;
		if (contract != null) {
			// The quote settings ask for occasional querying, and the quote's description becomes
			// the tooltip of both prices.
			try {
				QuoteSettings settings = new QuoteSettings ();
				settings.setQueryMode (QueryMode.QUERIED_ONCE_IN_A_WHILE);
				SyntheticBidAsk bidAsk = new SyntheticBidAsk (contract, settings);
				double bid = bidAsk.getBid ();
				double ask = bidAsk.getAsk ();
				Describable tracker = bidAsk.getQuote();
				String description =  tracker == null ? "" : tracker.describe();
				// Bid, ask and description are read before both objects are released.
				bidAsk.release ();
				settings.release ();
				// NaN shows as "-"; other prices are formatted with the contract's price symbol.
				text = Double.isNaN (bid)? "-" : PriceCodec.formatValue (contract.getPriceSymbol (), bid); 
				SwingUtils.invokeLater (new LabelUpdate (this, synthBidValue, text, description));
				text = Double.isNaN (ask)? "-" : PriceCodec.formatValue (contract.getPriceSymbol (), ask); 
				SwingUtils.invokeLater (new LabelUpdate (this, synthAskValue, text, description));
			} catch (Throwable t) {
				// On failure the error is reported and labels not yet posted keep their current
				// text, "-" after setTrade.
				ErrorReporter.report (t, getClass(), "UDS: update synthetical value for " + contract);
			}
		} else {
			SwingUtils.invokeLater (new LabelUpdate (this, synthBidValue, "-", ""));
			SwingUtils.invokeLater (new LabelUpdate (this, synthAskValue, "-", ""));
		}
	}


	final void updateTheoretical (FormulaInstrument contract) {
		if (contract != null) {
			try {
				PricingSettings2 settings = new PricingSettings2 ();
				settings.setQueryMode (QueryMode.QUERIED_ONCE_IN_A_WHILE);
				// The theoretical value is priced from settlement with occasional querying; its
				// cache description becomes the tooltip.
				settings.setPriceSource (PriceSource2.USE_SETTLEMENT);
				TheoreticalComputer tv = new TheoreticalComputer (contract, settings);
				double price = tv.getTheoreticalValue();
				String description = tv.getCache().describe ();
				tv.release ();
				settings.release ();
				String text = Double.isNaN (price) ? "-" : PriceCodec.formatValue (contract.getPriceSymbol (), price);
				SwingUtils.invokeLater (new LabelUpdate (this, theorValue, text, description));
			} catch (Throwable t) {
				ErrorReporter.report (t, getClass(), "UDS: update theoretical value for " + contract);
			}
		} else {
			SwingUtils.invokeLater (new LabelUpdate (this, theorValue, "-", ""));
		}
	}


	final void updateGreeks (FormulaInstrument contract) {
		if (contract != null) {
			try {
				PricingSettings settings = new PricingSettings ();
				settings.setQueryMode (QueryMode.QUERIED_ONCE_IN_A_WHILE);
				// Same settlement source and query mode as updateTheoretical, but through
				// PricingSettings and TheoreticalValue.
				settings.setPriceSource (PriceSource.USE_SETTLEMENT);
				TheoreticalValue tv = new TheoreticalValue (contract, settings);
				double delta = tv.delta();
				double gamma = tv.gamma();
				String description = tv.getCache().describe ();
				tv.release ();
				settings.release ();
				// Delta and gamma use a fixed format code rather than the contract's price symbol,
				// so they format alike for every contract.
				String text = Double.isNaN (delta) ? "-" : PriceCodec.formatValue ('4', delta);
				SwingUtils.invokeLater (new LabelUpdate (this, deltaValue, text, description));
				text = Double.isNaN (gamma) ? "-" : PriceCodec.formatValue ('4', gamma);
				SwingUtils.invokeLater (new LabelUpdate (this, gammaValue, text, description));
			} catch (Throwable t) {
				ErrorReporter.report (t, getClass(), "UDS: update greek values for " + contract);
			}
		} else {
			SwingUtils.invokeLater (new LabelUpdate (this, deltaValue, "-", ""));
			SwingUtils.invokeLater (new LabelUpdate (this, gammaValue, "-", ""));
		}
	}


	public void updateFonts(Font inFont) {
		try {
			// Plain and bold are derived at inFont's own size, e.g. a 13-point font gives 13-point
			// plain and bold.
			plainFont = FontFactory.deriveFontBySizeAndStyle(inFont, inFont.getSize2D(), FontStyle.STYLE_PLAIN);
			boldFont = FontFactory.deriveFontBySizeAndStyle(inFont, inFont.getSize2D(), FontStyle.STYLE_BOLD);
			strategyLabel.setFont(plainFont);
			strategyTag.setFont(plainFont);
			strategyValue.setFont(boldFont);
			formulaLabel.setFont(plainFont);
			formulaValue.setFont(boldFont);
			synthAskLabel.setFont(plainFont);
			synthBidLabel.setFont(plainFont);
			synthBidValue.setFont(boldFont);
			synthAskValue.setFont(boldFont);
			theorValue.setFont(boldFont);
			theorLabel.setFont(plainFont);
			deltaLabel.setFont(plainFont);
			deltaValue.setFont(boldFont);
			gammaLabel.setFont(plainFont);
			gammaValue.setFont(boldFont);
			// The copy menus are refreshed after the labels get their new fonts.
			strategyCopy.refreshFont ();
			formulaCopy.refreshFont ();

		} catch (Throwable t) {
			ErrorReporter.report (t, getClass(), "UDS - Builder - PreviewPane - update font");
		}
	}
}
