/*
 * Paints a static preview of a price chart from fixed sample values: a sine-shaped series in one
 * of five views, value guides, a time axis of sample hours, an information line and a translucent
 * open/close box. Colors, fonts and flags come from the settings' drawing object and are read
 * again on every paint. paintComponent recomputes the axis strip sizes from the scales font, then
 * calls the painters in a fixed order, so later layers cover earlier ones. Most text and
 * foreground colors pass through resolveColor first, so they differ from the surface under them.
 * dispose clears the model and data references that paintComponent reads, so painting relies on
 * dispose not having run.
 */
package CVS.chart;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.Language;
import CVS.ProductConfig;
import CVS.chart.renderer.BarRenderer2;
import CVS.chart.renderer.BarSize;
import CVS.chart.renderer.BarsDataView;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.ComponentsV2.ColorUtils;
import CVS.util.DateTime;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Opaque component that repaints its full bounds on each paint; the right strip holds value labels
 * and the bottom strip holds time labels.
 */
class ChartPanel2 extends JComponent {
   /**
    * Scales font size, refreshed at the start of every paint before the strip sizes are derived
    * from it.
    */
   private int fontSize;
   /**
    * When true, the information line uses the scales font size instead of the info font settings;
    * reloaded from the drawing properties on each paint.
    */
   private boolean scaleFontSize;
   private ChartSettings2 model;
   private ChartOptions data;
   private BarRenderer2 barPainter;
   /**
    * Makes dispose idempotent: a second call finds the flag set and does nothing.
    */
   private boolean disposed;
   /**
    * Width of the right-hand value strip: 70 until the first paint, then 2 * fontSize + 30, e.g. a
    * 12-point font gives 54.
    */
   protected int valueAxisWidth;
   /**
    * Height of the bottom time strip: 25 for scales fonts up to 26 points, 40 above that.
    */
   protected int timeAxisHeight;

   public ChartPanel2(ChartSettings2 model, ChartOptions data) {
      this.fontSize = (int)FontSizeController.defaultFontSize;
      this.scaleFontSize = false;
      this.valueAxisWidth = 70;
      this.timeAxisHeight = 25;
      this.model = model;
      this.data = data;
      this.barPainter = new BarRenderer2();
      this.disposed = false;
      // Declaring the component opaque is consistent with paintComponent, which fills every pixel
      // of its bounds with the background first.
      this.setOpaque(true);
   }

   public void dispose() {
      // Only the first call releases the references; later calls leave the state unchanged.
      if (!this.disposed) {
         this.model = null;
         this.data = null;
         this.disposed = true;
      }

   }

   // Keeps a color distinguishable from the given background.
   Color resolveColor(Color color, Color background) {
      // Color.equals compares the full RGB and alpha value, so only an exact match is adjusted; a
      // color one step away from the background is returned unchanged.
      if (color.equals(background)) {
         color = ColorUtils.adjustForContrast(color);
      }

      return color;
   }

   /**
    * Layers are drawn bottom to top: background, value guides, time axis, scroll guides, series,
    * strip border lines, information line, then the box in the plot's lower-right corner.
    */
   @Override
   public void paintComponent(Graphics graphics) {
      // Top strip reserved for the information line; paintSeries uses the same 15 pixels as its
      // top offset.
      byte infoHeight = 15;
      InteractionMode mode = InteractionMode.DEFAULT;
      int width = this.getWidth();
      int height = this.getHeight();
      ChartSettings3 drawing = this.model.getDrawing();
      Color background = drawing.getColor("Background");
      FontSettings scalesFont = drawing.getScalesFontSettings();
      // Must run before the strip sizes below, which depend on the current font size.
      this.fontSize = scalesFont.getSize();
      Font font = FontUtils.getEffectiveFont(scalesFont);
      graphics.setFont(font);
      // The property value is cast and unboxed, so it must hold a non-null Boolean.
      this.scaleFontSize = (Boolean)drawing.getProperties().getProperty("Info Use scales font size").getValue();
      if (this.fontSize <= 26) {
         this.timeAxisHeight = 25;
      } else {
         this.timeAxisHeight = 40;
      }

      // Example: font size 30 gives 2 * 30 + 30 = 90 pixels for the value strip.
      this.valueAxisWidth = 2 * this.fontSize + 30;
      graphics.setColor(background);
      graphics.fillRect(0, 0, width, height);
      Color valuesColor = this.resolveColor(drawing.getColor("Values"), background);
      Color gridColor = drawing.getColor("Grid");
      // Called with the strip's left edge, the top, the component's right edge and the plot
      // bottom, so gridlines span from 0 to the strip edge.
      this.paintPriceGuides(graphics, width - this.valueAxisWidth, 0, width, height - this.timeAxisHeight, valuesColor, gridColor);
      Color timeColor = this.resolveColor(drawing.getColor("Time"), background);
      Color timeTickColor = this.resolveColor(drawing.getColor("TimeLine"), background);
      Color specialTimeColor = this.resolveColor(drawing.getColor("SpecialTime"), background);
      Color specialTickColor = this.resolveColor(drawing.getColor("TimeLine"), background);
      // Passes the plot's left edge, the time strip's top, the plot's right edge and the
      // component's bottom.
      this.paintTimeAxis(graphics, 0, height - this.timeAxisHeight, width - this.valueAxisWidth, height, timeColor, timeTickColor, specialTimeColor, specialTickColor, gridColor);
      graphics.setColor(this.resolveColor(drawing.getColor("Scroll"), background));
      int scrollWidth = drawing.getInt("Scroll Width");
      int center;
      int start;
      int end;
      if (drawing.getBoolean("Show Scroll V Axe")) {
         // The vertical guide is centered at 70% of the plot width; with a 500-pixel plot and
         // Scroll Width 5: center 350, start 348, end 353, giving five one-pixel columns. For odd
         // widths the extra column falls right of center.
         center = 70 * (width - this.valueAxisWidth) / 100;
         start = center - (scrollWidth >> 1);
         end = center + scrollWidth - (scrollWidth >> 1);

         for(int lineX = start; lineX < end; ++lineX) {
            // Stops one pixel above the time strip so the guide stays inside the plot.
            graphics.drawLine(lineX, 0, lineX, height - this.timeAxisHeight - 1);
         }
      }

      if (drawing.getBoolean("Show Scroll H Axe")) {
         // Horizontal guide centered at half the plot height, using the same start/end split as
         // the vertical one.
         center = 50 * (height - this.timeAxisHeight) / 100;
         start = center - (scrollWidth >> 1);
         end = center + scrollWidth - (scrollWidth >> 1);

         for(int lineY = start; lineY < end; ++lineY) {
            graphics.drawLine(0, lineY, width - this.valueAxisWidth - 1, lineY);
         }
      }

      // Drawn after the guides and scroll lines so the series covers them, and before the strip
      // border lines so those stay on top.
      this.paintSeries(graphics, width, height, this.model, background);
      graphics.setColor(this.resolveColor(drawing.getColor("TimeLine"), background));
      // The time strip border spans the full width, including under the value strip.
      graphics.drawLine(0, height - this.timeAxisHeight, width, height - this.timeAxisHeight);
      graphics.setColor(this.resolveColor(drawing.getColor("ValuesLine"), background));
      graphics.drawLine(width - this.valueAxisWidth, 0, width - this.valueAxisWidth, height - this.timeAxisHeight - 1);
      Font infoFont;
      if (!this.scaleFontSize) {
         infoFont = FontUtils.getEffectiveFont(drawing.getInfoFontSettings());
      } else {
         // Derives from the scales font at its own size, giving the info text the scales font's
         // size.
         infoFont = FontFactory.deriveFontBySize(font, scalesFont.getSize());
      }

      // The information line and the box share this bold font; measureBoxWidth and
      // measureBoxHeight size the box from it.
      Font boldFont = FontFactory.deriveFontByStyle(infoFont, FontStyle.STYLE_BOLD);
      graphics.setFont(boldFont);
      Color infoColor = this.resolveColor(drawing.getColor("Information"), background);
      Color highColor = this.resolveColor(drawing.getColor("HighValue"), background);
      Color lowColor = this.resolveColor(drawing.getColor("LowValue"), background);
      // The open value appears only when the data has an open price and the Show Open Price
      // setting is on.
      this.paintInformation(graphics, mode, 0, 0, width, infoHeight, infoColor, highColor, lowColor, background, this.data.hasOpenPrice() && drawing.getBoolean("Show Open Price"));
      // paintInformation leaves the plain font set; bold is restored so paintOhlcBox, which reads
      // the Graphics font metrics, draws with the font the box was measured with.
      if (!graphics.getFont().equals(boldFont)) {
         graphics.setFont(boldFont);
      }

      Color boxBackground = drawing.getColor("BoxBg");
      int boxTransparency = drawing.getInt("BoxTrans");
      // These colors are checked against the box fill rather than the panel background, since they
      // are drawn on top of the box.
      Color boxInfoColor = this.resolveColor(infoColor, boxBackground);
      Color boxHighColor = this.resolveColor(highColor, boxBackground);
      Color boxLowColor = this.resolveColor(lowColor, boxBackground);
      int boxWidth = this.measureBoxWidth(boldFont);
      int boxHeight = this.measureBoxHeight(boldFont);
      // The box's right and bottom edges land one pixel inside the plot, because paintOhlcBox
      // draws lines out to x + width and y + height.
      this.paintOhlcBox(graphics, width - this.valueAxisWidth - 1 - boxWidth, height - this.timeAxisHeight - 1 - boxHeight, boxWidth, boxHeight, boxBackground, boxInfoColor, boxHighColor, boxLowColor, boxTransparency);
      if (!graphics.getFont().equals(boldFont)) {
         graphics.setFont(boldFont);
      }

   }

   /**
    * Picks a painter by the exact view name; any other name draws no series. The plot rectangle
    * starts 15 pixels down, below the information line, and its height leaves one more pixel above
    * the time strip.
    */
   void paintSeries(Graphics graphics, int width, int height, ChartSettings2 settings, Color background) {
      byte left = 0;
      byte top = 15;
      ChartDisplayOptions chartModel = settings.getChartModel();
      String view = chartModel.getActiveDataView();
      boolean antialias = this.needsAntialiasing(view);
      Graphics2D g2 = (Graphics2D)graphics;
      // Antialiasing is turned on only for the curve views and reset to default afterwards,
      // because the same Graphics goes on to draw the information line and the box.
      if (antialias) {
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      }

      PropertyContainer viewSettings;
      if (view.equals("Bars")) {
         viewSettings = chartModel.getViewSettings("Bars");
         this.paintBars(graphics, background, left, top, width - this.valueAxisWidth, height - this.timeAxisHeight - 15 - 1, viewSettings);
      } else if (view.equals("Lines")) {
         viewSettings = chartModel.getViewSettings("Lines");
         this.paintLines(graphics, background, left, top, width - this.valueAxisWidth, height - this.timeAxisHeight - 15 - 1, viewSettings);
      } else if (view.equals("Area")) {
         viewSettings = chartModel.getViewSettings("Area");
         this.paintArea(graphics, background, left, top, width - this.valueAxisWidth, height - this.timeAxisHeight - 15 - 1, viewSettings);
      } else if (view.equals("Candles")) {
         viewSettings = chartModel.getViewSettings("Candles");
         this.paintCandles(graphics, background, left, top, width - this.valueAxisWidth, height - this.timeAxisHeight - 15 - 1, viewSettings);
      } else if (view.equals("Points And Figure")) {
         viewSettings = chartModel.getViewSettings("Points And Figure");
         this.paintPointsAndFigure(graphics, background, left, top, width - this.valueAxisWidth, height - this.timeAxisHeight - 15 - 1, viewSettings);
      }

      if (antialias) {
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
      }

   }

   /**
    * Case-sensitive: only the exact names "Area" and "Lines" get antialiasing; null returns false.
    */
   public boolean needsAntialiasing(String view) {
      if (view == null) {
         return false;
      } else {
         return view.equals("Area") || view.equals("Lines");
      }
   }

   /**
    * Places one bar every 6 pixels on a single sine period across the plot width, alternating the
    * high and low colors starting with high.
    */
   private void paintBars(Graphics graphics, Color background, int x, int y, int width, int height, PropertyContainer settings) {
      // The wick spans 2 * 5 = 10 pixels and the body 2 * 3 = 6 pixels around each bar's center.
      byte wickHalf = 5;
      byte bodyHalf = 3;
      int left = x;
      int middle = y + (height >> 1);
      boolean high = true;
      Color highColor = (Color)settings.getProperty("High Bar Color").getValue();
      Color lowColor = (Color)settings.getProperty("Low Bar Color").getValue();
      BarSize barSize = BarsDataView.getBarSize(settings);

      // With left 0 and width 500 the bars sit at x = 0, 6, ..., 498: 84 bars, all left of width -
      // 1.
      for(int barX = left; barX < width + left - 1; barX += 6) {
         // The amplitude is (height - 10) / 2, so the 5-pixel wick ends stay inside the plot.
         // Example, width 500, barX 125: sin(pi / 2) = 1, so the center is at the amplitude below
         // the middle, since screen y grows downward.
         int center = (int)((double)(height - 10) * Math.sin((double)(barX * 2) * Math.PI / (double)width) / 2.0D) + middle;
         int wickTop = center - wickHalf;
         int wickBottom = center + wickHalf;
         int bodyBottom = center + bodyHalf;
         int bodyTop = center - bodyHalf;
         Color barColor = lowColor;
         if (high) {
            barColor = highColor;
         }

         this.barPainter.drawBar(graphics, bodyBottom, bodyTop, wickTop, wickBottom, barX, bodyBottom, bodyTop, wickTop, wickBottom, barColor, barSize);
         // Flipping after each bar alternates the high and low colors.
         high = !high;
      }

   }

   /**
    * Strokes one sine period across the width with one path point per pixel and an amplitude of
    * half the plot height, in the Line Color checked against the background.
    */
   private void paintLines(Graphics graphics, Color background, int x, int y, int width, int height, PropertyContainer settings) {
      float left = (float)x;
      float middle = (float)(y + (height >> 1));
      Graphics2D g2 = (Graphics2D)graphics;
      // Pure stroke control keeps the curve at exact subpixel positions; it is reset to default at
      // the end.
      g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
      Stroke oldStroke = g2.getStroke();
      g2.setPaint(this.resolveColor((Color)settings.getProperty("Line Color").getValue(), background));
      int lineWidth = (Integer)settings.getProperty("Line Width").getValue();
      // Any style value other than "Interrupted" draws a solid line.
      if (settings.getProperty("Line Style").getValue().toString().equals("Interrupted")) {
         // Dash pattern of three widths on and one off, e.g. Line Width 2 gives 6 on, 2 off. A
         // width of 0 makes every dash length zero, which BasicStroke rejects with an
         // IllegalArgumentException.
         float[] dash = new float[]{(float)(lineWidth * 3), (float)lineWidth};
         g2.setStroke(new BasicStroke((float)lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, (float)lineWidth, dash, 0.0F));
      } else {
         g2.setStroke(new BasicStroke((float)lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      }

      GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

      for(float offset = 0.0F; offset < (float)width; ++offset) {
         // Example, width 400 and offset 100: sin(pi / 2) = 1, so dy = height / 2 and the point
         // lies at the plot bottom.
         float dy = (float)((double)height * Math.sin((double)(offset * 2.0F) * Math.PI / (double)width) / 2.0D);
         if (offset == 0.0F) {
            path.moveTo(left + offset, middle + dy);
         } else {
            path.lineTo(left + offset, middle + dy);
         }
      }

      g2.draw(path);
      // The stroke is restored so the later strip lines and text are not drawn with the series
      // width.
      g2.setStroke(oldStroke);
      g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
   }

   /**
    * Fills the region under one sine period down to the plot bottom, then strokes the curve alone
    * in a darker shade. The fill and the outline come from two paths built in the same loop.
    */
   private void paintArea(Graphics graphics, Color background, int x, int y, int width, int height, PropertyContainer settings) {
      float left = (float)x;
      float middle = (float)(y + (height >> 1));
      Graphics2D g2 = (Graphics2D)graphics;
      g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
      Stroke oldStroke = g2.getStroke();
      g2.setPaint(this.resolveColor((Color)settings.getProperty("Area Color").getValue(), background));
      int lineWidth = (Integer)settings.getProperty("Line Width").getValue();
      g2.setStroke(new BasicStroke((float)lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
      GeneralPath area = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
      GeneralPath outline = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

      for(float offset = 0.0F; offset < (float)width; ++offset) {
         float dy = (float)((double)height * Math.sin((double)(offset * 2.0F) * Math.PI / (double)width) / 2.0D);
         if (offset == 0.0F) {
            area.moveTo(left + offset, middle + dy);
            outline.moveTo(left + offset, middle + dy);
         } else {
            area.lineTo(left + offset, middle + dy);
            outline.lineTo(left + offset, middle + dy);
         }
      }

      // These two points close the fill along the plot bottom. middle + height / 2 equals y +
      // height for an even height and y + height - 1 for an odd one.
      area.lineTo(left + (float)width, middle + (float)(height / 2));
      area.lineTo(left, middle + (float)(height / 2));
      area.closePath();
      g2.fill(area);
      // The outline uses the darker area color, checked against the background again, since
      // darkening can produce a color equal to it.
      g2.setPaint(this.resolveColor(((Color)settings.getProperty("Area Color").getValue()).darker(), background));
      g2.draw(outline);
      g2.setStroke(oldStroke);
      g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
   }

   /**
    * Places candles like paintBars, every 6 pixels on one sine period. The "Large" size gives a
    * 5-pixel body, otherwise 3 pixels. With wick color on, the large body's outer columns and its
    * top and bottom edges are drawn in the wick color.
    */
   private void paintCandles(Graphics graphics, Color background, int x, int y, int width, int height, PropertyContainer settings) {
      byte wickHalf = 5;
      byte bodyHalf = 3;
      int left = x;
      int middle = y + (height >> 1);
      boolean high = true;
      Color highColor = (Color)settings.getProperty("High Candle Color").getValue();
      Color lowColor = (Color)settings.getProperty("Low Candle Color").getValue();
      Color wicksColor = (Color)settings.getProperty("Wicks Color").getValue();
      Boolean wicksEnabled = (Boolean)settings.getProperty("Enable Wicks Color").getValue();
      Property sizeProperty = settings.getProperty("Candle Size");
      boolean large = false;
      if (sizeProperty.getValue().toString().equals("Large")) {
         large = true;
      }

      // The high and low colors are checked against the background unless both the wick color is
      // enabled and the size is "Large".
      if (!wicksEnabled || !large) {
         lowColor = this.resolveColor(lowColor, background);
         highColor = this.resolveColor(highColor, background);
      }

      Color wickColor = this.resolveColor(wicksColor, background);

      for(int candleX = left; candleX < width + left - 1; candleX += 6) {
         int center = (int)((double)(height - 10) * Math.sin((double)(candleX * 2) * Math.PI / (double)width) / 2.0D) + middle;
         int wickTop = center - wickHalf;
         int wickBottom = center + wickHalf;
         int bodyBottom = center + bodyHalf;
         int bodyTop = center - bodyHalf;
         // The body color is set first. When wick color is off, the wick below is therefore drawn
         // in the candle's own color.
         if (high) {
            graphics.setColor(highColor);
         } else {
            graphics.setColor(lowColor);
         }

         if (large) {
            if (wicksEnabled) {
               graphics.setColor(wickColor);
            }

            graphics.drawLine(candleX, wickTop, candleX, wickBottom);
            if (high) {
               graphics.setColor(highColor);
            } else {
               graphics.setColor(lowColor);
            }

            graphics.drawLine(candleX - 1, bodyBottom, candleX - 1, bodyTop);
            graphics.drawLine(candleX, bodyBottom, candleX, bodyTop);
            graphics.drawLine(candleX + 1, bodyBottom, candleX + 1, bodyTop);
            if (wicksEnabled) {
               graphics.setColor(wickColor);
            }

            // These outer columns widen the large body to 5 pixels; they take the body color when
            // wick color is off.
            graphics.drawLine(candleX - 2, bodyBottom, candleX - 2, bodyTop);
            graphics.drawLine(candleX + 2, bodyBottom, candleX + 2, bodyTop);
            if (wicksEnabled) {
               // Closes the top and bottom edges, completing the wick-colored frame around the
               // large body.
               graphics.drawLine(candleX - 2, bodyBottom, candleX + 2, bodyBottom);
               graphics.drawLine(candleX - 2, bodyTop, candleX + 2, bodyTop);
            }
         } else {
            if (wicksEnabled) {
               graphics.setColor(wickColor);
            }

            graphics.drawLine(candleX, wickTop, candleX, wickBottom);
            if (high) {
               graphics.setColor(highColor);
            } else {
               graphics.setColor(lowColor);
            }

            graphics.drawLine(candleX - 1, bodyBottom, candleX - 1, bodyTop);
            graphics.drawLine(candleX, bodyBottom, candleX, bodyTop);
            graphics.drawLine(candleX + 1, bodyBottom, candleX + 1, bodyTop);
         }

         high = !high;
      }

   }

   /**
    * Draws alternating columns of crosses and circles from a fixed array of column lengths. A
    * first pass walks the column levels to find their span and derive the vertical step; a second
    * pass draws the marks column by column.
    */
   void paintPointsAndFigure(Graphics graphics, Color background, int x, int y, int width, int height, PropertyContainer settings) {
      int left = x;
      int middle = y + (height >> 1);
      Color xColor = this.resolveColor((Color)settings.getProperty("X Color").getValue(), background);
      Color oColor = this.resolveColor((Color)settings.getProperty("O Color").getValue(), background);
      String barSize = (String)settings.getProperty("Bar Size").getValue();
      boolean large = false;
      if (barSize.equals("Large")) {
         large = true;
      }

      boolean rising = true;
      // column lengths of the sample X/O chart
      int[] columns = new int[]{0, 6, 3, 2, 4, 6, 3, 1, 4, 5, 3, 2, 2, 2, 3, 4, 2, 4, 3, 2, 5, 3, 1, 3, 2, 1, 4, 1, 2, 7, 2, 2};
      // The level walk starts at 3. Even indices go down by length + 1 and odd indices go up by
      // length + 1: 3 becomes 2, 9, 5, 8, and so on.
      int startLevel = 3;
      int highest = 0;
      int peak = 0;
      int level = startLevel;

      for(int index = 0; index < columns.length; ++index) {
         if (index % 2 == 1) {
            level = level + columns[index] + 1;
         } else {
            level = level - columns[index] - 1;
         }

         // For this array the lowest level reached is 2, so the minimum stays at its initial 0,
         // while the maximum reaches 11; range is 11 and a 220-pixel plot gives a 20-pixel step.
         highest = Math.min(level, highest);
         peak = Math.max(level, peak);
      }

      int range = Math.abs(peak - highest);
      int step;
      // A zero range would divide by zero, so a 10-pixel step is used instead.
      if (range == 0) {
         step = 10;
      } else {
         step = height / range;
      }

      // Example: width 480 gives 480 / 32 = 15 pixels per column. A width under 32 gives 0; the
      // column-count break below is then what ends the loop.
      int columnWidth = width / columns.length;
      int cellY = (height >> 1) - step;
      int column = 0;

      for(int cellX = 0; cellX < width; cellX += columnWidth) {
         // The direction flips at the start of each column, so column 0, of length 0, is a falling
         // column with no marks, and the crosses begin at column 1.
         if (rising) {
            rising = false;
            // After a column, cellY sits one step past its last mark, so moving back two steps
            // starts the new column one step short of that mark.
            cellY += 2 * step;
         } else {
            rising = true;
            cellY -= 2 * step;
         }

         for(int cell = 0; cell < columns[column]; ++cell) {
            if (rising) {
               // Each mark is drawn at left + cellX, middle + cellY.
               this.drawCross(graphics, xColor, left, middle, cellX, cellY, large);
            } else {
               this.drawCircle(graphics, oColor, left, middle, cellX, cellY, large);
            }

            if (rising) {
               cellY -= step;
            } else {
               cellY += step;
            }
         }

         ++column;
         if (column >= columns.length) {
            break;
         }
      }

   }

   /**
    * Draws two diagonals 2 * size + 1 pixels long, with size 2, or 3 when large. The large form
    * adds four short strokes from just above and below the center to thicken the X.
    */
   private void drawCross(Graphics graphics, Color color, int x, int y, int dx, int dy, boolean large) {
      int size = 2 + (large ? 1 : 0);
      x += dx;
      y += dy;
      graphics.setColor(color);
      graphics.drawLine(x - size, y - size, x + size, y + size);
      graphics.drawLine(x - size, y + size, x + size, y - size);
      if (large) {
         graphics.drawLine(x, y - 1, x + size - 1, y - size);
         graphics.drawLine(x, y - 1, x - size + 1, y - size);
         graphics.drawLine(x, y + 1, x + size - 1, y + size);
         graphics.drawLine(x, y + 1, x - size + 1, y + size);
      }

   }

   /**
    * Draws four sides of a small ring around the point: at plus or minus 2 pixels, or 3 when
    * large, with the corners left open. The large form adds an inner square at plus or minus 2 to
    * thicken it.
    */
   private void drawCircle(Graphics graphics, Color color, int x, int y, int dx, int dy, boolean large) {
      byte halfWidth = 1;
      byte halfHeight = 1;
      int extra = large ? 1 : 0;
      x += dx;
      y += dy;
      graphics.setColor(color);
      graphics.drawLine(x - halfWidth - extra, y - halfHeight - 1 - extra, x + halfWidth + extra, y - halfHeight - 1 - extra);
      graphics.drawLine(x - halfWidth - extra, y + halfHeight + 1 + extra, x + halfWidth + extra, y + halfHeight + 1 + extra);
      graphics.drawLine(x - halfHeight - 1 - extra, y - halfWidth - extra, x - halfHeight - 1 - extra, y + halfWidth + extra);
      graphics.drawLine(x + halfHeight + 1 + extra, y - halfWidth - extra, x + halfHeight + 1 + extra, y + halfWidth + extra);
      if (large) {
         graphics.drawLine(x - halfWidth - extra, y - halfHeight - extra, x + halfWidth + extra, y - halfHeight - extra);
         graphics.drawLine(x - halfWidth - extra, y + halfHeight + extra, x + halfWidth + extra, y + halfHeight + extra);
         graphics.drawLine(x - halfWidth - extra, y - halfHeight - extra, x - halfWidth - extra, y + halfHeight + extra);
         graphics.drawLine(x + halfWidth + extra, y - halfHeight - extra, x + halfWidth + extra, y + halfHeight + extra);
      }

   }

   /**
    * Draws three fixed labels at 75%, 50% and 25% of the height from y, so the smallest value is
    * lowest on screen. Each gridline runs from 0 to the strip's left edge, with the label baseline
    * on the line. Example: a 300-pixel plot puts guides at 225, 150 and 75.
    */
   private void paintPriceGuides(Graphics graphics, int x, int y, int width, int height, Color textColor, Color gridColor) {
      String[] labels = new String[]{"25.00", "50.00", "75.00"};
      int textX = x + 5;
      int lineY = y + (int)((double)height * 0.75D);
      // A guide whose y would fall at or below the plot bottom is skipped.
      if (lineY < height) {
         graphics.setColor(textColor);
         this.drawText(graphics, labels[0], textX, lineY);
         graphics.setColor(gridColor);
         graphics.drawLine(0, lineY, x, lineY);
      }

      lineY = y + (int)((double)height * 0.5D);
      if (lineY < height) {
         graphics.setColor(textColor);
         this.drawText(graphics, labels[1], textX, lineY);
         graphics.setColor(gridColor);
         graphics.drawLine(0, lineY, x, lineY);
      }

      lineY = y + (int)((double)height * 0.25D);
      if (lineY < height) {
         graphics.setColor(textColor);
         this.drawText(graphics, labels[2], textX, lineY);
         graphics.setColor(gridColor);
         graphics.drawLine(0, lineY, x, lineY);
      }

   }

   /**
    * Builds a DateTime from the sample time text and formats its millis in the product language's
    * locale. English uses the SHORT time style; other languages use FULL and keep only the text
    * before the first space.
    */
   private String formatTime(String time) {
      DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, ProductConfig.getLanguage().getLocale());
      if (ProductConfig.getLanguage() != Language.LANGUAGE_EN) {
         format = DateFormat.getTimeInstance(DateFormat.FULL, ProductConfig.getLanguage().getLocale());
      }

      DateTime dateTime = new DateTime(time);
      String text = format.format(new Date(dateTime.getMillis()));
      if (ProductConfig.getLanguage() != Language.LANGUAGE_EN) {
         text = text.substring(0, text.indexOf(" "));
      }

      return text;
   }

   /**
    * Spaces ticks by fractions of the plot width and draws a tick, label or gridline only where it
    * fits. Each tick is 3 pixels tall, its label baseline sits textOffset below the strip top, and
    * its gridline runs from the panel top down to the strip.
    */
   private void paintTimeAxis(Graphics graphics, int x, int y, int width, int height, Color textColor, Color tickColor, Color specialTextColor, Color specialTickColor, Color gridColor) {
      String[] labels = new String[]{this.formatTime("8:00 PM"), this.formatTime("9:00 PM"), this.formatTime("10:00 PM"), Messages.getMessage("General", "id_tue"), this.formatTime("2:00 AM"), this.formatTime("3:00 AM"), this.formatTime("4:00 AM")};
      int textY = y;
      FontMetrics metrics = graphics.getFontMetrics();
      int tickX = x;
      // The label offset is at least 20 pixels: a 16-pixel font height gives 20, a 34-pixel one
      // gives 26.
      int textOffset = Math.max(20, metrics.getHeight() - 8);
      // If the first label is narrower than 20% of the width, ticks go at 0% and 20% with the
      // first and third labels; otherwise a single tick at 10% shows the second label.
      if (metrics.stringWidth(labels[0]) < (int)((double)width * 0.2D)) {
         graphics.setColor(tickColor);
         graphics.drawLine(tickX, y, tickX, y + 2);
         graphics.setColor(textColor);
         this.drawText(graphics, labels[0], tickX, textY + textOffset);
         graphics.setColor(gridColor);
         graphics.drawLine(tickX, 0, tickX, y);
         tickX = x + (int)((double)width * 0.2D);
         graphics.setColor(tickColor);
         graphics.drawLine(tickX, y, tickX, y + 2);
         graphics.setColor(textColor);
         this.drawText(graphics, labels[2], tickX, textY + textOffset);
         graphics.setColor(gridColor);
         graphics.drawLine(tickX, 0, tickX, y);
      } else {
         tickX = x + (int)((double)width * 0.1D);
         graphics.setColor(tickColor);
         graphics.drawLine(tickX, y, tickX, y + 2);
         graphics.setColor(textColor);
         this.drawText(graphics, labels[1], tickX, textY + textOffset);
         graphics.setColor(gridColor);
         graphics.drawLine(tickX, 0, tickX, y);
      }

      tickX = x + (int)((double)width * 0.4D);
      // The day label at 40% uses a less-than-or-equal test, so a label exactly 20% wide is still
      // drawn.
      if (metrics.stringWidth(labels[3]) <= (int)((double)width * 0.2D)) {
         graphics.setColor(specialTickColor);
         graphics.drawLine(tickX, y, tickX, y + 2);
         graphics.setColor(specialTextColor);
         this.drawText(graphics, labels[3], tickX, textY + textOffset);
         graphics.setColor(gridColor);
         graphics.drawLine(tickX, 0, tickX, y);
      }

      tickX = x + (int)((double)width * 0.6D);
      // The width test uses the seventh label; if it fits, ticks at 60% and 80% show the fifth and
      // seventh labels, otherwise a single tick at 70% shows the sixth.
      if (metrics.stringWidth(labels[6]) < (int)((double)width * 0.2D)) {
         graphics.setColor(tickColor);
         graphics.drawLine(tickX, y, tickX, y + 2);
         graphics.setColor(textColor);
         this.drawText(graphics, labels[4], tickX, textY + textOffset);
         graphics.setColor(gridColor);
         graphics.drawLine(tickX, 0, tickX, y);
         tickX = x + (int)((double)width * 0.8D);
         graphics.setColor(tickColor);
         graphics.drawLine(tickX, y, tickX, y + 2);
         graphics.setColor(textColor);
         this.drawText(graphics, labels[6], tickX, textY + textOffset);
         graphics.setColor(gridColor);
         graphics.drawLine(tickX, 0, tickX, y);
      } else {
         tickX = x + (int)((double)width * 0.7D);
         graphics.setColor(tickColor);
         graphics.drawLine(tickX, y, tickX, y + 2);
         graphics.setColor(textColor);
         this.drawText(graphics, labels[5], tickX, textY + textOffset);
         graphics.setColor(gridColor);
         graphics.drawLine(tickX, 0, tickX, y);
      }

   }

   /**
    * Writes the title, then an optional bold "O:" with its value and a bold "C:" with its value. A
    * cursor advances across the line. Each value is drawn in the background color over a box
    * painted by BorderPainter in the low or high color, and the method leaves the plain font set.
    */
   private void paintInformation(Graphics graphics, InteractionMode mode, int x, int y, int width, int height, Color textColor, Color highColor, Color lowColor, Color background, boolean showOpen) {
      FontMetrics metrics = graphics.getFontMetrics();
      int textX = x + 2;
      int top = y + 2;
      String title = Messages.getMessage("Properties", "Preview");
      graphics.setColor(textColor);
      int ascent = metrics.getAscent();
      // Subtracting one from top + ascent lifts the baseline one pixel.
      int baseline = top + ascent - 1;
      this.drawText(graphics, title, textX, baseline);
      int cursorX = textX + metrics.stringWidth(title) + metrics.stringWidth(" ");
      Font font = graphics.getFont();
      Font plainFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
      Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
      if (showOpen) {
         graphics.setFont(boldFont);
         FontMetrics openMetrics = graphics.getFontMetrics();
         String openLabel = "O:";
         // Each label and value width gets 2 pixels of padding, and text is drawn one pixel inside
         // it.
         int labelWidth = openMetrics.stringWidth(openLabel) + 2;
         this.drawText(graphics, openLabel, cursorX + 1, baseline);
         cursorX += labelWidth;
         graphics.setFont(plainFont);
         openMetrics = graphics.getFontMetrics();
         String openValue = "54.00";
         int valueWidth = openMetrics.stringWidth(openValue) + 2;
         (new BorderPainter(lowColor, true)).paint(graphics, mode, cursorX, top, valueWidth, ascent);
         graphics.setColor(background);
         this.drawText(graphics, openValue, cursorX + 1, baseline);
         cursorX += valueWidth + openMetrics.stringWidth(" ");
      }

      graphics.setFont(boldFont);
      FontMetrics closeMetrics = graphics.getFontMetrics();
      String closeLabel = "C:";
      int labelWidth = closeMetrics.stringWidth(closeLabel) + 2;
      // The open value left the background color set, so the label color must be restored before
      // "C:".
      graphics.setColor(textColor);
      this.drawText(graphics, closeLabel, cursorX + 1, baseline);
      cursorX += labelWidth;
      graphics.setFont(plainFont);
      closeMetrics = graphics.getFontMetrics();
      String closeValue = "66.00";
      int valueWidth = closeMetrics.stringWidth(closeValue) + 2;
      (new BorderPainter(highColor, true)).paint(graphics, mode, cursorX, top, valueWidth, ascent);
      graphics.setColor(background);
      this.drawText(graphics, closeValue, cursorX + 1, baseline);
      cursorX += valueWidth;
   }

   /**
    * Fills the box with partial alpha, then draws an opaque two-ring bevel and two rows of label
    * and value. Open is paired with the low color and Close with the high color.
    */
   private void paintOhlcBox(Graphics graphics, int x, int y, int width, int height, Color background, Color labelColor, Color highColor, Color lowColor, int transparency) {
      Graphics2D g2 = (Graphics2D)graphics;
      Composite oldComposite = g2.getComposite();
      // BoxTrans is a percentage of opacity, so 60 gives alpha 0.6. AlphaComposite rejects alpha
      // outside 0 to 1, so the setting must lie between 0 and 100.
      AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)transparency / 100.0F);
      g2.setComposite(alpha);
      graphics.setColor(background);
      graphics.fillRect(x, y, width, height);
      // The composite is restored right after the fill so the bevel and text are drawn fully
      // opaque.
      g2.setComposite(oldComposite);
      Color light = this.lighten(background);
      Color dark = this.darken(background);
      // The outer two rings are light at top and left and dark at bottom and right; the inner two
      // rings reverse this, giving a raised edge around a sunken face.
      graphics.setColor(light);
      graphics.drawLine(x, y, x + width, y);
      graphics.drawLine(x, y, x, y + height);
      graphics.drawLine(x + 1, y + 1, x + width - 1, y + 1);
      graphics.drawLine(x + 1, y + 1, x + 1, y + height - 1);
      graphics.setColor(dark);
      graphics.drawLine(x, y + height, x + width, y + height);
      graphics.drawLine(x + width, y, x + width, y + height);
      graphics.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
      graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
      graphics.drawLine(x + 2, y + 2, x + width - 2, y + 2);
      graphics.drawLine(x + 2, y + 2, x + 2, y + height - 2);
      graphics.drawLine(x + 3, y + 3, x + width - 3, y + 3);
      graphics.drawLine(x + 3, y + 3, x + 3, y + height - 3);
      graphics.setColor(light);
      graphics.drawLine(x + 2, y + height - 2, x + width - 2, y + height - 2);
      graphics.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 2);
      graphics.drawLine(x + 3, y + height - 3, x + width - 3, y + height - 3);
      graphics.drawLine(x + width - 3, y + 3, x + width - 3, y + height - 3);
      FontMetrics metrics = graphics.getFontMetrics();
      int textX = x + 5;
      int textY = y + metrics.getAscent() + 5;
      graphics.setColor(labelColor);
      this.drawText(graphics, Messages.getMessage("Properties", "Open"), textX, textY);
      graphics.setColor(lowColor);
      String value = "54.00";
      // Both values start 10 pixels past the wider of the two labels, so they line up in one
      // column.
      int valueOffset = Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Open")), metrics.stringWidth(Messages.getMessage("Properties", "Close"))) + 10;
      textX += valueOffset;
      this.drawText(graphics, value, textX, textY);
      textX -= valueOffset;
      // The second row's baseline sits one font height plus 5 pixels below the first.
      textY += metrics.getHeight() + 5;
      graphics.setColor(labelColor);
      this.drawText(graphics, Messages.getMessage("Properties", "Close"), textX, textY);
      graphics.setColor(highColor);
      value = "66.00";
      textX += valueOffset;
      this.drawText(graphics, value, textX, textY);
   }

   /**
    * Adds the headroom h = 255 minus the largest channel, scales by 1.3, subtracts h again and
    * caps each channel at 255. Example: (100, 50, 0) with h = 155 gives (176, 111, 46). Black
    * gives (76, 76, 76). The result is opaque.
    */
   private Color lighten(Color color) {
      int red = color.getRed();
      int green = color.getGreen();
      int blue = color.getBlue();
      double factor = 1.3D;
      int headroom = Math.max(Math.max(red, green), blue);
      headroom = 255 - headroom;
      return new Color(Math.min((int)((double)(red + headroom) * factor - (double)headroom), 255), Math.min((int)((double)(green + headroom) * factor - (double)headroom), 255), Math.min((int)((double)(blue + headroom) * factor - (double)headroom), 255));
   }

   /**
    * Scales each channel by 0.7 and truncates, e.g. 200 becomes 140; the result is opaque.
    */
   private Color darken(Color color) {
      int red = color.getRed();
      int green = color.getGreen();
      int blue = color.getBlue();
      double factor = 0.7D;
      return new Color((int)((double)red * factor), (int)((double)green * factor), (int)((double)blue * factor));
   }

   /**
    * Swaps in the desktop text hints only for this one string, then restores the caller's hints,
    * so a hint set by a painter, such as the series antialiasing, survives the call.
    */
   private void drawText(Graphics graphics, String text, int x, int y) {
      Graphics2D g2 = (Graphics2D)graphics;
      RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
      Map hints = hintsCache.getHints(g2);
      hintsCache.setHints(g2, hintsCache.getDesktopHints());
      g2.drawString(text, x, y);
      hintsCache.setHints(g2, hints);
   }

   private int measureBoxWidth(Font font) {
      FontMetrics metrics = FallbackFont.getMetrics(font);
      String openLabel = Messages.getMessage("Properties", "Open");
      String closeLabel = Messages.getMessage("Properties", "Close");
      // Example: a 40-pixel widest label and a 7-pixel '0' give 40 + 35 - 10 + 30 = 95 pixels.
      return Math.max(metrics.stringWidth(openLabel), metrics.stringWidth(closeLabel)) + metrics.charWidth('0') * 5 - 10 + 30;
   }

   private int measureBoxHeight(Font font) {
      // Two text rows plus 15 pixels of padding, e.g. a 16-pixel font height gives 47.
      return 15 + FallbackFont.getMetrics(font).getHeight() * 2;
   }
}
