/*
 * Builds the Swing contents of an option tooltip that explains how a volatility or price estimate
 * was obtained. The constructor picks one builder from the quote context. If a pricing model
 * exists, its spread type decides; otherwise the estimation state's quote source decides; anything
 * else falls back to a plain no-estimation label. Each builder fills a TooltipSection with formula
 * rows and value rows, optionally appends quoted price rows, hands the section to
 * populateTooltipPanel to turn it into a titled grid of labels, and then releases the section.
 * Failures inside a builder are reported through ErrorReporter instead of propagating, so a
 * tooltip can end up partly built or empty.
 */
package CVS.tooltip;

import CVS.AppVersion;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.volatility.BracketEstimate;
import CVS.volatility.EmptyEstimate;
import CVS.volatility.EstimateBase;
import CVS.volatility.EstimationState;
import CVS.volatility.ModelEstimate;
import CVS.volatility.OutcomeRecord;
import CVS.volatility.PairEstimate;
import CVS.volatility.PriceType;
import CVS.volatility.PricingContext;
import CVS.volatility.PricingRequest;
import CVS.volatility.QuoteSource;
import CVS.volatility.Sign2;
import CVS.volatility.SpreadQuote;
import CVS.volatility.SpreadType;
import CVS.volatility.Statistics;
import CVS.volatility.SpreadStrategy;
import CVS.volatility.VolatilityPoint2;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;

/**
 * Every builder receives the panel to fill as a parameter; the public constructor always passes
 * this panel itself.
 */
public class OptionTooltipPanel extends ComponentPanel {

   /**
    * A non-null pricing model always takes precedence, and the estimation state from getAltModel
    * is consulted only when getModel returns null. Spread types other than calendar spread and
    * differential, quote sources other than the five listed, and a null state all end in the
    * no-estimation label.
    */
   public OptionTooltipPanel(final QuoteContext context) {
      
      PricingContext evm = context.getModel();
      if(evm != null) {
         SpreadType spread = evm.getSpreadType();
         if(spread == SpreadType.CALENDAR_SPREAD)
            buildCalendarSpreadTooltip(this, evm.getStrategy(), evm.getStatistics());
         else if(spread == SpreadType.DIFFERENTIAL)
            buildDifferentialTooltip(this, evm.getSpreadQuote(), evm.getStatistics());
         else
            buildNoEstimationPanel(this, context);
        
      } else {
         EstimationState state = context.getAltModel();
         if(state != null) {
            QuoteSource source = state.getSource();
            // QuoteSource.DIFFERENTIAL leads to the closer-to-target builder, which reads the
            // estimation state. That is a different path from SpreadType.DIFFERENTIAL above, which
            // reads a SpreadQuote from the model.
            if(source == QuoteSource.SETTLEMENT)
               buildSettlementTooltip(this, state);
            else if(source == QuoteSource.DIFFERENTIAL)
               buildCloserToTargetTooltip(this, state);
            else if(source == QuoteSource.INTERPOLATION)
               buildInterpolationTooltip(this, state);
            else if(source == QuoteSource.EXTRAPOLATION)
               buildExtrapolationTooltip(this, state);
            else if(source == QuoteSource.REGULAR)
               buildFairValueTooltip(this, state);
            else
               buildNoEstimationPanel(this, context);
         } else
            buildNoEstimationPanel(this, context);
      }
   }
   
   /**
    * Creates an empty panel with no contents; since the builders are protected and take the target
    * panel as a parameter, a subclass can fill it itself.
    */
   protected OptionTooltipPanel() {
   }

   @Override
   public void close() {
      if(canClose())
         return;
      super.close(); 
   }
   
   /**
    * Catching Throwable keeps a formatting or null failure from escaping the tooltip. The error is
    * reported, and the panel keeps whatever had been added before the failure.
    */
   protected void buildCalendarSpreadTooltip(final ComponentPanel panel, final SpreadStrategy strategy, final Statistics stats) {
      try {

         TooltipSection section = new TooltipSection(this, "Calendar Spread Method");
         addCalendarSpreadRows(strategy, section);
         addQuotePriceRows(strategy.getInstrument(), stats, section);
         populateTooltipPanel(panel, section);
         // Released only after populateTooltipPanel has copied every string into labels; if an
         // exception is thrown earlier, this step is skipped.
         section.clear();
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "QM - build calendar spread tooltip");
      }
   }

   /*
    * First row shows the formula with the leg fields, second row the leg prices.
    */
   protected void addCalendarSpreadRows(final SpreadStrategy strategy, final TooltipSection section) {
      // Both rows share the same left text, the spread's own price formatted with the instrument's
      // price symbol; only the right side changes from field names to leg prices.
      StringBuilder sb = new StringBuilder();
      sb.append(formatPrice(strategy.getInstrument(), strategy.getPrice()));

      StringBuilder tt = new StringBuilder();
      // getTerms and getSecondTerms give the price fields of the two legs, and the engine's sign
      // joins them. For example, a MINUS engine with a bid first leg and an ask second leg gives
      // "A.BD - B.AK", where A and B are the legs' names.
      tt.append(formatUnderlyingField(strategy.getLegOne(), strategy.getTerms() ));
      tt.append(" ");
      tt.append(signCode(strategy.getEngine()));
      tt.append(" ");
      tt.append(formatUnderlyingField(strategy.getLegTwo(), strategy.getSecondTerms()));
      
      section.addRow(sb.toString(), tt.toString());
      // The two buffers are emptied and reused rather than reallocated, so the second row starts
      // from empty text.
      sb.delete(0, sb.length());

      sb.append(formatPrice(strategy.getInstrument(), strategy.getPrice()));
      tt.delete(0, tt.length());
      // Leg prices come from getStrike and getSecondStrike, each formatted with its own leg's
      // price symbol.
      tt.append(formatPrice(strategy.getLegOne(), strategy.getStrike()));
      tt.append(" ");
      tt.append(signCode(strategy.getEngine()));
      tt.append(" ");
      tt.append(formatPrice(strategy.getLegTwo(), strategy.getSecondStrike()));
      
      section.addRow(sb.toString(), tt.toString());
   }

   protected void buildDifferentialTooltip(final ComponentPanel panel, final SpreadQuote spreadQuote, final Statistics stats) {
      try {

         TooltipSection section = new TooltipSection(this, "Differential Method");
         addDifferentialRows(spreadQuote, section);
         // The quote rows are based on the spread's instrument and the model's statistics, not on
         // the individual legs.
         addQuotePriceRows(spreadQuote.getInstrument(), stats, section);
         populateTooltipPanel(panel, section);
         section.clear();
      } catch(Throwable e) {
         ErrorReporter.report(e, this.getClass(), "QM - build differential tooltip");
      }
   }

   /*
    * First row shows the formula with the near, mid and far fields, second row their prices.
    * Development and test builds add a footer with the non-zero quantities.
    */
   protected void addDifferentialRows(final SpreadQuote spreadQuote, final TooltipSection section) {
      
      // The near, mid and far terms are joined by two signs that can differ: the estimation
      // method's sign sits between near and mid, the fallback method's sign between mid and far. A
      // null instrument contributes an empty string, leaving only its surrounding spaces.
      StringBuilder sb = new StringBuilder();
      sb.append(formatPrice(spreadQuote.getInstrument(), spreadQuote.getPrice()));
      
      StringBuilder tt = new StringBuilder();
      tt.append(formatUnderlyingField(spreadQuote.getNearInstrument(), spreadQuote.getNearSide()));
      tt.append(" ");
      tt.append(signCode(spreadQuote.getEstimationMethod()));
      tt.append(" ");
      tt.append(formatUnderlyingField(spreadQuote.getMidInstrument(), spreadQuote.getMidSide()));
      tt.append(" ");
      tt.append(signCode(spreadQuote.getFallbackMethod()));
      tt.append(" ");
      tt.append(formatUnderlyingField(spreadQuote.getFarInstrument(), spreadQuote.getFarSide()));
      
      section.addRow(sb.toString(), tt.toString());
      sb.delete(0, sb.length());

      sb.append(formatPrice(spreadQuote.getInstrument(), spreadQuote.getPrice()));
      tt.delete(0, tt.length());
      tt.append(formatPrice(spreadQuote.getNearInstrument(), spreadQuote.getNearPrice()));
      tt.append(" ");
      tt.append(signCode(spreadQuote.getEstimationMethod()));
      tt.append(" ");      
      tt.append(formatPrice(spreadQuote.getMidInstrument(), spreadQuote.getMidPrice()));
      tt.append(" ");
      tt.append(signCode(spreadQuote.getFallbackMethod()));
      tt.append(" ");      
      tt.append(formatPrice(spreadQuote.getFarInstrument(), spreadQuote.getFarPrice()));
      
      section.addRow(sb.toString(), tt.toString());

      // Only quantities above zero are listed, each as name.code = quantity, with three trailing
      // spaces after near and mid but none after far. For example, near 3 on the bid side and far
      // 0 give the single footer "N.BS = 3   ". The blank row and the footer are added only when
      // at least one quantity was listed.
      if(AppVersion.isDevelOrTest()) {
         boolean any = false;      
         sb.delete(0, sb.length());
         
         if(spreadQuote.getNearQuantity() > 0) {
            any = true;
            // formatTradingLabel reads the instrument's name without a null check, so any leg with
            // a positive quantity must have its instrument set.
            sb.append(formatTradingLabel(spreadQuote.getNearInstrument(), spreadQuote.getNearSide()));
            sb.append(" = ");
            sb.append(spreadQuote.getNearQuantity());
            sb.append("   ");
         }

         if(spreadQuote.getMidQuantity() > 0) {
            any = true;
            sb.append(formatTradingLabel(spreadQuote.getMidInstrument(), spreadQuote.getMidSide()));
            sb.append(" = ");
            sb.append(spreadQuote.getMidQuantity());
            sb.append("   ");                     
         }
         
         if(spreadQuote.getFarQuantity() > 0) {
            any = true;
            sb.append(formatTradingLabel(spreadQuote.getFarInstrument(), spreadQuote.getFarSide()));
            sb.append(" = ");
            sb.append(spreadQuote.getFarQuantity());            
         }

         if(any) {
            section.addBlankRow();
            section.addFooter(sb.toString());
         }
      }
   }

   /**
    * Delegates with quotePrices set to true, so the quote price rows are included. The
    * interpolation, extrapolation, fair value and settlement builders follow the same two-overload
    * pattern.
    */
   protected void buildCloserToTargetTooltip(final ComponentPanel panel, final EstimationState state) {
      buildCloserToTargetTooltip(panel, state, true);
   }

   protected void buildCloserToTargetTooltip(final ComponentPanel panel, final EstimationState state, final boolean quotePrices) {
      try {
         OutcomeRecord or = state.getOutcome();
         TooltipSection section = new TooltipSection(this, "Closer To Target Differential Method");
         addCloserToTargetRows(or, section);
         // An empty row, rendered without "=", separates the estimate's formula from the fair
         // value formula.
         section.addRow("", "");
         addFairVolatilityRows(state, or, section);         
         if(quotePrices)
            addQuotePriceRows((Contract) state.getReferenceQuote(), state.getOptionList(), section);
         populateTooltipPanel(panel, section);
         section.clear();
      } catch(Throwable e) {
         ErrorReporter.report(e, this.getClass(), "QM - build option differential tooltip");
      }
   }

   /*
    * Missing points are shown as "?" labels and NaN volatilities.
    */
   protected void addCloserToTargetRows(final OutcomeRecord or, final TooltipSection section) {
      // Each point's contract, price type and volatility are copied into locals first, so both
      // rows can be built without repeating null checks. The label and the value at each position
      // always come from the same point.
      StringBuilder sb = new StringBuilder();
      sb.append(formatVolLabel(or.getQuote(), or.getPriceType()));

      ContractDetails primaryContract = null;
      ContractDetails secondaryContract = null;
      ContractDetails tertiaryContract = null;

      PriceType primaryPrice = null;
      PriceType secondaryPrice = null;
      PriceType tertiaryPrice = null;
      
      double primaryVol = Double.NaN;
      double secondaryVol = Double.NaN;
      double tertiaryVol = Double.NaN;
      
      VolatilityPoint2 primaryPoint = or.getPrimaryPoint();
      if(primaryPoint != null) {
         primaryPrice = primaryPoint.getPriceType();
         primaryContract = primaryPoint.getQuote();
         primaryVol = primaryPoint.getVolatility();
      }
        
      VolatilityPoint2 secondaryPoint = or.getSecondaryPoint();
      if(secondaryPoint != null) {
         secondaryPrice = secondaryPoint.getPriceType();
         secondaryContract = secondaryPoint.getQuote();
         secondaryVol = secondaryPoint.getVolatility();
      }
      
      VolatilityPoint2 tertiaryPoint = or.getTertiaryPoint();
      if(tertiaryPoint != null) {
         tertiaryPrice = tertiaryPoint.getPriceType();
         tertiaryContract = tertiaryPoint.getQuote();
         tertiaryVol = tertiaryPoint.getVolatility();
      }
      
      StringBuilder tt = new StringBuilder();
      tt.append(formatVolLabel(primaryContract, primaryPrice));
      tt.append(" ");
      // The same first and second signs appear in both rows, so the formula and its values line up
      // term by term.
      tt.append(signCode(or.getFirstSign()));
      tt.append(" ");
      tt.append(formatVolLabel(secondaryContract, secondaryPrice));
      tt.append(" ");
      tt.append(signCode(or.getSecondSign()));
      tt.append(" ");
      tt.append(formatVolLabel(tertiaryContract, tertiaryPrice));
      section.addRow(sb.toString(), tt.toString());
      sb.delete(0, sb.length());

      // The left value is the outcome's own volatility scaled to percent, e.g. 0.2534 is formatted
      // from 25.34.
      sb.append(formatPercentTwo(or.getVolatility()));
      
      tt.delete(0, tt.length());
      tt.append(formatPercentTwo(primaryVol));
      tt.append(" ");
      tt.append(signCode(or.getFirstSign()));
      tt.append(" ");
      tt.append(formatPercentTwo(secondaryVol));
      tt.append(" ");
      tt.append(signCode(or.getSecondSign()));
      tt.append(" ");
      tt.append(formatPercentTwo(tertiaryVol));
      
      section.addRow(sb.toString(), tt.toString());
   }

   protected void buildInterpolationTooltip(final ComponentPanel panel, final EstimationState state) {
      buildInterpolationTooltip(panel, state, true);
   }

   protected void buildInterpolationTooltip(final ComponentPanel panel, final EstimationState state, final boolean quotePrices) {
      try {
         BracketEstimate or = state.getBracketEstimate();
         TooltipSection section = new TooltipSection(this, "Interpolation of Nearby Volatilities");         
         addInterpolationRows(or, section);
         section.addRow("", "");
         addFairVolatilityRows(state, or, section);         
         if(quotePrices)
            addQuotePriceRows((Contract) state.getReferenceQuote(), state.getOptionList(), section);
         populateTooltipPanel(panel, section);
         section.clear();
      } catch(Throwable e) {
         ErrorReporter.report(e, this.getClass(), "QM - build option interpolation tooltip");
      }      
   }

   /**
    * Unlike the closer-to-target rows, both neighbouring labels use the estimate's own price type
    * rather than each point's, so only the contracts differ between them. A missing point shows
    * "?" in place of its contract and a NaN volatility in the value row.
    */
   protected void addInterpolationRows(final BracketEstimate or, final TooltipSection section) {
      StringBuilder sb = new StringBuilder();
      sb.append(formatVolLabel(or.getQuote(), or.getPriceType()));

      ContractDetails primaryContract = null;
      ContractDetails secondaryContract = null;
      
      double primaryVol = Double.NaN;
      double secondaryVol = Double.NaN;
      
      VolatilityPoint2 primaryPoint = or.getFirstPoint();
      if(primaryPoint != null) {
         primaryContract = primaryPoint.getQuote();
         primaryVol = primaryPoint.getVolatility();
      }
        
      VolatilityPoint2 secondaryPoint = or.getSecondPoint();
      if(secondaryPoint != null) {
         secondaryContract = secondaryPoint.getQuote();
         secondaryVol = secondaryPoint.getVolatility();
      }
      
      StringBuilder tt = new StringBuilder();
      tt.append("Interpolation( ");
      tt.append(formatVolLabel(primaryContract, or.getPriceType()));
      tt.append(", ");
      tt.append(formatVolLabel(secondaryContract, or.getPriceType()));
      tt.append(" )");
      
      section.addRow(sb.toString(), tt.toString());
      sb.delete(0, sb.length());

      sb.append(formatPercentTwo(or.getVolatility()));
      
      tt.delete(0, tt.length());
      tt.append("Interpolation( ");
      tt.append(formatPercentTwo(primaryVol));
      tt.append(", ");
      tt.append(formatPercentTwo(secondaryVol));
      tt.append(" )");
      
      section.addRow(sb.toString(), tt.toString());
   }
   
   protected void buildExtrapolationTooltip(final ComponentPanel panel, final EstimationState state) {
      buildExtrapolationTooltip(panel, state, true);
   }
   
   protected void buildExtrapolationTooltip(final ComponentPanel panel, final EstimationState state, final boolean quotePrices) {   
      try {
         PairEstimate or = state.getPairEstimate();
         TooltipSection section  = new TooltipSection(this, "Extrapolation of Nearby Volatilities");
         addExtrapolationRows(or, section);  
         section.addRow("", "");
         addFairVolatilityRows(state, or, section);         
         if(quotePrices)
            addQuotePriceRows((Contract) state.getReferenceQuote(), state.getOptionList(), section);
         populateTooltipPanel(panel, section);  
         section.clear();
      } catch(Throwable e) {
         ErrorReporter.report(e, this.getClass(), "QM - build option extrapolation tooltip");
      }      
   }
   
   /**
    * Start and end quotes and volatilities are read straight from the PairEstimate, which must be
    * non-null. formatVolLabel still turns a null start or end quote into "?".
    */
   protected void addExtrapolationRows(final PairEstimate or, final TooltipSection section) {
      StringBuilder sb = new StringBuilder();
      sb.append(formatVolLabel(or.getQuote(), or.getPriceType()));

      StringBuilder tt = new StringBuilder();
      tt.append("Extrapolation( ");
      tt.append(formatVolLabel(or.getStartQuote(), or.getPriceType()));
      tt.append(", ");
      tt.append(formatVolLabel(or.getEndQuote(), or.getPriceType()));
      tt.append(" )");
      
      section.addRow(sb.toString(), tt.toString());
      sb.delete(0, sb.length());

      sb.append(formatPercentTwo(or.getVolatility()));
      
      tt.delete(0, tt.length());
      tt.append("Extrapolation( ");
      tt.append(formatPercentTwo(or.getStartVolatility()));
      tt.append(", ");
      tt.append(formatPercentTwo(or.getEndVolatility()));
      tt.append(" )");
      
      section.addRow(sb.toString(), tt.toString());
   }

   /**
    * Reads the request's public fields. The formula row uses the instrument and the underlying
    * with their sides. The value row uses their prices, the quantity, the weight through
    * formatPercentFour, and the model. By position, quantity sits under "DTE", weight under "ROI"
    * and model under "Model".
    */
   protected void addComputeVolatilityRows(final PricingRequest or, final TooltipSection section) {
      StringBuilder sb = new StringBuilder();
      sb.append("Volatility");

      StringBuilder tt = new StringBuilder();
      tt.append("Compute( ");
      // The instrument is cast to Contract, while the underlying is used as it is; a non-Contract
      // instrument throws here.
      tt.append(formatUnderlyingField((Contract) or.instrument, or.side));
      tt.append(", ");
      tt.append(formatUnderlyingField(or.underlying, or.fallbackSide));
      tt.append(", ");
      tt.append("DTE");
      tt.append(", ");
      tt.append("ROI");
      tt.append(", ");
      tt.append("Model");      
      tt.append(" )");
      
      section.addRow(sb.toString(), tt.toString());
      sb.delete(0, sb.length());

      sb.append(formatPercentTwo(or.volatility));
      
      tt.delete(0, tt.length());
      tt.append("Compute( ");
      tt.append(formatPrice((Contract) or.instrument, or.price));
      tt.append(", ");
      tt.append(formatPrice(or.underlying, or.fallbackPrice));
      tt.append(", ");
      tt.append(or.quantity);
      tt.append(", ");
      tt.append(formatPercentFour(or.weight));
      tt.append(", ");
      tt.append(or.model);
      tt.append(" )");
      
      section.addRow(sb.toString(), tt.toString());
   }
   
   /**
    * The left label is the reference quote's string form plus the code of the primary price type,
    * while the formula names the quote with the secondary price type. In the value row the
    * positions are the estimate's volatility as a percent, the secondary volatility formatted as a
    * price, getCount under "DTE", getSpread through formatPercentFour under "ROI", and getDateRule
    * under "Model".
    */
   protected void addFairVolatilityRows(final EstimationState state, final EstimateBase estimate, final TooltipSection section) {
      StringBuilder sb = new StringBuilder();
      sb.append(state.getReferenceQuote());
      sb.append(".");
      sb.append(fieldCode(state.getPriceType()));

      StringBuilder tt = new StringBuilder();
      tt.append("Fair( ");
      tt.append("Volatility"); 
      tt.append(", ");
      tt.append(state.getQuote());
      tt.append(".");
      tt.append(fieldCode(state.getSecondaryPriceType()));
      tt.append(", ");
      tt.append("DTE");
      tt.append(", ");
      tt.append("ROI");
      tt.append(", ");
      tt.append("Model");      
      tt.append(" )");

      section.addRow(sb.toString(), tt.toString());
      sb.delete(0, sb.length());
      
      // The computed volatility goes through the reference contract's price format rather than the
      // percent format, so it appears the way a price would.
      sb.append(formatPrice((Contract) state.getReferenceQuote(), state.getComputedVolatility()));

      tt.delete(0, tt.length());
      tt.append("Fair( ");
      tt.append(formatPercentTwo(estimate.getVolatility()));
      tt.append(", ");
      tt.append(formatPrice(state.getQuote(), state.getSecondaryVolatility()));
      tt.append(", ");
      tt.append(state.getCount());
      tt.append(", ");
      tt.append(formatPercentFour(state.getSpread()));
      tt.append(", ");
      tt.append(state.getDateRule());
      tt.append(" )");


      section.addRow(sb.toString(), tt.toString());
   }
   
   /*
    * Title on top, the rows as a right-aligned left column and a "=" right column,
    * and the footer lines at the bottom when there are any.
    */
   protected void populateTooltipPanel(final ComponentPanel panel, final TooltipSection section) {
      
      try {
         
         // Horizontal glue on both sides of the bold title keeps it centered across the header.
         AutoSizeLabel headerLabel  = new AutoSizeLabel(section.getTitle());
         headerLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
         ComponentPanel header = new ComponentPanel();
         header.setOpaque(false);
         header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));
         header.add(Box.createHorizontalGlue());
         header.add(headerLabel);      
         header.add(Box.createHorizontalGlue());
         
         ComponentPanel leftColumnViol = new ComponentPanel();
         leftColumnViol.setOpaque(false);
         // Both columns use a one-column GridLayout with the same row count, so row i of the left
         // column sits level with row i of the right column.
         leftColumnViol.setLayout(new GridLayout(section.getRowCount(), 1));

         ComponentPanel rightColumnViol = new ComponentPanel();
         rightColumnViol.setOpaque(false);
         rightColumnViol.setLayout(new GridLayout(section.getRowCount(), 1));      

         for(int row = 0; row < section.getRowCount(); ++row) {
            String leftText = section.getLeftText(row);
            String rightText = section.getRightText(row);
            // Only rows whose two sides are both empty, such as separator rows, get no "="; a row
            // with just one empty side still gets it. The right label always starts with a space,
            // e.g. "= 25.34", or a single space for a blank row.
            String separator = leftText.length() == 0 && rightText.length() == 0 ? "" : "=";
            
            AutoSizeLabel leftLabel = new AutoSizeLabel(leftText);
            leftLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            leftColumnViol.add(leftLabel);
            
            AutoSizeLabel rightLabel = new AutoSizeLabel(separator + " " + rightText);
            rightColumnViol.add(rightLabel);
         }
         
         panel.setOpaque(false);
         // The BorderLayout gaps of 5 horizontally and 20 vertically separate the header, the two
         // columns and the footer.
         panel.setLayout(new BorderLayout(5, 20));
         panel.add(header, BorderLayout.NORTH);
         panel.add(leftColumnViol, BorderLayout.WEST);
         panel.add(rightColumnViol, BorderLayout.CENTER);
         
         ComponentPanel footer = new ComponentPanel();
         footer.setOpaque(false);
         
         ObjectListView view = section.getFooter();
         // The footer panel is added only when there are footer lines; otherwise nothing occupies
         // SOUTH.
         if(view.size() > 0) {
            footer.setLayout(new GridLayout(view.size(), 1));
            
            for(int ix = 0; ix < view.size(); ++ix) {
               String text = (String) view.get(ix);
               AutoSizeLabel line = new AutoSizeLabel(text);
               footer.add(line);
            }
            
            panel.add(footer, BorderLayout.SOUTH);            
         }
         
      } catch(Throwable e) {
         // Reported rather than thrown; any components already added to the panel stay in place.
         ErrorReporter.report(e, this.getClass(), "QM - build option data tooltip");
      }      
   }

   /**
    * Used by every fallback in the constructor and needs no TooltipSection; the message depends
    * only on the context's side.
    */
   protected void buildNoEstimationPanel(final ComponentPanel panel, final QuoteContext context) {
      panel.setOpaque(false);
      panel.setLayout(new BorderLayout());
      panel.add(new AutoSizeLabel(noEstimationMessage(context)));
   }
   
   protected void buildFairValueTooltip(final ComponentPanel panel, final EstimationState state) {
      buildFairValueTooltip(panel, state, true);
   }
   
   protected void buildFairValueTooltip(final ComponentPanel panel, final EstimationState state, final boolean quotePrices) {
      try {
         ModelEstimate or = state.getModelEstimate();
         TooltipSection section = new TooltipSection(this, "Fair Value");
         // Fair value reuses the settlement layout with the model estimate's quote, side and volatility.
         addSettlementRows(or, section);
         section.addRow("", "");
         addFairVolatilityRows(state, or, section);         
         if(quotePrices)
            addQuotePriceRows((Contract) state.getReferenceQuote(), state.getOptionList(), section);
         populateTooltipPanel(panel, section);
         section.clear();
      } catch(Throwable e) {
         ErrorReporter.report(e, this.getClass(), "QM - build option differential tooltip");
      }      
   }

   /**
    * The right side always names the ST field and repeats the estimate's volatility, so the value
    * row shows the same percent on both sides. Only the left label uses the estimate's own price
    * type.
    */
   protected void addSettlementRows(final EstimateBase or, final TooltipSection section) {
      StringBuilder sb = new StringBuilder();
      sb.append(formatVolLabel(or.getQuote(), or.getPriceType()));

      StringBuilder tt = new StringBuilder();
      tt.append(formatVolLabel(or.getQuote(), PriceType.ST));
      
      section.addRow(sb.toString(), tt.toString());
      sb.delete(0, sb.length());

      sb.append(formatPercentTwo(or.getVolatility()));
      
      tt.delete(0, tt.length());
      tt.append(formatPercentTwo(or.getVolatility()));
      
      section.addRow(sb.toString(), tt.toString());
   }

   protected void buildSettlementTooltip(final ComponentPanel panel, final EstimationState state) {
      buildSettlementTooltip(panel, state, true);
   }
   
   protected void buildSettlementTooltip(final ComponentPanel panel, final EstimationState state, final boolean quotePrices) {
      try {
         // The settlement estimate comes from getSection as an EmptyEstimate and is passed
         // wherever an EstimateBase is expected.
         EmptyEstimate or = state.getSection();
         TooltipSection section = new TooltipSection(this, "Settlement Volatility");
         addSettlementRows(or, section);
         section.addRow("", "");
         addFairVolatilityRows(state, or, section);         
         if(quotePrices)
            addQuotePriceRows((Contract) state.getReferenceQuote(), state.getOptionList(), section);
         populateTooltipPanel(panel, section);
         section.clear();
      } catch(Throwable e) {
         ErrorReporter.report(e, this.getClass(), "QM - build option differential tooltip");
      }            
   }
   
   /*
    * Appends the quoted bid and ask after a blank row.
    */
   protected void addQuotePriceRows(final Contract asset, final Statistics data, final TooltipSection section) {
      
      // The builder is borrowed from a shared pool and recycled after the try block. Because the
      // catch swallows any error, recycling still happens when a row fails.
      StringBuilder sb = StringBuilderPool.borrow();
      
      try {
         // The rows are preceded by a blank row, which populateTooltipPanel renders without "=".
         section.addBlankRow();
         
         String left = "Qt: " + formatUnderlyingField(asset, PriceType.BID);
         // The bid row shows the statistics' minimum value, followed by the total count in
         // parentheses only when the minimum is a number; a NaN minimum is shown alone.
         sb.append(formatPrice(asset, data.getMinValue()));
         if(!Double.isNaN(data.getMinValue())) {
            sb.append(" (");
            sb.append(data.getTotalCount());
            sb.append(")");
         }
         
         section.addRow(left, sb.toString());
         
         left = "Qt: " + formatUnderlyingField(asset, PriceType.ASK);
         // setLength(0) empties the pooled builder before the ask row. That row shows the median
         // and, unless the median is NaN, the timestamp in parentheses.
         sb.setLength(0);
         sb.append(formatPrice(asset, data.getMedian()));
         if(!Double.isNaN(data.getMedian())) {
            sb.append(" (");
            sb.append(data.getTimestamp());
            sb.append(")");
         }
         
         section.addRow(left, sb.toString());
         
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "Estimations - add the quote prices to tooltip");
      }
      
      StringBuilderPool.recycle(sb);
   }
   
   /**
    * A null asset yields an empty string. A null or unlisted field becomes "?" through fieldCode,
    * e.g. "Name.?".
    */
   private String formatUnderlyingField(final Contract asset, final PriceType field) {
      if(asset == null)
         return "";
      return asset.getName() + "." + fieldCode(field);  
   }
   
   /**
    * A null asset yields an empty string. In decimal mode the converter's format character for the
    * asset replaces the contract's own price symbol.
    */
   protected String formatPrice(final Contract asset, final double price) {
      if(asset == null)
         return "";
      
      char symbol = asset.getPriceSymbol();
      if(PriceConverter.isDecimal()) {
         char decChar = PriceConverter.getPriceFormatChar(asset);
         if(symbol != decChar) {
             symbol = decChar;
         }
      }
      
      String text = PriceConverter.formatValue(price, symbol);
      // Negative values are wrapped in parentheses. Double.compare counts -0.0 as below zero and
      // NaN as above it, so -0.0 is parenthesized and NaN is not.
      if(Double.compare(price, 0.0) < 0)
         return "("+text+")";
      else
         return text;
      
   }

   /**
    * Maps each supported price type to its code; null and any other type give "?".
    */
   private String fieldCode(final PriceType field) {
      if(field == PriceType.BID)
         return "BD";
      else if(field == PriceType.ASK)
         return "AK";
      else if(field == PriceType.ST)
         return "ST";
      else if(field == PriceType.PS)
         return "PS";
      else if(field == PriceType.LS)
         return "LS";
      else if(field == PriceType.TRADING_ASK)
         return "TA";
      else if(field == PriceType.TRADING_BID)
         return "TB";
      else
         return "?";
   }
   
   /**
    * Null and any other sign give "?", which then shows in both the formula row and the value row.
    */
   private String signCode(final Sign2 sign) {
      if(sign == Sign2.PLUS)
         return "+";
      else if(sign == Sign2.MINUS)
         return "-";
      else
         return "?";
   }

   /**
    * A null contract and a null price type each become "?", e.g. both null give "Vol(?.?)".
    * Otherwise the contract's toString is used, not its name.
    */
   private String formatVolLabel(final ContractDetails asset, final PriceType priceField) {
      String symbol = asset == null ? "?" : asset.toString();
      return "Vol(" + symbol + "." + fieldCode(priceField) + ")";
   }

   /**
    * Scales a fraction to percent before formatting, e.g. 0.2534 is passed as 25.34; NaN stays
    * NaN.
    */
   private String formatPercentTwo(final double number) {
      return PriceCodec.formatValue('2', (number * 100.0));
   }

   private String formatPercentFour(final double number) {
      return PriceCodec.formatValue('4', (number * 100.0));
   }

   /**
    * Uses its own codes, separate from fieldCode, and gives "?" for ST, PS, LS or null. The asset
    * must be non-null because its name is read directly.
    */
   private String formatTradingLabel(final Contract asset, final PriceType field) {
      String code = "?";
      if(field == PriceType.BID)
         code = "BS";
      else if(field == PriceType.ASK)
         code = "AS";
      else if(field == PriceType.TRADING_BID)
         code = "TBS";
      else if(field == PriceType.TRADING_ASK)
         code = "TAS";
      return asset.getName() + "." + code;
   }
   
   /**
    * Returns the generic message for a null context or for a side other than bid or ask.
    */
   private String noEstimationMessage(final QuoteContext context) {
      String message = "No estimation!";
      
      if(context == null)
         return message;
      
      if(context.getSide() == Side.BID)
         message = "No estimation, this is the Bid.";
      else if(context.getSide() == Side.ASK)
         message = "No estimation, this is the Ask.";
      
      return message;
   }
}
