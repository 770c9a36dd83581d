/*
 * Shows a horizontal bar on a price ladder with quote fields (high, low, change, volume), position
 * fields (position, average price, total and open P/L) and optional side fields for the contract,
 * quantity override, implied value and lots. The constructor builds the caption panels, registers
 * a listener on the order proxy and attaches a repeating refresher to the "PL" timer group.
 * setQuote and updateOrder move listeners onto the current quote model and net position, and
 * updateFields reads both to fill label texts and tooltips. The "Individual Access" preference
 * selects one of two layouts: layoutRows hands per-level component lists to putLevel, and
 * layoutFields builds fixed BoxLayout columns. dispose detaches every listener and cancels the
 * refresher, after which the disposed29 flag makes setQuote, updateOrder, updateFields and a
 * second dispose return at once.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.chainpanel.QccbButton;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.Money;
import CVS.contract.OrderStyle;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.order.entry3.ContractUtil;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryProxy;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Builds on LevelGridPanel, whose putLevel, setSuspended, setCellWidth and relayout methods carry
 * out both layouts chosen here.
 */
public class OrderPositionBar extends LevelGridPanel
{
/* Quote fields:    high, low, change, volume
   Position fields: position, average price, total P/L, open P/L */

  boolean  disposed29;

  /**
   * Also holds the selection state and index exposed by isSelected, select, deselect and
   * getPositionIndex.
   */
  private PositionCaptionPanel positionLabel;
  private CaptionedTextPanel highLabel;
  private CaptionedTextPanel lowLabel;
  private CaptionedTextPanel changeLabel;
  private CaptionedTextPanel volumeLabel;
  private CaptionedTextPanel avgPriceLabel;
  private CaptionedTextPanel totalPlLabel;
  private CaptionedTextPanel openPlLabel;
  /**
   * Shown only when "Show Implied Field" is on and the lots field has no book type set; both
   * layouts swap it for qtyOverrideField otherwise.
   */
  private ImpliedFieldPanel impliedField;
  /**
   * Its isBookTypeSet result decides whether it takes the implied field's place, and setQuote
   * relays out when that result changes.
   */
  private LotsFieldPanel qtyOverrideField;
  private ContractPane contractField;
  /**
   * Taken from the preferences in the constructor rather than built here; dispose does not dispose
   * it.
   */
  private OverrideQtyPane quantityField;

  private Border labelBorder;
  /**
   * Current net position, replaced by updateOrder and nulled by dispose; updateFields copies it
   * into a local so the whole pass works on one value.
   */
  NetPosition order;
  private  QuoteModel quote;
  private  OrderEntryProxy orderSource;
  private  MarketDepthPreferences settings;
  /**
   * Stays null until a layoutFields pass shows at least one side field, which is why updateFont
   * checks it before resizing.
   */
  private ComponentPanel fieldPanel;
  /**
   * Repeating task attached in the constructor; dispose cancels it, and setQuote calls markPlaced
   * on it.
   */
  DirtyFlagTask refresher;
  private ConnectionListener orderListener;
  private OrderPositionListener orderSourceListener;
  private OrderPositionQuoteListener quoteListener;
  /**
   * ToggleListener items told about selection changes by setModulesSelected; released in dispose.
   */
  private  ObjectList  depthModules;

  /**
   * Order matters here: every label and field must exist before setSettings at the end, because it
   * lays them out and may call updateFont, which touches each of them.
   */
  public OrderPositionBar(OrderEntryProxy orderSource,ContractField ordertextfield,DataTypeSelector mktData,PriceListController plController,ViewSettings setsettings)
  {
    super(180,5);
    setMaxColumns(130);
    labelBorder = BorderFactory.createLoweredBevelBorder();
    disposed29 =false;
    // Wraps the given contract text field and data-type selector; this bar disposes it.
    contractField= new ContractPane(ordertextfield, mktData);
    quoteListener= new OrderPositionQuoteListener(this);
    this.orderSource = orderSource;
    orderSourceListener = new OrderPositionListener(this);
    settings=setsettings.getPreferences();
    // All captions get this font except the change label, which gets getBoldFont.
    Font scaleFont= currentFont();
    quantityField = settings.getQuantityOverride();
    quantityField.setWidth2(120);
    // Captions come from localized messages framed by a leading space and ": ", so a "Pos" message
    // of "Pos" gives " Pos: ".
    positionLabel = new PositionCaptionPanel(this," "+Messages.getMessage("OrderEntry", "Pos")+": ");
    positionLabel.setFont(scaleFont);

    avgPriceLabel = new CaptionedTextPanel(" "+Messages.getMessage("OrderEntry", "Avg")+": ", true);
    avgPriceLabel.setFont(scaleFont);

    totalPlLabel = new CaptionedTextPanel(" "+Messages.getMessage("OrderEntry", "Tot PL")+": ");
    totalPlLabel.setFont(scaleFont);

    openPlLabel = new CaptionedTextPanel(" "+Messages.getMessage("OrderEntry", "Op PL")+": ");
    openPlLabel.setFont(scaleFont);

    highLabel    = new CaptionedTextPanel(" "+Messages.getMessage("OrderEntry", "Hi")    +": ",   true );
    highLabel.setFont(scaleFont);

    lowLabel     = new CaptionedTextPanel(" "+Messages.getMessage("OrderEntry", "Lo")    +": ",   true );
    lowLabel.setFont(scaleFont);

    changeLabel = new CaptionedTextPanel(" "+Messages.getMessage("OrderEntry", "Chg")+": ", true);
    // Bold only when the product type is 18; otherwise getBoldFont returns the current font
    // unchanged.
    Font boldF= getBoldFont();
    changeLabel.setFont(boldF);

    volumeLabel = new CaptionedTextPanel(" "+Messages.getMessage("OrderEntry", "Vol")+": ");
    volumeLabel.setFont(scaleFont);

    impliedField = new ImpliedFieldPanel(plController);
    impliedField.setFont(scaleFont);

    qtyOverrideField = new LotsFieldPanel(plController);
    qtyOverrideField.setFont(scaleFont);

    orderListener = new ConnectionListener(this);

    // Removed again in dispose; this is the only listener registered by the constructor, since the
    // quote and order listeners are attached later by setQuote and updateOrder.
    orderSource.addListener(orderSourceListener);

    // Order and field updates are marked by the listeners and applied by the refresher on the
    // ladder's timer group.
    refresher = new DirtyFlagTask(this);
    // Runs every 100 ms after a 100 ms first delay; cancelSafely in dispose is the only place it
    // is stopped.
    TimerRegistry.getInstance().getGroup("PL").attachRepeating(refresher, 100L, 100L);

    this.depthModules = new ObjectList(1);

    // Runs last so the initial font and layout are applied to fully built fields.
    setSettings(setsettings);
  }

  /**
   * Tears down once: the refresher is cancelled first so no further tick runs against released
   * fields, then the quote, order and proxy listeners are removed and the owned panels disposed.
   * The quote field keeps its reference; only order is nulled.
   */
  @Override
  public void dispose()
  {
    if (disposed29) return;
    disposed29=true;
    this.refresher.cancelSafely();
    this.depthModules.release();
    if (this.quote != null)
    {
      this.quote.removeListener(this.quoteListener);
    }
    if (this.order != null)
    {
      this.order.removeListener(this.orderListener);
    }
    this.orderSource.removeListener(this.orderSourceListener);
    this.contractField.dispose();
    this.order = null;

    this.positionLabel.dispose();
    this.impliedField.dispose();
    this.qtyOverrideField.dispose();
  }

  /**
   * Moves quoteListener from the old model to the new one; a null model leaves no quote listener,
   * and updateFields then clears the four quote labels. The lots field is then refreshed for the
   * contract.
   */
  public void setQuote(Contract contract,QuoteModel model)
  {
    if (disposed29) return;

    if (this.quote!=null)
    {
      this.quote.removeListener(this.quoteListener);
    }

    this.quote = model;

    if (this.quote!=null)
    {
      this.quote.addListener(this.quoteListener);
    }
    // The book-type flag is sampled before and after setLots because it decides whether the lots
    // field replaces the implied field in the layout.
    boolean beforeFlag = this.qtyOverrideField.isBookTypeSet();
    this.qtyOverrideField.setLots(contract);
    boolean afterFlag = this.qtyOverrideField.isBookTypeSet();

    // Flags the refresher so the next tick reflects the new quote.
    this.refresher.markPlaced();

    // A relayout is posted only when the flag flipped, e.g. false before and true after; an
    // unchanged flag keeps the current layout.
    if (afterFlag!=beforeFlag)
    {
      SwingUtils.invokeNowOrLater(new RefreshTask(this));
    }
  }

  /**
   * Rebuilds the layout from the stored preferences the same way setSettings does, then sets the
   * cell width and relays out; any throwable is reported, not rethrown, and nothing happens
   * without preferences.
   */
  final void updateFieldVisibility()
  {
    if (this.settings==null) return;
    try
    {

      // Per-level layout runs with suspension off, the fixed column layout with it on.
      if (this.settings.getBoolean("Individual Access"))
      {
        setSuspended(false);
        layoutRows(this.settings);
      }
      else
      {
        setSuspended(true);
        layoutFields(this.settings);
      }
      updateWidth(this.settings.getBoolean("Show Implied Field"));
      relayout();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t,this.getClass(),"PL - update showing fields");
    }
  }

  /**
   * Pulls the current net position from the proxy and moves orderListener onto it; a null result
   * leaves no order listener and makes updateFields clear the position labels.
   */
  final void updateOrder()
  {
    if (disposed29) return;

    if(order!=null)
    {
      order.removeListener(orderListener);
    }
    order = orderSource.getOrderOperations();
    if(order!=null)
    {
      order.addListener(orderListener);
    }
  }


  /**
   * Fills two halves independently: the quote labels from quote and the position labels from the
   * order snapshot, each half clearing its labels when its source is null. A throwable anywhere is
   * reported and stops the pass, so later labels keep their previous text.
   */
  final void updateFields()
  {
    if (disposed29) return;

    // update the details fields

    try
    {
      QuoteModel modelpl = quote;

      if(modelpl!=null)
      {
        String modelpl_str;

        int logicprofit=0;

        // Only the high label is given the underlying via setLots; low, change and volume get just
        // the format char.
        highLabel.setLots(modelpl.getUnderlying());
        highLabel.setFillChar(modelpl.getFormatChar());
        // The formatted price is kept in modelpl_str so the tooltip repeats the exact label text.
        highLabel.setText(modelpl_str = PriceConverter.formatQuotePrice("hg", modelpl));
        StringBuffer highTip = new StringBuffer();
        highTip.append(Messages.getMessage("Properties", "High"));
        highTip.append(": ");
        highTip.append(modelpl_str);
        highTip.append(" ");
        highLabel.setToolTipText(highTip.toString());

        lowLabel.setFillChar(modelpl.getFormatChar());
        lowLabel.setText(modelpl_str = PriceConverter.formatQuotePrice("lw",modelpl));
        StringBuffer lowTip = new StringBuffer();
        lowTip.append(Messages.getMessage("Properties", "Low"));
        lowTip.append(": ");
        lowTip.append(modelpl_str);
        lowTip.append(" ");
        lowLabel.setToolTipText(lowTip.toString());

        // Change values with no leading sign are shown as gains: "1.25" becomes "+1.25" with
        // logicprofit 1, "+0.50" stays with logicprofit 1, "-0.75" stays with logicprofit 0. A
        // null or empty string is set as is with logicprofit 0.
        modelpl_str = PriceConverter.formatQuotePrice("nc", modelpl);
        if(modelpl_str!=null && modelpl_str.length() >=1)
        {
          // unsigned change values are shown as gains
          if(modelpl_str.charAt(0) != '+' && modelpl_str.charAt(0) != '-')
          {
            modelpl_str = "+" + modelpl_str;
            logicprofit = 1;
          }
          else if(modelpl_str.charAt(0) == '+')
          {
            logicprofit = 1;
          }
        }
        changeLabel.setFillChar(modelpl.getFormatChar());
        changeLabel.setText(modelpl_str);
        // Only under product type 18 is the change coloured, green for gains and red otherwise, so
        // a null or empty change shows red; other product types keep the existing foreground.
        if(ProductConfig.getProductType()==18)
        {
          if(logicprofit==1)
            changeLabel.setForeground(new Color(0,153,0));
          else
            changeLabel.setForeground(new Color(204,0,0));
        }
        StringBuffer changeTip = new StringBuffer();
        changeTip.append(Messages.getMessage("Properties", "Net Change"));
        changeTip.append(": ");
        changeTip.append(modelpl_str);
        changeTip.append(" ");
        changeLabel.setToolTipText(changeTip.toString());

        // Volume is read from the "vl" field as a rounded long and shown without formatting, e.g.
        // 12345 as "12345".
        long volume = modelpl.getRoundedLong("vl");
        volumeLabel.setText(String.valueOf(volume));
        StringBuffer volumeTip = new StringBuffer();
        volumeTip.append(Messages.getMessage("OrderEntry", "Vol"));
        volumeTip.append(": ");
        volumeTip.append(volume);
        volumeTip.append(" ");
        volumeLabel.setToolTipText(volumeTip.toString());
      }
      else
      {
        highLabel.clear();
        lowLabel.clear();
        changeLabel.clear();
        volumeLabel.clear();
      }

      NetPosition currentOrder = order;
      if(currentOrder==null)
      {
        positionLabel.clear();
        avgPriceLabel.clear();
        totalPlLabel.clear();
        openPlLabel.clear();
      }
      else
      {
        Contract contract = currentOrder.getInstrument();
        // Formatted quantity goes into both the position text and its tooltip.
        String sizedFormat = OrderEntryUtilities.formatQty(contract, currentOrder.getOrderQuantity());

        String signDisplay = null;
        // A sign appears only for a non-zero quantity: BUY gives "+", any other side gives "-"; a
        // flat position shows just the formatted quantity.
        if(currentOrder.getOrderQuantity() != 0)
          if(currentOrder.getSide()== Side.BUY)
            signDisplay = "+";
          else
            signDisplay = "-";

        // The average-price text is PriceConverter.formatPrice applied to the position's
        // getQuantity value.
        String modelpl_str= PriceConverter.formatPrice(contract, currentOrder.getQuantity());

        // Both P/L texts stay "N/A" when the position is closed, has no profit engine or has no
        // contract.
        String altProfitText = "N/A";
        String zeroQuant = "N/A";

        if(!currentOrder.isClosed())
        {
          ContractProfitEngine cPawn = currentOrder.getPosition();
          if(cPawn != null)
          {
            // NaN profits become 0 before formatting. Open P/L is the offset profit and total P/L
            // is total plus offset, each converted by profitLossValue and formatted in the
            // contract currency; offset 40 with total NaN gives 40 for both.
            double pawnP = cPawn.getOffsetProfit();
            if(Double.isNaN(pawnP))
              pawnP = (double)0;
            double aPretzale = cPawn.getTotalProfit();
            if(Double.isNaN(aPretzale))
              aPretzale = (double)0;
            if(contract != null)
            {
              Money havetts = contract.getCurrency();
              altProfitText = havetts.format(ContractUtil.profitLossValue(contract, pawnP));
              zeroQuant = havetts.format(ContractUtil.profitLossValue(contract, aPretzale + pawnP));
            }
          }
        }

        // Label texts end with a space and tooltips start and end with one, matching the caption
        // spacing.
        StringBuffer positionText = new StringBuffer();
        if(signDisplay != null)
        {
          positionText.append(signDisplay);
          positionText.append(" ");
        }
        positionText.append(sizedFormat);
        positionText.append(" ");
        positionLabel.setText(positionText.toString());
        StringBuffer positionTip = new StringBuffer();
        positionTip.append(" ");
        positionTip.append(Messages.getMessage("OrderEntry", "Position"));
        positionTip.append(": ");
        if(signDisplay != null)
        {
          positionTip.append(signDisplay);
          positionTip.append(" ");
        }

        positionTip.append(sizedFormat);
        positionTip.append(" ");
        positionLabel.setToolTipText(positionTip.toString());

        StringBuffer avgText = new StringBuffer();
        avgText.append(modelpl_str);
        avgText.append(" ");
        // The average-price label takes its fill char from the position's type code, whereas the
        // quote labels use the quote model's.
        avgPriceLabel.setFillChar(currentOrder.getTypeCode());
        avgPriceLabel.setText(avgText.toString());
        StringBuffer avgTip = new StringBuffer();
        avgTip.append(" ");
        avgTip.append(Messages.getMessage("OrderEntry", "Avg. Price"));
        avgTip.append(": ");
        avgTip.append(modelpl_str);
        avgTip.append(" ");
        avgPriceLabel.setToolTipText(avgTip.toString());

        StringBuffer totalText = new StringBuffer();
        totalText.append(zeroQuant);
        totalText.append(" ");
        totalPlLabel.setText(totalText.toString());
        StringBuffer totalTip = new StringBuffer();
        totalTip.append(" ");
        totalTip.append(Messages.getMessage("Properties", "Total P/L"));
        totalTip.append(": ");
        totalTip.append(zeroQuant);
        totalTip.append(" ");
        totalPlLabel.setToolTipText(totalTip.toString());

        StringBuffer openText = new StringBuffer();
        openText.append(altProfitText);
        openText.append(" ");
        openPlLabel.setText(openText.toString());
        StringBuffer openTip = new StringBuffer();
        openTip.append(" ");
        openTip.append(Messages.getMessage("Properties", "Open P/L"));
        openTip.append(": ");
        openTip.append(altProfitText);
        openTip.append(" ");
        openPlLabel.setToolTipText(openTip.toString());
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t,this.getClass(),"Update fields");
    }
  }
  public NetPosition getOrder()
  {
    return order;
  }

  /**
   * Adds the specified mouse listener to receive mouse events from
   * this component.
   *
   * @param listener the mouse listener
   */
  @Override
  public synchronized void addMouseListener(MouseListener listener)
  {
    // Fans the listener out to the eight caption panels so a click on any of them reaches it; the
    // contract, quantity, implied and lots fields are not included.
    super.addMouseListener(listener);
    positionLabel.addMouseListener(listener);
    avgPriceLabel.addMouseListener(listener);
    totalPlLabel.addMouseListener(listener);
    openPlLabel.addMouseListener(listener);
    highLabel.addMouseListener(listener);
    lowLabel.addMouseListener(listener);
    changeLabel.addMouseListener(listener);
    volumeLabel.addMouseListener(listener);
  }

  /**
   * Removes the specified mouse listener so that it no longer
   * receives mouse events from this component.
   *
   * @param listener the mouse listener
   */
  @Override
  public synchronized void removeMouseListener(MouseListener listener)
  {
    // Mirrors addMouseListener over the same eight panels, so every panel that received the
    // listener loses it.
    super.removeMouseListener(listener);
    positionLabel.removeMouseListener(listener);
    avgPriceLabel.removeMouseListener(listener);
    totalPlLabel.removeMouseListener(listener);
    openPlLabel.removeMouseListener(listener);
    highLabel.removeMouseListener(listener);
    lowLabel.removeMouseListener(listener);
    changeLabel.removeMouseListener(listener);
    volumeLabel.removeMouseListener(listener);
  }

  /**
   * Builds the fixed layout: removes all children, then adds an optional vertical side column
   * followed by etched quote and position columns. Flags default to true when preferences are
   * null. Without an active account the position fields are left out of the panel.
   */
  private void layoutFields(MarketDepthPreferences preferences)
  {
    removeAll();

    boolean standardfont = true;
    boolean showHigh = preferences==null ? true : preferences.getBoolean("Show Hi Field");
    boolean showLow = preferences==null ? true : preferences.getBoolean("Show Lo Field");
    boolean showChange = preferences==null ? true : preferences.getBoolean("Show Chg Field");
    boolean showVolume = preferences==null ? true : preferences.getBoolean("Show Vol Field");
    boolean showAvg = preferences==null ? true : preferences.getBoolean("Show Avg Field");
    boolean showPos = preferences==null ? true : preferences.getBoolean("Show Pos Field");
    boolean showOpenPl = preferences==null ? true : preferences.getBoolean("Show OPL Field");
    boolean showTotalPl = preferences==null ? true : preferences.getBoolean("Show TPL Field");
    boolean displayContract = true;
    boolean displayOverride = true;
    boolean displayImplied = true;
    int countFields = 0;

    if(preferences!=null)
    {
      displayContract = preferences.getBoolean("Show Contract");
      displayOverride = preferences.getBoolean("Override Default Quantity");
      displayImplied = preferences.getBoolean("Show Implied Field");
    }
    // A set book type adds the lots field and removes the implied field, so both never appear
    // together.
    boolean displayExtra = qtyOverrideField.isBookTypeSet();
    if (displayExtra)
    {
      displayImplied=false;
    }

    if (!FeatureGate.hasActiveAccount())
    {
      standardfont = false;
    }

    setLayout(new BoxLayout(this ,BoxLayout.X_AXIS));

    // The side column is created only when a side field is shown; its width comes from
    // preferredWidth and its height from preferredHeight, which counts implied-or-lots as one row.
    if(displayContract || displayOverride || displayImplied || displayExtra)
    {
      fieldPanel= new ComponentPanel();
      fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.Y_AXIS));
      if(displayContract)
      {
        fieldPanel.add(this.contractField);
        fieldPanel.add(Box.createVerticalStrut(5));
      }

      if(displayOverride)
      {
        fieldPanel.add(this.quantityField);
        fieldPanel.add(Box.createVerticalStrut(5));
      }

      if(displayImplied)
      {
        this.impliedField.setBorder(null);
        fieldPanel.add(this.impliedField);
        fieldPanel.add(Box.createVerticalStrut(5));
      }

      if(displayExtra)
      {
        this.qtyOverrideField.setBorder(null);
        fieldPanel.add(this.qtyOverrideField);
        fieldPanel.add(Box.createVerticalStrut(5));
      }
      add(fieldPanel);
      add(Box.createHorizontalStrut(5));
      int width=preferredWidth(displayImplied || displayExtra);
      contractField.setWidth2(width);
      quantityField.setWidth2(width);
      this.impliedField.setWidth2(width);
      this.qtyOverrideField.setWidth2(width);
      fieldPanel.setWidth2(width);
      int height=preferredHeight(displayContract, displayOverride, displayImplied ||displayExtra);
      fieldPanel.setHeight2(height);
    }

    ObjectList quoteFields=new ObjectList();
    ObjectList positionFields= new ObjectList();

    if(showHigh)quoteFields.add(highLabel);
    if(showLow)quoteFields.add(lowLabel);
    if(showChange)quoteFields.add(changeLabel);
    if(showVolume)quoteFields.add(volumeLabel);

    if(showPos)positionFields.add(positionLabel);
    if(showAvg)positionFields.add(avgPriceLabel);
    if(showOpenPl)positionFields.add(openPlLabel);
    if(showTotalPl)positionFields.add(totalPlLabel);

    // Row height is font height plus 10, e.g. a 16 px font height gives 26.
    FontMetrics fontmetric = FallbackFont.getMetrics(currentFont());
    int cellHeight = fontmetric.getHeight() + 10;

    int fieldCount = quoteFields.size() + positionFields.size();
    int sizeLKFlag = Math.max(positionFields.size(), quoteFields.size());

    // With fewer than two quote and position fields the fixed layout is abandoned for the
    // per-level layout, after the side column has already been added.
    if(fieldCount < 2)
    {
      setSuspended(false);
      layoutRows(preferences);
      return;
    }

    // Two or three fields share one column whose height counts only rows actually added: three
    // rows at 26 give 82 for the panel and 83 for the bar. Position rows are not added without an
    // active account.
    if(fieldCount < 4)
    {
      int rowCount = 0;
      ComponentPanel singlePanel = new ComponentPanel();
      singlePanel.setBorder(BorderFactory.createEtchedBorder());
      singlePanel.setLayout(new BoxLayout(singlePanel ,BoxLayout.Y_AXIS));

      if(quoteFields.size() > 0)
      {
        highLabel.setBorder(null);
        lowLabel.setBorder(null);
        changeLabel.setBorder(null);
        volumeLabel.setBorder(null);
        for(Component component : (Iterable<Component>) quoteFields)
        {
          singlePanel.add(component);
          rowCount++;
        }

      }
      if(positionFields.size() > 0 && standardfont)
      {
        positionLabel.setBorder(null);
        avgPriceLabel.setBorder(null);
        openPlLabel.setBorder(null);
        totalPlLabel.setBorder(null);
        for(Component component : (Iterable<Component>) positionFields)
        {
          singlePanel.add(component);
          rowCount++;
        }
      }
      add(singlePanel);
      singlePanel.setHeight2(rowCount * cellHeight + 4);
      setHeight2(rowCount * cellHeight + 5);
    }
    else
    {
      // Four or more fields use two side-by-side columns, both sized to the longer list: four
      // quote and two position fields give 4 * 26 + 5 = 109 for the bar.
      ComponentPanel quotePanel = new ComponentPanel();
      quotePanel.setBorder(BorderFactory.createEtchedBorder());
      quotePanel.setLayout(new BoxLayout(quotePanel ,BoxLayout.Y_AXIS));

      highLabel.setBorder(null);
      lowLabel.setBorder(null);
      changeLabel.setBorder(null);
      volumeLabel.setBorder(null);
      for(Component component : (Iterable<Component>) quoteFields)
      {
        quotePanel.add(component);
      }

      add(quotePanel);

      ComponentPanel positionPanel= new ComponentPanel();
      positionPanel.setLayout(new BoxLayout(positionPanel ,BoxLayout.Y_AXIS));
      positionPanel.setBorder(BorderFactory.createEtchedBorder());
      positionLabel.setBorder(null);
      avgPriceLabel.setBorder(null);
      openPlLabel.setBorder(null);
      totalPlLabel.setBorder(null);

      for(Component component : (Iterable<Component>) positionFields)
      {
        positionPanel.add(component);
      }

      // The position column is built in every case but added only with an active account and at
      // least one position field.
      if(standardfont && positionFields.size()!=0)
      {
        add(Box.createHorizontalStrut(5));
        add(positionPanel);
      }
      setHeight2(sizeLKFlag * cellHeight + 5);
      positionPanel.setHeight2(sizeLKFlag * cellHeight + 4);
      quotePanel.setHeight2(sizeLKFlag * cellHeight + 4);
    } //end else
  }

  /**
   * Builds the per-level layout: borders are reset, visibility flags read, and a component list is
   * handed to putLevel for each level. Levels 9, 5, 6, 7, -1 and 3 order position and average
   * before the quote fields; levels 4 and 2 put the quote fields first. Side fields always lead.
   */
  private void layoutRows(MarketDepthPreferences preferences)
  {
    clearLabels();
    boolean showHigh = true;
    boolean showLow = true;
    boolean showChange= true;
    boolean showVolume = true;
    boolean showAvg = true;
    boolean showPos = true;
    boolean showOpenPl = true;
    boolean showTotalPl = true;

    if(preferences!=null)
    {
      showHigh = preferences.getBoolean("Show Hi Field");
      showLow = preferences.getBoolean("Show Lo Field");
      showChange = preferences.getBoolean("Show Chg Field");
      showVolume = preferences.getBoolean("Show Vol Field");
      showAvg = preferences.getBoolean("Show Avg Field");
      showPos= preferences.getBoolean("Show Pos Field");
      showOpenPl = preferences.getBoolean("Show OPL Field");
      showTotalPl = preferences.getBoolean("Show TPL Field");
    }

    setAutoResize(true);

    // Without an active account the four position fields are hidden in this layout, regardless of
    // preferences.
    if (!FeatureGate.hasActiveAccount())
    {
      showAvg = false;
      showTotalPl = false;
      showOpenPl = false;
      showPos = false;
    }

    boolean showContract = true;
    boolean showOverride = true;
    boolean showImplied = true;
    if(preferences!=null)
    {
      showContract = preferences.getBoolean("Show Contract");
      showOverride = preferences.getBoolean("Override Default Quantity");
      showImplied = preferences.getBoolean("Show Implied Field");
    }
    boolean showBookType = this.qtyOverrideField.isBookTypeSet();
    if(showBookType)
    {
      showImplied = false;
    }
    // The fixed layout clears the implied border; this restores a gray line border before the
    // field appears in the level lists.
    if(impliedField.getBorder() == null)
    {
      impliedField.setBorder(BorderFactory.createLineBorder(ThemeColors.BORDER_GRAY));
    }
    ObjectList objectlist = new ObjectList();
    if(showContract)
      objectlist.add(contractField);
    if(showOverride)
      objectlist.add(quantityField);
    if(showImplied)
      objectlist.add(impliedField);
    if(showBookType)
      objectlist.add(qtyOverrideField);
    if(showPos)
    {
      applyDefaultBorder(positionLabel);
      objectlist.add(positionLabel);
    }
    if(showAvg)
    {
      applyDefaultBorder(avgPriceLabel);
      objectlist.add(avgPriceLabel);
    }
    if(showHigh)
    {
      applyDefaultBorder(highLabel);
      objectlist.add(highLabel);
    }
    if(showLow)
    {
      applyDefaultBorder(lowLabel);
      objectlist.add(lowLabel);
    }
    if(showChange)
    {
      applyDefaultBorder(changeLabel);
      objectlist.add(changeLabel);
    }
    if(showVolume)
    {
      applyDefaultBorder(volumeLabel);
      objectlist.add(volumeLabel);
    }
    if(showOpenPl)
    {
      applyDefaultBorder(openPlLabel);
      objectlist.add(openPlLabel);
    }
    if(showTotalPl)
    {
      applyDefaultBorder(totalPlLabel);
      objectlist.add(totalPlLabel);
    }
    // Five levels receive views of the same list; a new list is then built for each differing
    // order rather than clearing this one.
    putLevel(9, objectlist.getView());
    putLevel(5, objectlist.getView());
    putLevel(6, objectlist.getView());
    putLevel(7, objectlist.getView());
    putLevel(-1, objectlist.getView());
    objectlist = new ObjectList();

    if(showContract )
      objectlist.add(contractField);
    if(showOverride)
      objectlist.add(quantityField);
    if(showImplied )
      objectlist.add(impliedField);
    if(showBookType)
      objectlist.add(qtyOverrideField);
    if(showHigh)
    {
      applyDefaultBorder(highLabel);
      objectlist.add(highLabel);
    }
    if(showLow)
    {
      applyDefaultBorder(lowLabel);
      objectlist.add(lowLabel);
    }
    if(showChange)
    {
      applyDefaultBorder(changeLabel);
      objectlist.add(changeLabel);
    }
    if(showVolume)
    {
      applyDefaultBorder(volumeLabel);
      objectlist.add(volumeLabel);
    }
    if(showPos)
    {
      applyDefaultBorder(positionLabel);
      objectlist.add(positionLabel);
    }
    if(showAvg)
    {
      applyDefaultBorder(avgPriceLabel);
      objectlist.add(avgPriceLabel);
    }
    if(showOpenPl)
    {
      applyDefaultBorder(openPlLabel);
      objectlist.add(openPlLabel);
    }
    if(showTotalPl)
    {
      applyDefaultBorder(totalPlLabel);
      objectlist.add(totalPlLabel);
    }
    putLevel(4, objectlist.getView());

    objectlist = new ObjectList();
    if(showContract)
      objectlist.add(contractField);
    if(showOverride)
      objectlist.add(quantityField);
    if(showImplied)
      objectlist.add(impliedField);
    if(showBookType)
      objectlist.add(qtyOverrideField);
    if(showPos )
    {
      applyDefaultBorder(positionLabel);
      objectlist.add(positionLabel);
    }
    if(showAvg)
    {
      applyDefaultBorder(avgPriceLabel);
      objectlist.add(avgPriceLabel);
    }
    if(showHigh)
    {
      applyDefaultBorder(highLabel);
      objectlist.add(highLabel);
    }
    if(showLow)
    {
      applyDefaultBorder(lowLabel);
      objectlist.add(lowLabel);
    }
    if(showChange)
    {
      applyDefaultBorder(changeLabel);
      objectlist.add(changeLabel);
    }
    if(showVolume)
    {
      applyDefaultBorder(volumeLabel);
      objectlist.add(volumeLabel);
    }
    if(showOpenPl)
    {
      applyDefaultBorder(openPlLabel);
      objectlist.add(openPlLabel);
    }
    if(showTotalPl)
    {
      applyDefaultBorder(totalPlLabel);
      objectlist.add(totalPlLabel);
    }
    putLevel(3, objectlist.getView());

    objectlist = new ObjectList();
    if(showContract )
      objectlist.add(contractField);
    if(showOverride)
      objectlist.add(quantityField);
    if(showImplied)
      objectlist.add(impliedField);
    if(showBookType)
      objectlist.add(qtyOverrideField);
    if(showHigh)
    {
      applyDefaultBorder(highLabel);
      objectlist.add(highLabel);
    }
    if(showLow)
    {
      applyDefaultBorder(lowLabel);
      objectlist.add(lowLabel);
    }
    if(showChange)
    {
      applyDefaultBorder(changeLabel);
      objectlist.add(changeLabel);
    }
    if(showVolume)
    {
      applyDefaultBorder(volumeLabel);
      objectlist.add(volumeLabel);
    }
    if(showPos)
    {
      applyDefaultBorder(positionLabel);
      objectlist.add(positionLabel);
    }
    if(showAvg)
    {
      applyDefaultBorder(avgPriceLabel);
      objectlist.add(avgPriceLabel);
    }
    if(showOpenPl)
    {
      applyDefaultBorder(openPlLabel);
      objectlist.add(openPlLabel);
    }
    if(showTotalPl )
    {
      applyDefaultBorder(totalPlLabel);
      objectlist.add(totalPlLabel);
    }
    putLevel(2, objectlist.getView());
  }

  /**
   * Resets each label's border so applyDefaultBorder, which only sets a border where none is
   * present, starts from a known state on each per-level pass.
   */
  private void clearLabels()
  {
    if(highLabel!=null)
      highLabel.resetBorder();
    if(lowLabel!=null)
      lowLabel.resetBorder();
    if(changeLabel!=null)
      changeLabel.resetBorder();
    if(volumeLabel!=null)
      volumeLabel.resetBorder();
    if(positionLabel!=null)
      positionLabel.resetBorder();
    if(avgPriceLabel!=null)
      avgPriceLabel.resetBorder();
    if(openPlLabel!=null)
      openPlLabel.resetBorder();
    if(totalPlLabel !=null)
      totalPlLabel .resetBorder();
  }

  /**
   * Returns quietly on null settings or preferences. The font is replaced only when FontUtils
   * reports it differs, because updateFont resizes every field and may rebuild the fixed layout.
   */
  public void setSettings(ViewSettings viewSettings)
  {
    if(viewSettings==null) return;
    MarketDepthPreferences preferences= viewSettings.getPreferences();
    if(preferences==null ) return;

    FontSettings fieldSets = preferences.getFieldsHolder();
    if (FontUtils.isFontModified(fieldSets, currentFont()))
    {
      updateFont(FontUtils.getEffectiveFont(fieldSets));
    }

    if (preferences.getBoolean("Individual Access"))
    {
      setSuspended(false);
      layoutRows(preferences);
    }
    else
    {
      setSuspended(true);
      layoutFields(preferences);
    }

    boolean showImplied = preferences.getBoolean("Show Implied Field");

    // Posts FlagSetTask with the implied-field preference after the layout is rebuilt.
    SwingUtils.invokeNowOrLater(new FlagSetTask(this, showImplied));
  }


  /**
   * Width is 150 for fonts up to size 24 and 190 above, widened to the implied field's preferred
   * width when shown; size 12 with implied width 170 gives 170. A throwable is reported and 0
   * returned.
   */
  private int preferredWidth(boolean displayImplied)
  {
    try
    {
      int preferWidth = currentFont().getSize() <= 24 ? 150 : 190;
      if(displayImplied)
      {
        int impliedWidth = impliedField.getPreferredWidth();
        if(impliedWidth > preferWidth)
          preferWidth = impliedWidth;
      }
      return preferWidth;

    }
    catch (Throwable t)
    {
      ErrorReporter.report(t,this.getClass(),"PLHorizontalBar - get Contract OverrideQty Implied width");
    }
    return 0;
  }

  /**
   * Gets the preferred height of the field panel
   *
   * @param displayContract Whether to show ContractField or not
   * @param diplayOverride  Whether to show OverrideQuantity or not
   * @param displayImplied  Whether to show ImpliedField or not
   * @return The preferredHeight value
   */
  private int preferredHeight(boolean displayContract, boolean diplayOverride, boolean displayImplied)
  {
    // Row height is font height plus 10 but at least 20, times the number of shown rows, plus 7:
    // font height 14 gives 24, and three rows give 79; no rows give 7. A throwable is reported and
    // 0 returned.
    try
    {
      int baseHeight = 20;
      int fontHeight = FallbackFont.getMetrics(currentFont()).getHeight() + 10;
      if(fontHeight < baseHeight)
        fontHeight = baseHeight;
      int fieldheight = 0;
      if(displayContract)
        fieldheight++;
      if(diplayOverride)
        fieldheight++;
      if(displayImplied)
        fieldheight++;
      return fieldheight * fontHeight + 7;
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t,this.getClass(),"PLHorizontalBar - get Contract OverrideQty Implied height");
    }
    return 0;
  }

  /**
   * Applies a new font to every field and resizes them: normal height is font height plus 10, at
   * least 20, while bold height is the bold font's height with no padding, at least 20. A 12 px
   * font height gives 22 and 20. Any throwable is reported.
   */
  public void updateFont(Font font_p)
  {
    Font boldFont= FontFactory.deriveFontByStyle(font_p , FontStyle.STYLE_BOLD);
    FontMetrics fontmetrics = FallbackFont.getMetrics(font_p);
    boolean displayContract = true;
    boolean diplayOverride = true;
    boolean displayImplied = true;

    if(settings!=null)
    {
      displayContract = settings.getBoolean("Show Contract");
      diplayOverride = settings.getBoolean("Override Default Quantity");
      displayImplied = settings.getBoolean("Show Implied Field");
    }

    try
    {
      applyFont(font_p);

      contractField.setFont(font_p);
      positionLabel.setFont(font_p);
      avgPriceLabel.setFont(font_p);
      totalPlLabel.setFont(font_p);
      openPlLabel.setFont(font_p);
      highLabel.setFont(font_p);
      lowLabel.setFont(font_p);
      volumeLabel.setFont(font_p);
      quantityField.setFont(font_p);
      impliedField.setFont(font_p);
      qtyOverrideField.setFont(font_p);

      int normalh= 20;
      int normalheight = fontmetrics.getHeight() + 10;

      if(normalheight < normalh)
      {
        normalheight = normalh;
      }

      int boldh = FallbackFont.getMetrics(boldFont).getHeight();
      if(boldh < normalh)
      {
        boldh = normalh;
      }

      contractField.setHeight2(normalheight);
      positionLabel.setHeight2(normalheight);
      positionLabel.setSize(new Dimension(positionLabel.getSize().width, normalheight));
      avgPriceLabel.setHeight2(normalheight);
      totalPlLabel.setHeight2(normalheight);
      openPlLabel.setHeight2(normalheight);
      highLabel.setHeight2(normalheight);
      lowLabel.setHeight2(normalheight);
      quantityField.setHeight2(normalheight);
      volumeLabel.setHeight2(normalheight);
      impliedField.setHeight2(normalheight);
      qtyOverrideField.setHeight2(normalheight);

      // The change label gets the bold font and bold height only for product type 18, matching
      // getBoldFont and the colouring in updateFields.
      if(ProductConfig.getProductType()==18)
      {
        changeLabel.setFont(boldFont);
        changeLabel.setHeight2(boldh);
        changeLabel.setSize(new Dimension(changeLabel.getSize().width, boldh));
      }
      else
      {
        changeLabel.setFont(font_p);
        changeLabel.setHeight2(normalheight);
        changeLabel.setSize(new Dimension(changeLabel.getSize().width, normalheight));
      }
      int cellwidth= preferredWidth(displayImplied);

      contractField.setWidth2(cellwidth);
      quantityField.setWidth2(cellwidth);
      impliedField.setWidth2(cellwidth);
      qtyOverrideField.setWidth2(cellwidth);

      // fieldPanel exists only after a fixed layout pass showed side fields, so it is resized only
      // then.
      if(fieldPanel != null)
      {
        fieldPanel.setWidth2(cellwidth);
        int height = preferredHeight(displayContract, diplayOverride, displayImplied);
        fieldPanel.setHeight2(height);
      }

      if(settings!=null)
      {
        // Only the fixed layout is rebuilt here; the per-level layout keeps its current lists.
        if(!settings.getBoolean("Individual Access"))
        {
          layoutFields(settings);
        }
      }

      // Without stored preferences the implied flag passed on is false.
      boolean showImplied = settings!=null ? settings.getBoolean("Show Implied Field") : false;

      SwingUtils.invokeNowOrLater(new FlagClearTask(this, showImplied));
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t,this.getClass(),"PLHorizontalBar - updateFont");
    }
  }

  /**
   * Sets the bevel border only when none is set, so labels stripped by layoutFields get it back
   * and existing borders are kept.
   */
  private void applyDefaultBorder(CaptionedTextPanel captionedTextPanel)
  {
    if(captionedTextPanel.getBorder() == null)
    {
      captionedTextPanel.setBorder(labelBorder);
      return;
    }
  }
  public JComponent getQuantityField()
  {
    return quantityField;
  }

  /**
   * Keys are passed on only while the quantity field is showing, so a hidden override field
   * receives none.
   */
  public void forwardKeyPressed(KeyEvent keyEvent)
  {
    if(quantityField != null)
      if(quantityField.isShowing())
      {
        quantityField.onKeyPressed(keyEvent);
      }
  }

  /**
   * Same showing check as forwardKeyPressed, keeping press and release delivery in step.
   */
  public void forwardKeyReleased(KeyEvent keyEvent)
  {
    if(quantityField != null)
      if(quantityField.isShowing())
      {
        quantityField.onKeyReleased(keyEvent);
      }
  }

  /**
   * Selection lives in positionLabel; these methods delegate to it.
   */
  public boolean isSelected()
  {
    return positionLabel.isSelected();
  }

  public void setSelected(boolean selected)
  {
    positionLabel.setSelected(selected);
  }

  public void select()
  {
    positionLabel.select();
  }

  public void deselect()
  {
    positionLabel.deselect();
  }

 public int getPositionIndex()
  {
    return positionLabel.getIndex();
  }

  public void addDepthModule(ToggleListener item)
  {
    depthModules.add(item);
  }

  /**
   * Removes by identity, so an equal but distinct listener stays registered.
   */
  public void removeDepthModule(ToggleListener item)
  {
    depthModules.removeIdentity(item);
  }

  /**
   * Each module is told in turn; an Exception from one is reported and the loop continues, while
   * an Error still ends it.
   */
  final void setModulesSelected(boolean selected)
  {
      for(int i = 0; i < depthModules.size(); i++)
      {
        ToggleListener item = (ToggleListener)depthModules.get(i);
        try
        {
          item.onToggled(selected);
        }
        catch(Exception exception)
        {
          ErrorReporter.report(exception,this.getClass(),"Modules/MarketDepth/PLHorizontalBar - posFieldSelectionPerformed " + selected);
        }
      }
  }

  /**
   * Bold only for product type 18; every other type gets the current font itself.
   */
  private Font getBoldFont()
  {
    Font baseFont = currentFont();
    if(ProductConfig.getProductType()==18)
      return FontFactory.deriveFontBySizeAndStyle(baseFont, baseFont.getSize(), FontStyle.STYLE_BOLD);
    return baseFont;
  }

  /**
   * Cell width is 180 unless the implied field is shown and wider: implied width 210 gives 210, a
   * hidden one gives 180.
   */
  final void updateWidth(boolean implied)
  {
    int width = 180;
    int w = impliedField.getPreferredWidth();

    if (implied && w > 180)
    {
      width=w;
    }
    setCellWidth(width);
  }

  /**
   * The button is handed straight to the contract field.
   */
  public void setQccbButton(QccbButton qccb)
  {
    contractField.setQccbButton(qccb);
  }

  /**
   * Returns the lots field's book type, which setQuote refreshes from the contract.
   */
  public OrderStyle getImpliedValue()
  {
    return qtyOverrideField.getBookType();
  }
}
