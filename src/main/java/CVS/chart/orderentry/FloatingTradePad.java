/*
 * Draws a floating order pad over a chart, routes mouse events to its buttons, and turns a pressed
 * button's type code into an order action that runs on a worker thread. The constructor builds the
 * button list. applySettings then picks fonts and rebuilds the list, handing it to an
 * OrderRowsRenderer that lays out the rows and reports the pad bounds and the header (drag)
 * bounds. A quote subscription, run on a named execution context, writes bid and ask texts onto
 * the two price buttons, and a data listener disables the cancel buttons while data loads.
 * bounds16 and hitBounds are read again from the renderer after each layout or move.
 */
package CVS.chart.orderentry;

import CVS.AppVersion;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.chart.AbstractChartBox;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.ChartSettings3;
import CVS.chart.ComponentHost;
import CVS.chart.FloatSetting;
import CVS.chart.FontSizeController;
import CVS.chart.InteractionMode;
import CVS.chart.Layer;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderTypeSettings;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Floating order pad drawn over a chart. The buttons are built in buildButtons(), and their type
 * codes are dispatched in OrderActionThread. Codes: 0 cancel buys, 1 cancel all, 2 cancel sells, 3
 * flatten, 4 reverse, 5 buy market, 6 sell market, 7 sell limit, 8 buy limit. Access to the
 * buttons list is guarded by lock because rebuildButtons() can replace it.
 */
public class FloatingTradePad extends AbstractChartBox implements FloatSetting, ActionTarget {

   /**
    * Line height of the bold default font, set in buildButtons and used as every button's height.
    */
   private int lineHeight;
   /**
    * Widest label plus 10 px from computeButtonWidth; the cancel-all button spans two of these
    * plus 9 px.
    */
   private int labelWidth;

   private ChartLayoutHost container;
   private ChartSettings2 context;
   OrderPlacer orderRouter;
   /**
    * True only when the pad is maximized and updateVisibility was asked to show it; paint and
    * every mouse handler return early while false.
    */
   boolean visible;
   private boolean maximized;
   /**
    * Whole pad area from the renderer, used for hit tests and for clamping drags to the container.
    */
   private Rectangle bounds16;
   /**
    * Header area of the pad; a press inside it starts a drag.
    */
   private Rectangle hitBounds;
   /**
    * Last pointer position of the drag in progress, or null when no drag is running.
    */
   private Point dragOffset;
   /**
    * Set through setReleased and combined with visible in isReleased.
    */
   private boolean active;
   private final Object lock = new Object();
   private ObjectList buttons;
   private ComponentHost placer;
   private OrderEntryAPI listenerHub;
   private OrderRowsRenderer padRenderer;
   private FontSizeController fontScaler;
   protected boolean scaleFontsSetting;
   private Font baseFont;
   private Font plainFont;
   private Font boldFont;
   /**
    * Only the FORE layer lets refreshQuote push quote text onto the buttons.
    */
   Layer layer;

   /** This field holds all the quote text information. It is updated by listening for new ticks. */
   private ColumnDef quoteTracker;

   /** event listener */
   private PadDataListener dataListener;

   /** true if this is the first time being layed out */
   private boolean firstLayout;

   public FloatingTradePad(ComponentHost placer, ChartLayoutHost container, ChartSettings2 context, OrderPlacer orderRouter,
         FontSizeController fontScaler) {
      super(context);
      this.container = container;
      this.context = context;
      this.orderRouter = orderRouter;
      this.placer = placer;
      this.fontScaler = fontScaler;
      this.visible = false;
      this.active = false;
      this.maximized = false;
      firstLayout = true;
      layer = Layer.FORE;

      dataListener = new PadDataListener(this);

      listenerHub = OrderEntryAPI.getInstance();
      // With no hub, no load events reach the pad, so the cancel buttons are never disabled by
      // loading.
      if (listenerHub != null) {
         listenerHub.addObserver(dataListener);
      }

      // The tracker must exist before buildButtons, which reads its bid and ask texts and its
      // contract for the price buttons.
      quoteTracker = new ColumnDef(this);
      this.buttons = buildButtons();
      baseFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      // The renderer gets its rows only in rebuildButtons, reached through the applySettings call
      // at the end of the constructor.
      padRenderer = new OrderRowsRenderer(container, this.context, baseFont);
      bounds16 = padRenderer.getBounds();
      hitBounds = padRenderer.getHeaderBounds();
      // release() removes this registration again.
      this.fontScaler.addTarget(this);
      applySettings(this.context);
   }

   @Override
   public void release() {
      // Returns at once on a second call, so the teardown below runs only once.
      if (isReleased2()) {
         return;
      }

      super.release();

      if (fontScaler != null) {
         fontScaler.removeTarget(this);
      }

      // With context null, applySettings and setBidAsk return early from now on.
      context = null;
      container = null;

      if (listenerHub != null) {
         listenerHub.removeObserver(dataListener);
      }

      dataListener = null;

      // Queued before quoteTracker is nulled; the queued task uses the tracker captured when it
      // was queued.
      unsubscribeQuote();
      quoteTracker = null;

      padRenderer.release();
      padRenderer = null;
   }

   /**
    * Builds four price and order buttons first: two price buttons that show ask and bid, then two
    * plain ones. isPriceButtonsMarket decides whether the price pair is market or limit, and
    * isBuyLeftSellRight decides left and right. Example with market price buttons and buy on the
    * left: types 5, 6, 8, 7, then 0, 2, 3, 4 if reverse is enabled, and 1.
    */
   private ObjectList buildButtons() {
      ObjectList list = new ObjectList(7);
      String buyMarketText = Messages.getMessage("OrderEntry", "id_buy_mkt_uppercase");
      String sellMarketText = Messages.getMessage("OrderEntry", "id_sell_mkt_uppercase");
      String buyLimitText = Messages.getMessage("OrderEntry", "id_buy_lmt_uppercase");
      String sellLimitText = Messages.getMessage("OrderEntry", "id_sell_lmt_uppercase");
      String cancelAllBuysText = Messages.getMessage("OrderEntry", "id_cxl_buys_uppercase");
      String cancelAllSellsText = Messages.getMessage("OrderEntry", "id_cxl_sells_uppercase");
      HashMap map = new HashMap(1);
      map.put("contract", "");
      String flattenAllPositionsText = Messages.getMessage("OrderEntry", "id_flatten_at_market_uppercase", map);
      String reverseAllPositionText = Messages.getMessage("OrderEntry", "id_reverse_at_market_uppercase", map);
      String cancelAllText = Messages.getMessage("OrderEntry", "id_cxl_all_uppercase");
      // Sizes come from the bold default font, not from the pad's current base font.
      FontMetrics font = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
      lineHeight = font.getHeight();
      labelWidth = computeButtonWidth(font);
      Color buyColor = context.getOrderEntrySettings().getColor("Buy");
      Color sellColor = context.getOrderEntrySettings().getColor("Sell");
      Color flattenColor = Color.BLACK;
      Color cancelAllColor = context.getOrderEntrySettings().getColor("Agregate");
      // The sell button shows the ask and the buy button shows the bid.
      String bidPrice = quoteTracker.getBidText();
      String askPrice = quoteTracker.getAskText();
      Contract contract = quoteTracker.getContract();
      boolean bidAskBtns = context.getOrderEntrySettings().getTradingPad().isPriceButtonsMarket();
      boolean orientation = context.getOrderEntrySettings().getTradingPad().isBuyLeftSellRight();
      PriceTextButton priceButton;
      RoundedTextButton button;
      if (bidAskBtns) {
         // market buttons in order: ask/bid
         priceButton = new PriceTextButton((byte)6, this, labelWidth, lineHeight, sellMarketText, context);
         priceButton.setPixelColor(sellColor);
         priceButton.setContract(contract);
         priceButton.setSeparator(askPrice);
         PriceTextButton priceButton2 = new PriceTextButton((byte)5, this, labelWidth, lineHeight, buyMarketText, context);
         priceButton2.setPixelColor(buyColor);
         priceButton2.setContract(contract);
         priceButton2.setSeparator(bidPrice);
         // limit buttons in order: ask/bid
         button = new RoundedTextButton((byte)7, this, labelWidth, lineHeight, sellLimitText, context);
         button.setPixelColor(sellColor);
         RoundedTextButton button2 = new RoundedTextButton((byte)8, this, labelWidth, lineHeight, buyLimitText, context);
         button2.setPixelColor(buyColor);
         // order buttons by orientation, left buy, right sell
         if (orientation) {
            list.add(priceButton2);
            list.add(priceButton);
            list.add(button2);
            list.add(button);
         }
         // left sell, right buy
         else {
            list.add(priceButton);
            list.add(priceButton2);
            list.add(button);
            list.add(button2);
         }

      } else {
         // limit buttons in order: ask/bid
         priceButton = new PriceTextButton((byte)7, this, labelWidth, lineHeight, sellLimitText, context);
         priceButton.setPixelColor(sellColor);
         priceButton.setContract(contract);
         priceButton.setSeparator(askPrice);
         PriceTextButton priceButton2 = new PriceTextButton((byte)8, this, labelWidth, lineHeight, buyLimitText, context);
         priceButton2.setPixelColor(buyColor);
         priceButton2.setContract(contract);
         priceButton2.setSeparator(bidPrice);
         // market buttons in order: ask/bid
         button = new RoundedTextButton((byte)6, this, labelWidth, lineHeight, sellMarketText, context);
         button.setPixelColor(sellColor);
         RoundedTextButton button2 = new RoundedTextButton((byte)5, this, labelWidth, lineHeight, buyMarketText, context);
         button2.setPixelColor(buyColor);
         // order buttons by orientation, left buy, right sell
         if (orientation) {
            list.add(priceButton2);
            list.add(priceButton);
            list.add(button2);
            list.add(button);
         } else {
            list.add(priceButton);
            list.add(priceButton2);
            list.add(button);
            list.add(button2);
         }
      }

      // product type 18 only gets the price buttons
      if (AppVersion.getProductType() == 18) {
         // With only four buttons built, buttonOfType finds no cancel-all button, so
         // setButtonsActive returns without change.
         return list;
      }
      // order cancel button by sells / buys
      RoundedTextButton cxlAllSells = new RoundedTextButton((byte)2, this, labelWidth, lineHeight, cancelAllSellsText, context);
      cxlAllSells.setPixelColor(sellColor);
      RoundedTextButton cxlAllBuys = new RoundedTextButton((byte)0, this, labelWidth, lineHeight, cancelAllBuysText, context);
      cxlAllBuys.setPixelColor(buyColor);
      // order buttons by orientation, left buy, right sell
      if (orientation) {
         list.add(cxlAllBuys);
         list.add(cxlAllSells);
      } else {
         list.add(cxlAllSells);
         list.add(cxlAllBuys);
      }
      // add single buttons
      RoundedTextButton button3 = new RoundedTextButton((byte)3, this, labelWidth, lineHeight, flattenAllPositionsText, context);
      button3.setPixelColor(flattenColor);
      list.add(button3);

      // computeButtonWidth runs the same check, so the reverse label is measured only when its
      // button exists.
      if (OrderTypeSettings.isReverseEnabled()) {
         RoundedTextButton button4 = new RoundedTextButton((byte)4, this, labelWidth, lineHeight, reverseAllPositionText, context);
         button4.setPixelColor(flattenColor);
         list.add(button4);
      }
      // Spans two button columns; for example, a labelWidth of 80 gives 80 * 2 + 5 + 4 = 169.
      RoundedTextButton button5 = new RoundedTextButton((byte)1, this, labelWidth * 2 + 5 + 4, lineHeight, cancelAllText, context);
      button5.setPixelColor(cancelAllColor);
      list.add(button5);
      return list;
   }

   /**
    * Rebuilds the buttons and lays the pad out again.
    */
   private void rebuildButtons() {
      // Replacing the list under lock keeps hover, press and quote code from iterating a
      // half-built list; the new buttons start without hover or press state and take their prices
      // from the tracker.
      synchronized (lock) {
         this.buttons = buildButtons();
         padRenderer.setRows(buttons.getView());
         padRenderer.updateFlags(context);
         padRenderer.layoutRows();
         bounds16 = padRenderer.getBounds();
         hitBounds = padRenderer.getHeaderBounds();
      }
   }

   /**
    * Measures the rows again with the bold font but keeps the pad's top-left corner; it needs
    * setBaseFont to have run first so boldFont is set.
    */
   public void relayout() {
      Point p = bounds16.getLocation();

      padRenderer.layoutRowSizes(FallbackFont.getMetrics(boldFont));
      padRenderer.updateFlags(context);
      padRenderer.layoutRows();
      padRenderer.moveTo(p);
      bounds16 = padRenderer.getBounds();
      hitBounds = padRenderer.getHeaderBounds();
   }

   /**
    * Returns the widest label plus 5 px on each side; for example, a widest label of 70 px gives
    * 80. The cancel-all label is not measured, because that button is drawn at double width.
    */
   private int computeButtonWidth(FontMetrics font) {
      String buyMarketText = Messages.getMessage("OrderEntry", "id_buy_mkt_uppercase");
      String sellMarketText = Messages.getMessage("OrderEntry", "id_sell_mkt_uppercase");
      String buyLimitText = Messages.getMessage("OrderEntry", "id_buy_lmt_uppercase");
      String sellLimitText = Messages.getMessage("OrderEntry", "id_sell_lmt_uppercase");
      String cancelAllBuysText = Messages.getMessage("OrderEntry", "id_cxl_buys_uppercase");
      String cancelAllSellsText = Messages.getMessage("OrderEntry", "id_cxl_sells_uppercase");
      HashMap map = new HashMap(1);
      map.put("contract", "");
      String flattenAllPositionsText = Messages.getMessage("OrderEntry", "id_flatten_at_market_uppercase", map);
      String reverseAllPositions = Messages.getMessage("OrderEntry", "id_reverse_at_market_uppercase", map);
      int width = MathUtil.maxOf(new int[] { font.stringWidth(buyMarketText), font.stringWidth(sellMarketText), font.stringWidth(buyLimitText), font.stringWidth(sellLimitText) });

      // Product type 18 measures only the four order labels, matching the buttons buildButtons
      // makes for it.
      if (AppVersion.getProductType() == 18) {
         return width + 5 + 5;
      }

      // widen to fit the cancel and flatten labels
      width = MathUtil.maxOf(new int[] { width, font.stringWidth(flattenAllPositionsText), font.stringWidth(cancelAllBuysText), font.stringWidth(cancelAllSellsText) });

      if (OrderTypeSettings.isReverseEnabled()) {
         width = MathUtil.maxOf(new int[] { width, font.stringWidth(reverseAllPositions) });
      }

      return width + 5 + 5;
   }

   /**
    * The argument counts only while maximized; otherwise the pad is hidden regardless.
    */
   public void updateVisibility(boolean visible) {
      if (!maximized) {
         this.visible = false;
      } else {
         this.visible = visible;
      }

      // The first time the pad is shown, the placer chooses its start position; firstLayout is
      // cleared even when no placer or point is available.
      if (this.visible && firstLayout) {
         if (placer != null) {
            Point p = placer.getPositionFor(this);
            if (p != null) {
               padRenderer.moveTo(p);
               bounds16 = padRenderer.getBounds();
               hitBounds = padRenderer.getHeaderBounds();
            }
         }

         firstLayout = false;
      }

      // Refreshes the price texts so a pad that has just been shown has current bid and ask.
      refreshQuote();
   }

   @Override
   public boolean isReleased() {
      // True only while the pad is both active and visible.
      return active && visible;
   }

   @Override
   public void setReleased(boolean active) {
      if (active == this.active) {
         return;
      }

      this.active = active;
   }

   @Override
   public void paint(Graphics g, InteractionMode mode) {
      // Nothing is drawn while hidden.
      if (!visible) {
         return;
      }

      padRenderer.drawContent(g, mode);
   }

   /** Repaints the chart after a button's hover or press state changed. */
   @Override
   public void refresh() {
      container.requestRepaint();
   }

   @Override
   public void perform(byte type) {
      // Each press starts its own OrderActionThread, so order calls run off the calling thread.
      new OrderActionThread(this, "OEActionThread", type).start();
   }

   public void focusContainer() {
      container.getComponent().requestFocus();
   }

   @Override
   public boolean resetSelection() {
      // Clears the icon highlight and collects each button's pending hover change; |= visits every
      // button instead of stopping at the first change.
      boolean repaint = false;

      if (!visible) {
         return repaint;
      }

      padRenderer.setDimIcon(false);
      container.requestRepaint();
      synchronized (lock) {
         for (Iterator iter = buttons.iterator(); iter.hasNext();) {
            RoundedTextButton b = (RoundedTextButton) iter.next();
            repaint |= b.consumeHoverChange();
         }
      }

      return repaint;
   }

   @Override
   public boolean handleHover(int x, int y) {
      boolean repaint = false;

      if (!visible) {
         return repaint;
      }

      // The icon highlight follows the pointer, and a hovered icon always asks for a repaint.
      boolean iconFlag = padRenderer.hitsIcon(x, y);
      padRenderer.setDimIcon(iconFlag);
      if (iconFlag) {
         container.requestRepaint();
         repaint = true;
      }
      synchronized (lock) {
         for (Iterator iter = buttons.iterator(); iter.hasNext();) {
            RoundedTextButton b = (RoundedTextButton) iter.next();
            repaint |= b.updateHover(x, y);
         }
      }

      // Any pointer inside the pad reports true even if no hover state changed.
      if (bounds16.contains(x, y)) {
         repaint = true;
      }

      return repaint;
   }

   @Override
   public boolean handleClick(int x, int y) {
      // Clicks are handled on press instead, so this always reports false.
      return false;
   }

   private void openProperties() {
      TradingPadSettings settings = context.getOrderEntrySettings().getTradingPad();
      // The dialog edits a copy, so cancelling leaves the live settings untouched.
      OrderEntryPanel2 panel = new OrderEntryPanel2(settings.copy());
      panel.showDialog(container.getComponent(), Messages.getMessage("OrderEntry", "Trade Pad Properties"), true);
      if (panel.isConfirmed()) {
         panel.applyTo(settings);
         // applySettings may move the pad to the stored position, so the location from before the
         // dialog is put back afterwards.
         Point oldPosition = bounds16.getLocation();
         applySettings(context);
         padRenderer.moveTo(oldPosition);
         bounds16 = padRenderer.getBounds();
         hitBounds = padRenderer.getHeaderBounds();
      }
   }

   @Override
   public boolean handlePress(int x, int y) {
      if (!visible) {
         return false;
      }

      // Checked in order: settings icon, then header (drag), then buttons; a press outside the
      // header clears any earlier drag.
      if (padRenderer.hitsIcon(x, y)) {
         openProperties();
         return true;
      } else if (hitBounds.contains(x, y)) {
         // start dragging the pad by its header
         if (dragOffset == null) {
            dragOffset = new Point(x, y);
         } else {
            dragOffset.setLocation(x, y);
         }

         return true;
      } else {
         dragOffset = null;
      }

      synchronized (lock) {
         // The first button that takes the press has its state cleared and its type code
         // performed.
         if (bounds16.contains(x, y)) {
            for (Iterator iter = buttons.iterator(); iter.hasNext();) {
               RoundedTextButton button = (RoundedTextButton) iter.next();
               if (button.press(x, y)) {
                  button.clearState();
                  perform(button.getType());
                  return true;
               }
            }
         }
      }

      // Reports true for any point inside the pad, even when no button was hit.
      if (bounds16.contains(x, y)) {
         return true;
      }

      return false;
   }

   @Override
   public boolean handleRelease(int x, int y) {
      boolean repaint = false;

      if (!visible) {
         return repaint;
      }

      // Only the first button that consumes the release is counted.
      synchronized (lock) {
         for (Iterator iter = buttons.iterator(); iter.hasNext();) {
            RoundedTextButton button = (RoundedTextButton) iter.next();
            if (button.consumePress(x, y)) {
               repaint = true;
               break;
            }
         }
      }

      // Ending a drag stores the new top-left in the trading pad settings, and applySettings later
      // moves the pad there.
      if (dragOffset != null) {
         repaint = true;
         dragOffset = null;
         context.getOrderEntrySettings().getTradingPad().setPosition(bounds16.x, bounds16.y);
      }

      return repaint;
   }

   @Override
   public boolean handleDrag(int x, int y) {
      if (dragOffset == null) {
         return false;
      }

      if (!visible) {
         return false;
      }

      // Trims the pointer delta so the pad stays inside the container: first the right and bottom
      // edges against the container width and height, then the left and top edges against its
      // origin, so the origin wins when the pad is larger. Example: width 500, pad at x 420 and 60
      // wide, pointer moved +50; newdx becomes 500 - 420 - 60 = 20 and the pad lands at 440.
      Rectangle container = this.container.getBounds();
      // new points
      int newdx = x - dragOffset.x;
      int newdy = y - dragOffset.y;
      // new position x +width + new points
      if (bounds16.x + bounds16.width + newdx > container.width) {
         newdx = container.width - bounds16.x - bounds16.width;
      }
      // new position y + height + new points
      if (bounds16.y + bounds16.height + newdy > container.height) {
         newdy = container.height - bounds16.y - bounds16.height;
      }
      // if new position is less then the container's origin then
      // clamp it to the origin
      if (bounds16.x + newdx < container.x) {
         newdx = container.x - bounds16.x;
      }
      // if new position is less then the container's origin then
      // clamp it to the origin
      if (bounds16.y + newdy < container.y) {
         newdy = container.y - bounds16.y;
      }

      int x1 = bounds16.x + newdx;
      int y1 = bounds16.y + newdy;
      // dragOffset moves by the applied delta, not the pointer delta, so pointer travel past an
      // edge has to be undone before the pad moves back.
      dragOffset.setLocation(dragOffset.x + newdx, dragOffset.y + newdy);
      bounds16.setLocation(x1, y1);
      hitBounds.setLocation(bounds16.getLocation());
      padRenderer.layoutRowPositions();
      return true;
   }

   @Override
   public void onTheme(ChartSettings2 context) {
      synchronized (lock) {
         for (Iterator iter = buttons.iterator(); iter.hasNext();) {
            RoundedTextButton button = (RoundedTextButton) iter.next();
            button.applyTheme(context);
         }
      }
   }

   /**
    * Copies the settings into context, computes maximized as enabled AND trading maximized, shows
    * or hides the pad, themes the buttons, then chooses the font. A fixed custom size wins;
    * otherwise a size following the scales is used when enabled; otherwise the info font is used
    * as is. Any Throwable is reported, not thrown.
    */
   @Override
   public void applySettings(ChartSettings2 values) {
      if (isReleased2()) {
         return;
      }

      try {
         if (context == null) {
            return;
         }

         context.copyFrom(values);
         maximized = context.getOrderEntrySettings().isEnabled() && context.getOrderEntrySettings().getTradingPad().isTradingMaximized();
         updateVisibility(maximized);
         Point representativePosition = context.getOrderEntrySettings().getTradingPad().getPosition();
         // A stored position counts only when both coordinates are nonzero; for example, (0, 120)
         // is treated as not stored.
         if (representativePosition.x != 0 && representativePosition.y != 0) {
            padRenderer.moveTo(representativePosition);
            firstLayout = false;
         }

         padRenderer.updateFlags(context);

         if (lock != null) {
            synchronized (lock) {
               if (buttons != null) {
                  for (Iterator iter = buttons.iterator(); iter.hasNext();) {
                     RoundedTextButton button = (RoundedTextButton) iter.next();
                     button.applyTheme(context);
                  }
               }
            }
         }

         ChartSettings3 cs = values.getDrawing();
         scaleFontsSetting = cs.getBoolean("Info Use scales font size");
         TradingPadSettings tpSet = context.getOrderEntrySettings().getTradingPad();

         Font baseFontSettings = FontUtils.getEffectiveFont(cs.getInfoFontSettings());
         Font newFont = baseFontSettings;
         if (usesFixedFont()) {
            newFont = FontFactory.deriveFontBySize(baseFontSettings, tpSet.getCustomFontSize());
         } else if (scaleFontsSetting) {
            float customFontSize = FontSizeController.defaultFontSize;
            if (fontScaler != null) {

               // The scaler's size is truncated to whole points; for example, 11.7 becomes 11.
               customFontSize = (int) fontScaler.getSize();
            } else {
               customFontSize = cs.getScalesFontSettings().getSize();
            }
            newFont = FontFactory.deriveStyle(baseFontSettings, (int) customFontSize);
         }

         setBaseFont(newFont);
         // ensures that row layout happens before painter and hit test offsets are requested
         padRenderer.updateFlags(context);
         padRenderer.layoutRows();
         bounds16 = padRenderer.getBounds();
         hitBounds = padRenderer.getHeaderBounds();
         // update the rest of the buttons due to update in font size - hack!!!
         rebuildButtons();

         if (representativePosition.x != 0 && representativePosition.y != 0) {
            padRenderer.moveTo(representativePosition);
            bounds16 = padRenderer.getBounds();
            hitBounds = padRenderer.getHeaderBounds();
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "load from general settings");
      }
   }

   /**
    * Returns the first button with that code, or null when it was not built, such as the cancel
    * buttons for product type 18 or reverse when it is disabled.
    */
   private RoundedTextButton buttonOfType(byte type) {
      synchronized (lock) {
         for (Iterator iter = buttons.iterator(); iter.hasNext();) {
            RoundedTextButton button = (RoundedTextButton) iter.next();
            if (button.getType() == type) {
               return button;
            }
         }
      }

      return null;
   }

   public void setMaximized(boolean maximized) {
      this.maximized = maximized;
      // The "Trading maximized" property is written only when it differs from the new value.
      if (context.getOrderEntrySettings().getTradingPad().isTradingMaximized() != this.maximized) {
         final Property maximizedProperty = context.getOrderEntrySettings().getTradingPad().getSettings().getProperty("Trading maximized");
         if (maximizedProperty != null) {
            maximizedProperty.setValue(Boolean.valueOf(this.maximized));
         }
      }

      if (this.maximized == false) {
         updateVisibility(false);
      } else {
         updateVisibility(true);
      }
   }

   public boolean isMaximized() {
      return maximized;
   }

   @Override
   public Rectangle getHitArea() {
      // Returns the live rectangle, which changes as the pad moves.
      return this.bounds16;
   }

   @Override
   public Rectangle getBounds() {
      // After release the container is null, and the superclass bounds are used instead.
      return (container == null) ? super.getBounds() : container.getBounds();
   }

   public boolean isActiveAndMaximized() {
      return this.isReleased() && this.isMaximized();
   }

   public void setButtonsActive(boolean active) {
      // Calls from other threads, such as the load events, are moved onto the Swing event thread
      // through MaximizeTask.
      if (!SwingUtils.isOnEventThread()) {
         SwingUtils.invokeLater(new MaximizeTask(this, active));
         return;
      }

      // the cancel buttons are not built for every product type
      if (buttonOfType((byte)1) == null) {
         return;
      }
      buttonOfType((byte)1).setEnabled(active);
      buttonOfType((byte)0).setEnabled(active);
      buttonOfType((byte)2).setEnabled(active);
   }

   public void setQuoteFrom(DataSource2 model) {
      // A null model or quote gives a null contract, and subscribeQuote then does nothing, leaving
      // any earlier subscription in place.
      QuoteModel quote = model != null ? model.getColors() : null;
      subscribeQuote(quote != null ? quote.getUnderlying() : null);
   }

   @Override
   public void setValue(float fontSize) {
      // Font size changes are ignored in fixed-size mode, and are applied only when font scaling
      // is on and the size differs; the pad keeps its position.
      if (usesFixedFont()) return;
      if (this.scaleFontsSetting && fontSize != getFontSize()) {
         Point position = bounds16.getLocation();
         applyFontSize(fontSize);
         padRenderer.moveTo(position);
      }
   }

   public float getFontSize() {
      // Returns 0 while no base font is set.
      return baseFont != null ? baseFont.getSize2D() : 0;
   }

   @Override
   public void applyFont() {
      if (usesFixedFont()) return;
      // Only baseFont is replaced here; the plain and bold variants stay as they were until the
      // next setBaseFont.
      baseFont = FontFactory.deriveFontBySizeAndStyle(this.fontScaler.getFont(), getFontSize(), FontStyle.STYLE_BOLD);
   }

   private void applyFontSize(float fontSize) {
      Font newFont;
      // Before any base font exists, the default bold font is resized instead.
      if (baseFont == null) {
         newFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), fontSize);
      }
      else {
         newFont = FontFactory.deriveFontBySize(baseFont, fontSize);
      }

      setBaseFont(newFont);
   }

   @Override public float getValue() {
      return 36;
   }

   public void setBaseFont(Font newFont) {
      baseFont = newFont;
      // Both variants come from the new font, and the renderer receives them unless it has already
      // been released.
      plainFont = FontFactory.deriveFontByStyle(newFont, FontStyle.STYLE_PLAIN);
      boldFont = FontFactory.deriveFontByStyle(newFont, FontStyle.STYLE_BOLD);
      if (padRenderer != null) {
         padRenderer.setFonts(boldFont, plainFont);
      }
   }

   /** shows the ask and bid texts on the price buttons */
   private void setBidAsk(final String ak, final String bd) {
      // The local copy lets a concurrent release null the field without affecting this call.
      ChartSettings2 context = this.context;
      if (context == null) return;
      ChartPluginSettings settings = context.getOrderEntrySettings();
      if (settings == null) return;
      TradingPadSettings padSettings = settings.getTradingPad();
      if (padSettings == null)
         return;
      // The ask goes to the sell button and the bid to the buy button, on whichever pair currently
      // carries the prices.
      if (padSettings.isPriceButtonsMarket()) {
         ((PriceTextButton) buttonOfType((byte)6)).setSeparator(ak);
         ((PriceTextButton) buttonOfType((byte)5)).setSeparator(bd);
      } else {
         ((PriceTextButton) buttonOfType((byte)7)).setSeparator(ak);
         ((PriceTextButton) buttonOfType((byte)8)).setSeparator(bd);
      }
      this.container.requestRepaint();
   }

   /** subscribe to quotes */
   private void subscribeQuote(Contract subscription) {
      if (subscription == null) {
         return;
      }
      // make sure nothing was subscribed... just in case
      unsubscribeQuote();
      // subscribe to quote values
      ContextRegistry.getOrCreateInstance().getContext("Trading Pad Quote Register").execute(() -> {
            QuoteModel model = ServerAPI.getInstance().getQuoteHandler().subscribe(subscription, BidAskMode.TOP_BID_ASK);
            ColumnDef tracker = quoteTracker;
            // If the pad was released before this task ran, the new subscription is dropped at
            // once so none is left behind.
            if (tracker == null) {
               ServerAPI.getInstance().getQuoteHandler().unsubscribe(subscription, BidAskMode.TOP_BID_ASK);
               return;
            }
            tracker.attach(model);
            updateQuote(model);
         });
   }

   /** unsubscribe quotes */
   private void unsubscribeQuote() {
      // Returns early unless the tracker reports a subscription.
      if (!quoteTracker.isSubscribed()) {
         return;
      }
      // unsubscribe last value now
      final ColumnDef tracker = quoteTracker;
      ContextRegistry.getOrCreateInstance().getContext("Trading Pad Quote Register").execute(() -> {
            // The tracker is captured before queuing because release() nulls the field right
            // after queuing this.
            QuoteModel model = tracker.quote;
            // Detaches the tracker from its model and drops the server subscription for that
            // model's contract.
            if (model == null) {
               return;
            }
            tracker.detach(model);
            Contract subscription = model.getUnderlying();
            ServerAPI.getInstance().getQuoteHandler().unsubscribe(subscription, BidAskMode.TOP_BID_ASK);
         });
   }

   /** updates the quote */
   private void updateQuote(QuoteModel model) {
      if (model == null) {
         return;
      }
      // Every price button is pointed at the model's contract before the texts change.
      Contract contract = model.getUnderlying();
      synchronized (lock) {
         for (Iterator iter = buttons.iterator(); iter.hasNext();) {
            RoundedTextButton button = (RoundedTextButton) iter.next();
            if (button instanceof PriceTextButton)
               ((PriceTextButton) button).setContract(contract);
         }
      }
      String innerbd = model.getText("bd");
      // A missing or empty bid or ask is shown as "-".
      innerbd = innerbd == null || innerbd.isEmpty() ? "-" : innerbd;
      String innerak = model.getText("ak");
      innerak = innerak == null || innerak.isEmpty() ? "-" : innerak;
      final String bd = innerbd;
      final String ak = innerak;
      this.setBidAsk(ak, bd);
   }

   /** updates the quotes if the information if the model is available */
   void refreshQuote() {
      // Runs only while the pad is visible on the foreground layer, and only once the tracker has
      // a model.
      if (visible && layer == Layer.FORE) {
         ColumnDef info = this.quoteTracker;
         QuoteModel model = info == null ? null : info.quote;
         if (model != null) {
            updateQuote(model);
         }
      }
   }

   private boolean usesFixedFont() {
      ChartSettings2 context = this.context;
      // Reports false after release.
      if (context == null) return false;
      return context.getOrderEntrySettings().getTradingPad().isCustomFontSizeType();
   }

   @Override
   public boolean contains(int x, int y) {
      Rectangle bounds = this.bounds16;
      // Reports false when no bounds are set.
      return bounds != null ? bounds.contains(x, y) : false;
   }

   /** we set our relative depth position from other items in the layout */
   public void setLayer(Layer item) {
      if (this.layer == item) {
         return;
      }
      this.layer = item;
      // Changing the layer refreshes the quote, so moving to FORE shows current prices.
      refreshQuote();
   }
}
