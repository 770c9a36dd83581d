package CVS.whatif.plotter;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;
import CVS.orderentry.watermark.UiScale;
import CVS.util.Sorter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * <b> Legend panel </b>
 * Legend panel represents customized legenda on What If plotter.
 */
class LegendPanel extends LifecycleObject {

  private int x;
  private int y;
  private int width;
  private int height;
  private int rowHeight;
  private int borderWidth;
  private ContractDetails scenario;
  private PlotterSettings settings;
  private ObjectList entries;
  private OutputMeasure verticalType;
  private InputVariable horizontalType;
  private Font font;
  private ValueComparator entrySorter;

  /**
   * Constructor
   *
   * @param    settings            plotter settings
   * @param    scenario            contract, might be null
   */
  public LegendPanel(PlotterSettings settings, ContractDetails scenario) {
    super();
    this.settings=settings;
    this.scenario=scenario;
    entries=new ObjectList();
    entrySorter=new ValueComparator(this);
    font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    // Each row is the font height plus 4 pixels of padding; the title row and every entry row use
    // it.
    rowHeight=FallbackFont.getMetrics(font).getHeight()+4;
    borderWidth=1;
  }

  @Override 
  public void release() {
    if(isReleased2()) return;
    entries.release();
    super.release();
  }

  /**
   * Get x position
   *
   * @return    x position
   */
  public int getX() {
    return x;
  }

  /**
   * Get y position
   *
   * @return    y position
   */
  public int getY() {
    return y;
  }

  /**
   * Get width
   *
   * @return    width
   */
  public int getWidth() {
    return width;
  }

  /**
   * Get height
   *
   * @return    height
   */
  public int getHeight() {
    return height;
  }

  /**
   * Return true if this info panel is not empty and should be displayed
   *
   * @return    true if not empty
   */
  public boolean hasEntries() {
    return entries.size()>0;
  }

  /**
   * Set position
   *
   * @param    x                   x position
   * @param    y                   y postion
   */
  public void setPosition(int x, int y) {
    this.x=x;
    this.y=y;
  }

  /**
   * Update component.
   *
   * @param    series              series list
   * @param    verticalType        current vertical type
   * @param    horizontalType      current horizontal type
   */
  public void update(ObjectListView series, OutputMeasure verticalType, InputVariable horizontalType) {
    this.verticalType=verticalType;
    this.horizontalType=horizontalType;
    // Entries are replaced under the lock that paint() uses to read them.
    synchronized(entries) {
      entries.clear();
      entries.addAll(series);
    }
    // Height is one title row, one row per series and the border on both sides, e.g. rowHeight 18,
    // 3 series, border 1: 18+54+2 = 74.
    int h=rowHeight+rowHeight*series.size()+2*borderWidth;
    // Width does not depend on the labels; longer text is not measured.
    this.width=UiScale.scaleDimension(120)+2*borderWidth;
    this.height=h;
  }

  /**
   * Paint component
   *
   * @param    g                   graphics
   * @param    referenceMarker     reference marker
   * @param    crossMarker         cross marker
   * @param    min                 min vertical range value
   * @param    max                 max vertical math value
   */
  public void paint(Graphics g, PlotPoint referenceMarker, CrosshairPoint crossMarker, double min, double max) {
    g.setFont(font);
    drawBackground(g, x, y, width, height);
    FontMetrics fm=g.getFontMetrics();
    drawTitle(g, fm, x+borderWidth, y+borderWidth, width-2*borderWidth, rowHeight, verticalType);
    // The crosshair's horizontal value comes first, then the reference marker; if both are NaN
    // only the background and title are drawn.
    double value=resolveValue(horizontalType, referenceMarker, crossMarker);
    if(Double.isNaN(value)) return;
    // Entries are copied under the lock into a separate list, so sorting never reorders the shared
    // list and the lock is not held while drawing.
    ObjectList entryList=new ObjectList(entries.size());
    synchronized(entries) {
      for(InterpolatedCurve series: (Iterable<InterpolatedCurve>)entries) {
        LegendEntry entry=new LegendEntry(this);
        // Each series is interpolated at the chosen horizontal value.
        entry.value=valueAt(series, value);
        entry.text=LabelFormatter.formatByValueKind(scenario, verticalType, entry.value, min, max);
        entry.color=series.getSeries().getStyle().getColor();
        entryList.add(entry);
      }
    }
    Sorter.sort(entryList, entrySorter);
    int px=x+borderWidth;
    int py=y+borderWidth+rowHeight;
    int pw=width-2*borderWidth;
    int ph=rowHeight;
    for(LegendEntry entry: (Iterable<LegendEntry>)entryList) {
      drawEntry(g, fm, px, py, pw, ph, entry.text, entry.color);
      py+=ph;
    }
    entryList.release();
  }

  /**
   * Draw background
   *
   * @param    g                   graphics
   * @param    x                   x position
   * @param    y                   y position
   * @param    w                   width
   * @param    h                   height
   */
  private void drawBackground(Graphics g, int x, int y, int w, int h) {
    g.setColor(settings.getColor(ColorKey.INFO_AREA_BACKGROUND));
    g.fillRect(x, y, w, h);
    g.setColor(settings.getColor(ColorKey.INFO_TITLE_BACKGROUND));
    // The border is drawn as borderWidth nested one-pixel rectangles; the -1 is needed because
    // drawRect covers w+1 by h+1 pixels.
    for(int i=0; i<borderWidth; i++) {
      g.drawRect(x+i, y+i, w-2*i-1, h-2*i-1);
    }
  }

  /**
   * Draw text
   *
   * @param    g                   graphics
   * @param    s                   text
   * @param    x                   x position
   * @param    y                   y position
   * @param    foreground          text color
   */
  private void drawText(Graphics g, String s, int x, int y, Color foreground) {
    StyledGraphics styled=new StyledGraphics(g, foreground);
    styled.drawText(s, x, y);
    styled.release();
  }

  /**
   * Draw title
   *
   * @param    g                   graphics
   * @param    fm                  font metrics
   * @param    px                  x position
   * @param    py                  y position
   * @param    pw                  panel width
   * @param    ph                  panel height
   * @param    verticalType        current vertical type
   */
  private void drawTitle(Graphics g, FontMetrics fm, int px, int py, int pw, int ph, OutputMeasure verticalType) {
    String title=LabelFormatter.valueTitle(verticalType);
    g.setColor(settings.getColor(ColorKey.INFO_TITLE_BACKGROUND));
    g.fillRect(px, py, pw, ph);
    // Centres the title in the row horizontally and vertically by its ascent.
    drawText(g, title, px+(pw-fm.stringWidth(title))/2, py+(ph+fm.getAscent())/2-1, settings.getColor(ColorKey.INFO_TITLE_FOREGROUND));
  }

  /**
   * Draw entry
   *
   * @param    g                   graphics
   * @param    fm                  font metrics
   * @param    px                  x position
   * @param    py                  y position
   * @param    pw                  panel width
   * @param    ph                  panel height
   * @param    s                   label to draw
   * @param    color               text color
   */
  private void drawEntry(Graphics g, FontMetrics fm, int px, int py, int pw, int ph, String s, Color color) {
    Graphics2D g2=(Graphics2D)g;
    // Draw circle
    int d=3;
    // The circle diameter is the row height less a 3-pixel inset on each side, e.g. a row of 18
    // gives 12.
    int w=(ph-(d<<1));
    Shape circle=new Ellipse2D.Float((float)px+d, (float)py+d, (float)w, (float)w);
    Stroke line=new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    // Draw entry
    Stroke old=g2.getStroke();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setStroke(line);
    g2.setPaint(color);
    g2.fill(circle);
    // Antialiasing is on only while the circle is filled; afterwards it is set to the default, not
    // to its earlier value.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    g2.setStroke(old);
    // Draw label
    drawText(g, s, px+d+w+d, py+(ph+fm.getAscent())/2-1, settings.getColor(ColorKey.INFO_AREA_FOREGROUND));
  }

  /**
   * Get resolved value from reference and cross marker
   *
   * @param    type                type to extract value for
   * @param    referenceMarker     reference marker
   * @param    crossMarker         cross marker
   * @return    value
   */
  private double resolveValue(InputVariable type, PlotPoint referenceMarker, CrosshairPoint crossMarker) {
    double value=Double.NaN;
    if(crossMarker!=null) value=crossMarker.getValueX();
    if(Double.isNaN(value)) {
      if(referenceMarker!=null) value=referenceMarker.getValue();
    }
    return value;
  }

  /**
   * Get value at horizontal position
   *
   * @param    series              series to extract value from
   * @param    position            horizontal position
   * @return    value
   */
  private double valueAt(InterpolatedCurve series, double position) {
    return series.interpolate(position);
  }

}
