/*
 * Paints a rounded trading pad panel on a chart: a header with a title and a settings icon, then
 * order buttons placed two per line, except type 1 rows, which span the full width. The trading
 * pad settings read in updateFlags decide which row types are shown and whether market or limit
 * rows are the tall ones. layoutRows works in a fixed order: text width, row sizes, total height,
 * panel and header bounds, icon, then row positions. drawContent and hitsIcon use the results.
 * Every pass over the row list, and each change to it, synchronizes on lock.
 */
package CVS.chart.orderentry;

import CVS.ComponentsV2.FallbackFont;
import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderTypeSettings;
import CVS.i18n.Messages;
import CVS.util.MathUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class OrderRowsRenderer extends LifecycleObject {
   private ChartLayoutHost host;
   private final Object lock = new Object();
   private ObjectList rows;
   private ImageIcon settingsIcon;
   private final Color background;
   private final Color defaultColor;
   private final Color buyColor;
   private final Color sellColor;
   private final Color borderColor;
   private Font font;
   private Font secondaryFont;
   /**
    * The widest label plus 10 px, set by measureText. One column has this width, and a type 1 row
    * spans two columns plus the 12 px between them.
    */
   private int textWidth;
   private final Rectangle bounds;
   private final Rectangle headerBounds;
   /**
    * The rectangle where the icon was last drawn. It is null until the first drawIcon, so hitsIcon
    * returns false before then.
    */
   private Rectangle iconBounds;
   /**
    * Derived from the font height by computeRowHeight and used as the arc size of the rounded
    * outline.
    */
   private int cornerRadius;
   private final String title;
   private final String buyMktLabel;
   private final String sellMktLabel;
   private final String buyLmtLabel;
   private final String sellLmtLabel;
   private final String cxlBuysLabel;
   private final String cxlSellsLabel;
   private final String flattenLabel;
   private final String reverseLabel;
   private boolean dimIcon;
   /**
    * Each show flag hides a pair of row types in isHidden, except the cancel-all flag, which hides
    * only type 1. All flags start true until updateFlags overwrites them.
    */
   private boolean showMarketRows;
   private boolean showStopRows;
   private boolean showOpenRows;
   private boolean showFilledRows;
   private boolean showCancelledRows;
   /**
    * When true, market rows (types 5 and 6) are two lines tall and limit rows (types 7 and 8) are
    * one line plus 3 px; when false, the two heights swap.
    */
   private boolean stackedHeights;
   private final RoundRectangle2D.Float roundRect;
   private final Stroke borderStroke;

   public OrderRowsRenderer(ChartLayoutHost host, ChartSettings2 settings, Font font) {
      this.dimIcon = false;
      this.showMarketRows = true;
      this.showStopRows = true;
      this.showOpenRows = true;
      this.showFilledRows = true;
      this.showCancelledRows = true;
      this.stackedHeights = true;
      this.bounds = new Rectangle();
      this.headerBounds = new Rectangle();
      this.host = host;
      this.rows = new ObjectList();
      this.font = font;
      // computeRowHeight returns max(18, 0.75 × font height): a 20 px font gives 15, which is
      // raised to 18, and a 32 px font gives 24.
      this.cornerRadius = this.computeRowHeight(font);
      this.title = Messages.getMessage("Charts", "tradePad");
      this.roundRect = new RoundRectangle2D.Float();
      this.borderStroke = new BasicStroke(2.0F);
      this.background = Color.WHITE;
      this.defaultColor = new Color(5789784);
      this.buyColor = new Color(5009821);
      this.sellColor = new Color(14700110);
      this.borderColor = new Color(12698049);
      // The same one-entry parameter map is passed to both the flatten label and the reverse
      // label.
      HashMap params = new HashMap<>(1);
      params.put("contract", "");
      this.buyMktLabel = Messages.getMessage("OrderEntry", "id_buy_mkt_uppercase");
      this.sellMktLabel = Messages.getMessage("OrderEntry", "id_sell_mkt_uppercase");
      this.buyLmtLabel = Messages.getMessage("OrderEntry", "id_buy_lmt_uppercase");
      this.sellLmtLabel = Messages.getMessage("OrderEntry", "id_sell_lmt_uppercase");
      this.cxlBuysLabel = Messages.getMessage("OrderEntry", "id_cxl_buys_uppercase");
      this.cxlSellsLabel = Messages.getMessage("OrderEntry", "id_cxl_sells_uppercase");
      this.flattenLabel = Messages.getMessage("OrderEntry", "id_flatten_at_market_uppercase", params);
      this.reverseLabel = Messages.getMessage("OrderEntry", "id_reverse_at_market_uppercase", params);
      // updateFlags ends with layoutRows, so bounds and header are set up at construction even
      // though the row list is still empty.
      this.updateFlags(settings);
   }

   /**
    * isReleased2 turns a second call into a no-op. The row list is released under the lock so no
    * pass over it overlaps the release, and then the references are dropped.
    */
   @Override
   public void release() {
      if (this.isReleased2()) {
         return;
      }

      super.release();
      synchronized (this.lock) {
         this.rows.release();
      }

      this.host = null;
      this.rows = null;
      this.settingsIcon = null;
      this.font = null;
      this.secondaryFont = null;
   }

   /**
    * Replaces the list's contents, not the list object, under the lock. It neither resizes nor
    * repositions, so new rows get their sizes and locations from the next layoutRows.
    */
   public void setRows(ObjectListView orders) {
      synchronized (this.lock) {
         this.rows.clear();
         for (RoundedTextButton row : (Iterable<RoundedTextButton>) orders) {
            this.rows.add(row);
         }
      }
   }

   /**
    * Maps dialog sections to row types: market to 5 and 6, limit orders to 7 and 8, cancel by side
    * to 0 and 2, reverse/flatten to 3 and 4, and cancel all to 1. The market price button choice
    * sets stackedHeights. It lays out again because the shown rows change the total height.
    */
   public void updateFlags(ChartSettings2 settings) {
      this.showMarketRows = settings.getOrderEntrySettings().getTradingPad().isShowMarket();
      this.showStopRows = settings.getOrderEntrySettings().getTradingPad().isShowLimitOrders();
      this.showOpenRows = settings.getOrderEntrySettings().getTradingPad().isShowCancelBySide();
      this.showFilledRows = settings.getOrderEntrySettings().getTradingPad().isShowReverseFlatten();
      this.showCancelledRows = settings.getOrderEntrySettings().getTradingPad().isShowCancelAll();
      this.stackedHeights = settings.getOrderEntrySettings().getTradingPad().isPriceButtonsMarket();
      this.layoutRows();
   }

   public void drawContent(Graphics graphics, InteractionMode mode) {
      Graphics2D g2 = (Graphics2D)graphics;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // The outline starts 1 px below bounds.y and is 1 px shorter than bounds.
      this.roundRect.setRoundRect(this.bounds.x, this.bounds.y + 1, this.bounds.width, this.bounds.height - 1, (float)this.cornerRadius, (float)this.cornerRadius);
      // In selection mode, the fill, border and title colors switch to the chart's
      // foreground/background pair, and the header separator line is skipped.
      g2.setColor(mode == InteractionMode.SELECTION ? ChartColors.FOREGROUND : this.background);
      g2.fill(this.roundRect);
      Stroke oldStroke = g2.getStroke();
      g2.setStroke(this.borderStroke);
      g2.setColor(mode == InteractionMode.SELECTION ? ChartColors.BACKGROUND : this.borderColor);
      g2.draw(this.roundRect);
      FontMetrics metrics = g2.getFontMetrics(this.font);
      // Centers the title vertically in the header, then moves it 2 px down. Header height 28,
      // font height 16 and ascent 12 give y + 6 + 12 + 2 = y + 20.
      int titleY = this.headerBounds.y + (this.headerBounds.height - metrics.getHeight()) / 2 + metrics.getAscent() + 2;
      g2.setColor(mode == InteractionMode.SELECTION ? ChartColors.BACKGROUND : Color.black);
      g2.setFont(this.font);
      g2.drawString(this.title, this.headerBounds.x + 7, titleY);
      if (this.settingsIcon != null) {
         this.drawIcon(g2);
      }

      if (mode != InteractionMode.SELECTION) {
         g2.setColor(this.borderColor);
         g2.drawLine(this.bounds.x, this.headerBounds.y + this.headerBounds.height, this.bounds.x + this.bounds.width, this.headerBounds.y + this.headerBounds.height);
      }

      // The stroke is restored before the rows are painted, so rows draw with the caller's stroke
      // rather than the 2 px border stroke.
      g2.setStroke(oldStroke);

      // Row colors are reassigned on every paint by colorFor, so a row's type alone decides its
      // color: 0, 5 and 8 use the buy color, 2, 6 and 7 use the sell color, and all others use the
      // default.
      synchronized (this.lock) {
         for (RoundedTextButton row : (Iterable<RoundedTextButton>) this.rows) {
            if (this.isShown(row.getType())) {
               row.setBackgroundColor(this.colorFor(row.getType()));
               ((OrderButton)row).setPixelColor(this.background);
               row.paint(g2, mode);
            }
         }
      }

   }

   private int computeRowHeight(Font font) {
      return Math.max(18, (int)((double)FallbackFont.getMetrics(font).getHeight() * 0.75));
   }

   /**
    * Right-aligns the icon 8 px from the panel edge, or 13 px for icons wider than 20 px, and
    * centers it in the header using its width. It draws 1 px above iconY, at half opacity while
    * dimIcon is set, and records iconBounds at iconY for hitsIcon.
    */
   private void drawIcon(Graphics2D g2) {
      if (this.settingsIcon != null) {
         int iconWidth = this.settingsIcon.getIconWidth();
         int iconHeight = this.settingsIcon.getIconHeight();
         int iconX = this.bounds.x + this.bounds.width - iconWidth - 8;
         int iconY = this.headerBounds.y + (this.headerBounds.height - iconWidth) / 2 + 2;
         if (iconWidth > 20) {
            iconX -= 5;
         }

         if (this.dimIcon) {
            Composite oldComposite = g2.getComposite();
            g2.setComposite(AlphaComposite.SrcOver.derive(0.5F));
            g2.drawImage(this.settingsIcon.getImage(), iconX, iconY - 1, iconWidth, iconHeight, this.host.getComponent());
            g2.setComposite(oldComposite);
         } else {
            g2.drawImage(this.settingsIcon.getImage(), iconX, iconY - 1, iconWidth, iconHeight, this.host.getComponent());
         }

         this.iconBounds = new Rectangle(iconX, iconY, iconWidth, iconHeight);
      }
   }

   /**
    * Width is two columns of (8 px padding + text + 4 px gap) plus an 8 px margin: textWidth 70
    * gives 78, then 164, then 172. Height is the rows plus the header (ascent + 16) plus 8.
    * updateIcon must come after the header bounds because it scales to their height, and positions
    * come last because they read the bounds.
    */
   public void layoutRows() {
      FontMetrics metrics = FallbackFont.getMetrics(this.font);
      this.measureText(metrics);
      this.layoutRowSizes(metrics);
      int rowsHeight = this.computeTotalHeight();
      int headerHeight = metrics.getAscent() + 16;
      int padding = 8;
      int buttonWidth = padding + this.textWidth;
      int gap = 4;
      int rowWidth = 2 * (buttonWidth + gap);
      int margin = 8;
      int width = rowWidth + margin;
      // The origin is taken from the host on every layout, which replaces any location set by
      // moveTo.
      this.bounds.setBounds(this.host.getX(), this.host.getY(), width, rowsHeight + headerHeight + 8);
      this.headerBounds.setBounds(this.bounds.x, this.bounds.y, this.bounds.width, headerHeight);
      this.updateIcon();
      this.layoutRowPositions();
   }

   private void measureText(FontMetrics metrics) {
      this.textWidth = MathUtil.maxOf(new int[]{metrics.stringWidth(this.buyMktLabel), metrics.stringWidth(this.sellMktLabel), metrics.stringWidth(this.buyLmtLabel), metrics.stringWidth(this.sellLmtLabel)});
      // For product type 18, only the four buy/sell labels are measured. Other products also
      // measure the flatten and cancel labels, and the reverse label only when reverse is enabled.
      if (ProductConfig.getProductType() != 18) {
         this.textWidth = MathUtil.maxOf(new int[]{this.textWidth, metrics.stringWidth(this.flattenLabel), metrics.stringWidth(this.cxlBuysLabel), metrics.stringWidth(this.cxlSellsLabel)});
         if (OrderTypeSettings.isReverseEnabled()) {
            this.textWidth = MathUtil.maxOf(new int[]{this.textWidth, metrics.stringWidth(this.reverseLabel)});
         }
      }

      this.textWidth += 10;
   }

   /**
    * A type 1 row is 2 × textWidth + 12 wide, which equals the right column's offset plus one
    * column width.
    */
   public void layoutRowSizes(FontMetrics metrics) {
      int lineHeight = metrics.getHeight();
      int marketHeight = this.stackedHeights ? 2 * lineHeight : lineHeight + 3;
      int limitHeight = this.stackedHeights ? lineHeight + 3 : 2 * lineHeight;
      synchronized (this.lock) {
         for (RoundedTextButton row : (Iterable<RoundedTextButton>) this.rows) {
            int rowWidth = this.textWidth;
            byte type = row.getType();
            switch (type) {
               case 1:
                  rowWidth = 2 * this.textWidth + 8 + 4;
                  row.setDimensions(rowWidth, lineHeight + 3);
                  break;
               case 5:
               case 6:
                  row.setDimensions(rowWidth, marketHeight);
                  break;
               case 7:
               case 8:
                  row.setDimensions(rowWidth, limitHeight);
                  break;
               default:
                  row.setDimensions(rowWidth, lineHeight + 3);
            }
         }
      }

   }

   // Rows of type 1 take a full line; all other shown rows are placed in pairs
   private int computeTotalHeight() {
      // Example: shown rows of types 5, 6, 1 and 7 with heights 32, 32, 19 and 19. The 5/6 pair
      // adds 40, the type 1 row adds 27, and the unpaired 7 adds 27 at the end, for a total of 94.
      // A type 1 row first closes any half-filled pair, and each counted row also receives the
      // current fonts here.
      int total = 0;
      int pairCount = 0;
      int pairHeight = 0;
      synchronized (this.lock) {
         for (RoundedTextButton row : (Iterable<RoundedTextButton>) this.rows) {
            if (!this.isShown(row.getType())) {
               continue;
            }

            int height = row.getBounds().height;
            row.setFonts(this.font, this.secondaryFont);
            if (row.getType() != 1) {
               pairHeight = Math.max(pairHeight, height);
               ++pairCount;
               if (pairCount == 2) {
                  total += pairHeight + 8;
                  pairCount = 0;
                  pairHeight = 0;
               }
               continue;
            }

            if (pairCount > 0) {
               total += pairHeight + 8;
            }

            total += height + 8;
            pairCount = 0;
            pairHeight = 0;
         }

         if (pairCount > 0) {
            total += pairHeight + 8;
         }

         return total;
      }
   }

   /**
    * Walks the rows in the same order and pairing as computeTotalHeight. A row goes at leftX, the
    * next at rightX, then y advances by the taller of the two plus 8. A type 1 row first ends any
    * half-filled line and then takes a line of its own at leftX.
    */
   public void layoutRowPositions() {
      if (this.bounds != null) {
         int leftX = this.bounds.x + 8;
         int topY = this.headerBounds.y + this.headerBounds.height + 8;
         // The right column starts one column width plus the 8 px padding and the 4 px gap to the
         // right of leftX.
         int rightX = leftX + this.textWidth + 8 + 4;
         int x = leftX;
         int y = topY;
         int lineHeight = 0;
         int inLine = 0;
         synchronized (this.lock) {
            for (RoundedTextButton row : (Iterable<RoundedTextButton>) this.rows) {
               if (this.isShown(row.getType())) {
                  if (row.getType() == 1 && inLine > 0) {
                     y += lineHeight + 8;
                     x = leftX;
                     inLine = 0;
                     lineHeight = 0;
                  }

                  ((OrderButton)row).setLocation(x, y);
                  lineHeight = Math.max(lineHeight, row.getBounds().height);
                  ++inLine;
                  if (row.getType() == 1 || inLine == 2) {
                     y += lineHeight + 8;
                     x = leftX;
                     inLine = 0;
                     lineHeight = 0;
                  } else {
                     x = rightX;
                  }
               }
            }
         }

      }
   }

   private Color colorFor(byte type) {
      switch (type) {
         case 0:
         case 5:
         case 8:
            return this.buyColor;
         case 1:
         case 3:
         case 4:
         default:
            return this.defaultColor;
         case 2:
         case 6:
         case 7:
            return this.sellColor;
      }
   }

   public Rectangle getBounds() {
      return this.bounds;
   }

   public Rectangle getHeaderBounds() {
      return this.headerBounds;
   }

   /**
    * Moves the panel and its header without resizing and repositions the rows; iconBounds is
    * updated only on the next draw.
    */
   public void moveTo(Point location) {
      this.bounds.setLocation(location);
      this.headerBounds.setLocation(location);
      this.layoutRowPositions();
   }

   public boolean hitsIcon(int x, int y) {
      return this.iconBounds != null && this.iconBounds.contains(x, y);
   }

   /**
    * Only stores the flag; nothing is repainted here, so the change shows on the next drawContent.
    */
   public void setDimIcon(boolean dimIcon) {
      if (this.dimIcon != dimIcon) {
         this.dimIcon = dimIcon;
      }

   }

   private boolean isHidden(byte type) {
      if (!this.showMarketRows && (type == 5 || type == 6)) {
         return true;
      } else if (!this.showStopRows && (type == 8 || type == 7)) {
         return true;
      } else if (!this.showOpenRows && (type == 0 || type == 2)) {
         return true;
      } else if (!this.showFilledRows && (type == 3 || type == 4)) {
         return true;
      } else {
         return !this.showCancelledRows && type == 1;
      }
   }

   private boolean isShown(byte type) {
      return !this.isHidden(type);
   }

   /**
    * Does nothing when the same Font object is passed again, even if secondaryFont differs.
    * Otherwise the corner radius and the whole layout are recomputed.
    */
   public void setFonts(Font font, Font secondaryFont) {
      if (this.font != font) {
         this.font = font;
         this.secondaryFont = secondaryFont;
         this.updateIcon();
         this.cornerRadius = this.computeRowHeight(font);
         this.layoutRows();
      }
   }

   /**
    * The icon is scaled to the header height minus 10, with a minimum of 15, and a size of 32 or
    * more uses the large image. A 28 px header gives 18 and the small image.
    */
   private void updateIcon() {
      int size = Math.max(15, this.headerBounds.height - 10);
      this.settingsIcon = IconLoader.loadIconScaled(size >= 32 ? "Settings Large" : "Settings Small", size);
   }
}
