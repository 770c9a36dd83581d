package CVS.trades.recap2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Contains and tracks price-aggregated same-side outright trade summary
 */
class PriceAveragedTrades2 extends PriceAveragedTrades {

  // mode
  private PriceMode mode;

  // same side / price groups
  private TreeMap<Double, SameSidePriceOutright> groups; // keyed by trade price (NaN when the trade has no price)
  
  // config
  private boolean highlightFirst = false;
  
  /**
   * Constructor
   * 
   * @param mode 
   * @param contractName
   * @param precisionLabel
   * @param side 
   */
  public PriceAveragedTrades2(PriceMode mode, String contractName, char precisionLabel, Side side) {
    super(contractName, precisionLabel, side);
    this.mode = mode;
    
    // chart
    groups = new TreeMap<>();
    
    // config
    if (this.mode == PriceMode.OUTRIGHT)
      highlightFirst = true;
  }

  /**
   * Constructor from single trade (typically an outright)
   * 
   * @param mode PriceMode mode
   * @param trade SingleOutrightTrade trade
   */
  public PriceAveragedTrades2(PriceMode mode, SingleOutrightTrade trade) {
    super(trade);
    this.mode = mode;
    
    // chart
    groups = new TreeMap<>();
    
    // config
    if (this.mode == PriceMode.OUTRIGHT)
      highlightFirst = true;
    
    // groups must already exist here because addTrade files the trade into it, so this call stays
    // after the map is created.
    addTrade(trade);
  }

  /**
   * Copy Constructor (copies mode, name, precision and side; not the trades)
   * 
   * @param pat PriceAveragedTrades2
   */
  public PriceAveragedTrades2(PriceAveragedTrades2 pat) {
    // Only mode, name, precision and side come across; the new instance starts with no price
    // groups, and the chained constructor already sets highlightFirst for OUTRIGHT.
    this(pat.mode, pat.name, pat.precision, pat.side);
    
    // config
    if (mode == PriceMode.OUTRIGHT)
      highlightFirst = true;
  }

  /**
   * Release resources
   */
  @Override
  protected void release() {
    // release may be called more than once; later calls return here without touching the
    // already-nulled fields.
    if (isReleased2())
      return;
    if (groups != null) {
      for (Map.Entry<Double, SameSidePriceOutright> h : groups.entrySet())
        h.getValue().release();
      groups.clear();
      groups = null;
    }
    mode = null;
    name = null;
    side = null;
    sideColor = null;
    // Subclass state is cleared first and the base release runs last.
    super.release();
  }
  
  /**
   * Adds trade and accumulates
   * 
   * @param trade SingleOutrightTrade
   */
  public void addTrade(SingleOutrightTrade trade) {
    if (trade == null)
      return;
    
    try {
      double legPrice = trade.getPrice();
      // Unpriced trades share one NaN key. TreeMap orders Double keys with compareTo, where NaN
      // equals NaN and sorts above every number, so the unpriced group always comes last.
      Double p = Double.NaN;
      if (Double.isNaN(legPrice) == false)  
        p = new Double(legPrice);
      
      SameSidePriceOutright ssp = groups.get(p);
      if (ssp == null) {
        // The group keeps the raw trade price, which is NaN for the unpriced group.
        ssp = new SameSidePriceOutright(name, trade.getPrecision(), side, trade.getPrice());
        groups.put(p, ssp);
      }
      
      // save trade
      ssp.addTrade(trade);
      
      // aggregate client-side accumulations (total)
      aggregate();
    }
    catch (Throwable th) {
      ErrorReporter.report(th, this.getClass(), "TradesRecap exception adding " + trade.describeFill() + " to " + this);
    }
    
  }

  /**
   * Adds all trades of another instance and accumulates
   * 
   * @param o PriceAveragedTrades2
   */
  public void mergeFrom(PriceAveragedTrades2 o) {
    // o must not be null. A released source has null groups, so nothing is copied, but totals are
    // still recomputed.
    if (o.groups != null && o.groups.size() > 0) {
      for (Map.Entry<Double, SameSidePriceOutright> h : o.groups.entrySet()) {
        // A failure in one group is reported, and the remaining groups are still merged.
        try {
          Set<SingleOutrightTrade> trades = h.getValue().getTrades();
          for (SingleOutrightTrade trade : trades) 
            addTrade(trade);
        }
        catch (Throwable th) {
          ErrorReporter.report(th, this.getClass(), "TradesRecap exception adding " + o + " to " + this);
        }
      }
    }
    
    // aggregate client-side accumulations (total)
    aggregate();
  }
  
  /**
   * Get number of price groups
   * 
   * @return int
   */
  public int size() {
    // groups is null after release, so this must only be called before release.
    return this.groups.size();
  }
  
  /**
   * Get price group by index
   * 
   * @param index int index
   * @return SameSidePriceOutright
   */
  SameSidePriceOutright getGroup(int index) {
    // Walks groups in ascending price order; a negative index or one at or past size() returns
    // null.
    try {
      int count = 0; 
      for (Map.Entry<Double, SameSidePriceOutright> h : this.groups.entrySet()) {
        if (count == index && h != null)
          return h.getValue();
        else if (count > index)
          return null;
        ++count;
      }
    }
    catch (Throwable th) {
      ErrorReporter.report(th, this.getClass(), "TradesRecap exception getting trade at index " + index + " for " + this);
    }
    return null;
  }
  
  /**
   * Client-side accumulation of totals: sum will accumulate from 0; price will accumulate from NaN or if 1st trade, from new values
   */
  void aggregate() {
    // Totals are rebuilt from scratch on every call as a quantity-weighted average price. Example:
    // 2 at 100 and 3 at 101 give accum 200 + 303 = 503, sum 5, price 100.6.
    double accumPriceValue = Double.NaN;
    sum = 0.00;
    price = Double.NaN;
    int count = -1;

    try {
      
      // aggregrate totals
      for (Map.Entry<Double, SameSidePriceOutright> h : this.groups.entrySet()) {
        ++count;
        SameSidePriceOutright ssp = h.getValue();
        if (ssp != null) {
          // The first group assigns instead of adding, because adding to the initial NaN would
          // keep it NaN. A NaN-priced group still makes accum NaN, and price then stays NaN.
          if (count == 0)
            accumPriceValue =  ssp.getPrice() * ssp.getQuantity();
          else 
            accumPriceValue += ssp.getPrice() * ssp.getQuantity();
          sum += ssp.getQuantity();
        }
      }
      
      // avg price
      if (sum > 0.00 && Double.isNaN(accumPriceValue) == false) 
        price = accumPriceValue / sum;  
    }
    catch (Throwable th) {
      ErrorReporter.report(th, this.getClass(), "TradesRecap exception at aggregate step for " + this);
    }
    
  }

  
  /**
   * Self Describe
   */
  private String describe() { 
    // Produces "<quantity> <name> @<price>" from the current aggregated sum and price.
    StringBuilder sb = new StringBuilder();
    sb.append(OrderEntryUtilities.representQuantity(sum)).append(" ");
    sb.append(name).append(" @");
    sb.append(formatPrice());
    return sb.toString();
  }

  /**
   * Set highlight 1st flag -- if true will highlight 1st group in list
   */
  void setHighlightFirst(boolean highlightFirst) { this.highlightFirst = highlightFirst; }

  /**
   * Create GUI tree + subtree panel listing included outright trades and accumulating into a parent
   * 
   * @return ComponentPanel GUI representation
   */
  @Override
  public ComponentPanel createPanel() {
    ComponentPanel thisPrice = new ComponentPanel();
    thisPrice.setLayout(new BorderLayout());
    thisPrice.setOpaque(false);
      
    try {
      ComponentPanel totalRow = new ComponentPanel();
      thisPrice.add(totalRow, BorderLayout.CENTER);
      totalRow.setOpaque(false);
      totalRow.setLayout(new BorderLayout());
      
      int count = 0;
      
      // compute max side label width (to enable alignment)
      AutoSizeLabel tmp = new AutoSizeLabel("text");
      // The width is measured with a throwaway label's default font, not with this instance's
      // font.
      FontMetrics fm = tmp.getFontMetrics(tmp.getFont());        
      int mlw = SideStyle.maxSideLabelWidth(fm); 
      
      // add all inner panels; this produces sub forest of trades that comprise the price node total
      ComponentPanel innerTrades = new ComponentPanel();
      innerTrades.setOpaque(false);
      innerTrades.setLayout(new BoxLayout(innerTrades, BoxLayout.Y_AXIS));
      
      for (Map.Entry<Double, SameSidePriceOutright> h : this.groups.entrySet()) {
        SameSidePriceOutright trade = h.getValue();
        ++count;
        // Only the first, lowest-priced group is highlighted. The flag is set and never cleared,
        // so it stays on for later renders.
        if (count == 1 && highlightFirst == true)
          trade.setModified(true);
        innerTrades.add(trade.buildComponent());
      }
      totalRow.add(innerTrades, BorderLayout.WEST);
      
      // Strategy-owned outrights get no total row; the strategy shows its own total.
      if (mode != PriceMode.OUTRIGHT_FROM_STRATEGY) {
        // This is where we lay out the total row
        ComponentPanel totalPanel = new ComponentPanel();
        totalPanel.setOpaque(false);
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.Y_AXIS));
        
        // gap
        ToolsBarSeparator tbSeparator1 = new ToolsBarSeparator();
        tbSeparator1.setBackground(background);
        totalPanel.add(tbSeparator1); 
        
        AutoSizeLabel t = new AutoSizeLabel("Total:");
        t.setForeground(foreground);
        t.setFont(font);
        AutoSizeLabel s = new AutoSizeLabel(OrderTextFormatter.describeSideLabelPast(side));
        s.setForeground(sideColor);
        // The side label always gets the fixed width so totals line up across rows.
        s.setFixedWidth(mlw+10);
        s.setFont(font);
        
        AutoSizeLabel d = new AutoSizeLabel(describe());
        d.setForeground(sideColor);
        d.setFont(font);
        ComponentPanel p = new ComponentPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        // The Total label width and the west spacer apply only when a usable width was measured.
        // The spacer indents the whole node, including the group rows.
        if (mlw > 1) {
          t.setFixedWidth(mlw+10);
          ComponentPanel sp = new ComponentPanel();
          sp.setOpaque(false);
          sp.setWidth2(mlw+10);
          thisPrice.add(sp, BorderLayout.WEST);
        }
        p.add(t);
        p.add(s);
        p.add(d);
        p.add(Box.createHorizontalGlue());
        totalPanel.add(p);
        thisPrice.add(totalPanel, BorderLayout.SOUTH);
      }
    }
    catch (Throwable th) {
      // On failure, whatever was built so far is still returned.
      ErrorReporter.report(th, this.getClass(), "TradesRecap exception creating GUI component for " + this);
    }

    return thisPrice;
  }
  
  /**
   * Recursively append nested legs + subtotals for this outright to existing StringBuilder
   * @param sb StringBuilder assumed not null
   * @param indentLevel number of tabs to indent with; values below 1 suppress indent
   */
  @Override
  public void appendText(StringBuilder sb, int indentLevel) {
    // leg details
    try {
      StringBuilder sb1 = new StringBuilder();
      // An indentLevel of 0 or below gives no tabs.
      if (indentLevel > 0) {
        for (int i = 0; i < indentLevel; ++i) {
          sb1.append("\t");
        }
      }
      String tabs = sb1.toString();          

      sb.append(tabs).append(this.getClass().getSimpleName()).append(" ");
      sb.append(OrderTextFormatter.describeSideLabelPast(side)).append(" ");
      sb.append(describe()).append(" PFI=").append(precision);
      sb.append("\n");
      
      // details
      for (Map.Entry<Double, SameSidePriceOutright> h : this.groups.entrySet()) 
        h.getValue().appendText(sb, indentLevel+1);

      // Same rule as the panel: no summary line for strategy-owned outrights.
      if (mode != PriceMode.OUTRIGHT_FROM_STRATEGY) {
        // summary total
        sb.append(tabs).append(this.getClass().getSimpleName()).append(">>> ------------------------");
        sb.append("Total : ");
        sb.append(OrderTextFormatter.describeSideLabelPast(side)).append(" ");
        sb.append(describe()).append("\n");
      }
    }
    catch (Throwable th) {
      ErrorReporter.report(th, this.getClass(), "PriceAveragedSameContractSideTrades.toDebugString() for " + name + " " + side);
    }
  }

  /**
   * Determine if this instance is same as comparator (same name, side and average price)
   * 
   * @param comp compare to comparator
   * @return boolean true iff is same parent 
   */
  public boolean isSameSide(PriceAveragedTrades2 comp) {
    // Double.compare treats two NaN prices as equal, where == would not. name must be non-null, so
    // this must not be used after release.
    if (comp == null)
      return false;
    else if (name.equals(comp.name) == true && this.side == comp.side && Double.compare(price, comp.price) == 0)
      return true;
    return false;
  }
  
  /**
   * Create CSV formatted chunk representing this outright
   * 
   * @param sb StringBuilder
   * @param lvl int 
   * @param delim char 
   */
  @Override
  protected void appendCsv(StringBuilder sb, int lvl, char delim) {
    try {
      int count = 0;
      
      // add all inner groups; this produces sub forest of trades that comprise the price node total
      for (Map.Entry<Double, SameSidePriceOutright> h : this.groups.entrySet()) {
        SameSidePriceOutright trade = h.getValue();
        ++count;
        // Highlighting here has the same lasting effect on the first group as in createPanel.
        if (count == 1 && highlightFirst == true)
          trade.setModified(true);
        // Each group writes its own CSV chunk, and a newline ends each group's row.
        trade.appendCsv(sb, lvl, delim);
        sb.append("\n");          
      }

      if (mode != PriceMode.OUTRIGHT_FROM_STRATEGY) {
        // Each total field, including the last, is followed by a delimiter.
        sb.append("Total:").append(delim);
        sb.append(OrderTextFormatter.describeSideLabelPast(side)).append(delim);
        sb.append(OrderEntryUtilities.representQuantity(sum)).append(delim);
        sb.append(name).append(delim);
        sb.append("@").append(formatPrice()).append(delim);
        sb.append("\n");
      }  
    }
    catch (Throwable th) {
      ErrorReporter.report(th, this.getClass(), "TradesRecap exception creating CSV for " + this);
    }
  }

  /**
   * Create HTML formatted chunk representing this outright
   * 
   * @param sb StringBuilder
   * @param lvl int
   * @param depth int nesting depth
   */
  @Override
  protected void appendHtml(StringBuilder sb, int lvl, int depth) {
    try {
      int count = 0;
      
      // add all inner groups; this produces sub forest of trades that comprise the price node total
      for (Map.Entry<Double, SameSidePriceOutright> h : this.groups.entrySet()) {
        SameSidePriceOutright trade = h.getValue();
        ++count;
        if (count == 1 && highlightFirst == true)
          trade.setModified(true);
        sb.append("<tr>");
        trade.appendHtml(sb, lvl, depth); 
        
        // pad columns of deeper levels
        if (depth > 1) {
          // Deeper rows get (depth - 1) * 5 empty cells so their columns line up. Example: depth 3
          // adds 10 cells.
          for (int i = 0; i < (depth - 1) * 5; ++i)
            sb.append("<td></td>");
        }
        
        sb.append("</tr>\n"); 
      }

      if (mode != PriceMode.OUTRIGHT_FROM_STRATEGY) {
        sb.append("<tr>");
        sb.append("<td>").append("Total:").append("</td>");
        
        String sideFont = SideStyle.sideFontTag(side);
        sb.append("<td>").append(sideFont).append(OrderTextFormatter.describeSideLabelPast(side)).append("</font>").append("</td>");
        sb.append("<td>").append(sideFont).append(OrderEntryUtilities.representQuantity(sum)).append("</font>").append("</td>");
        sb.append("<td>").append(sideFont).append(name).append("</font>").append("</td>");
        sb.append("<td>").append(sideFont).append("@").append(formatPrice()).append("</font>").append("</td>");
        
        // pad columns of deeper levels
        if (depth > 1) {
          for (int i = 0; i < (depth - 1) * 5; ++i)
            sb.append("<td></td>");
        }
        
        sb.append("</tr>\n"); 
      } 
    }
    catch (Throwable th) {
      ErrorReporter.report(th, this.getClass(), "TradesRecap exception creating HTML for " + this);
    }
  }
 
  /** 
   * Apply font to this and all price groups
   * 
   * @param font
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    groups.values().forEach(v->v.setFont(font));
  }
  
  @Override
  public void setColors(Color foreground, Color background) {
    super.setColors(foreground, background);
    groups.values().forEach(v->v.setColors(foreground, background));
  }
  
  @Override
  public void addTrade(TradeRow trade) {
    // A trade that is not a SingleOutrightTrade throws ClassCastException here, before the try in
    // addTrade can catch it.
    addTrade((SingleOutrightTrade) trade);
  }
  
}
