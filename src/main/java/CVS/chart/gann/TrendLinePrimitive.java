package CVS.chart.gann;

import CVS.chart.CharMapper;
import CVS.chart.InteractionMode;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LabeledLine;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.order.tooltip.TooltipSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Enumeration;

/**
 * Класс представляет примитив "Линия тренда", который позволяет размещать и
 * настраивать прямую линию на графике с помощью мыши.
 */
public class TrendLinePrimitive extends MultiPointTool
{

  /** Обозначает, что первая точка размещена. */
  private boolean firstPointPlaced;

  /** Обозначает, что вторая точка размещена. */
  private boolean secondPointPlaced;

  // ********************************************************************************

  /**
   * Создает новый примитив линии тренда.
   * <p>
   *
   * @param name - имя примитива
   * @param parent -  контейнер примитивов, владеть примитивом
   */
  public TrendLinePrimitive(String name, ChartContainer parent)
  {
    super(name, parent);
  }

  // ********************************************************************************

  /**
   * Создает и добавляет в примитивный список.
   * <blockquote><pre>
   *  - Линия
   * </pre></blockquote>
   */
  @Override
  protected void createPrimitives()
  {
    // The name "Line" is the key every other method uses with getPrimitive, and the casts to
    // LineShape and LabeledLine there rely on this object being a LabeledLine.
    addPrimitive(new LabeledLine(this, "Line", getStickMode(), getValueMode()));
  }

  // ********************************************************************************

  /**
   * Создает и добавляет в чувствительную точку.
   * <blockquote><pre>
   *  - Начальная точка
   *  - Стоп точка
   * </pre></blockquote>
   */
  @Override
  protected void createPoints()
  {
    // These names are looked up by getPoint throughout this class, and dragPrimitive casts both
    // results to HandledPoint.
    addPoint(new HandledPoint(this, "Start Point", getStickMode(), getValueMode()));
    addPoint(new HandledPoint(this, "Stop Point", getStickMode(), getValueMode()));
  }

  // ********************************************************************************

  /**
   * Вспомогательный метод для мыши перетащить запуск. Установить режим перетаскивания мыши в это значение
   * инструмента начтет его размещение.
   * Это первый вызов в тренде: отмечается начальная точка.
   * Это последующие вызовы: здесь завершается размещение второй точки линии.
   *
   * @param x - экран мыши Для х координаты.
   * @param y - экран мыши Для у координаты.
   * @return -  истина, если мы обработали это событие, иначе ложь.
   * @see MultiPointTool#handleMouseDragStart(int, int)
   */
  @Override
  public boolean handleMouseDragStart(int x, int y)
  {
    // 2 - режим добавления примитива
    if( getMode() != 2)
      return super.handleMouseDragStart(x, y);

    // Only mode 2 (adding the primitive) reaches this point; every other mode goes to the base
    // class.
    SensitivePoint start = getPoint("Start Point");
    SensitivePoint stop = getPoint("Stop Point");
    String stickMode = getStickMode();
    String valueMode = getValueMode();
    Coordinates scale = getScale();
    double xStick = scale.toScaledValue(stickMode, x);
    double yValue = scale.toPercent(valueMode, y);

    // On the first press both ends of the line and both handles go to the same spot, so a
    // zero-length line exists until the second point is set.
    if( firstPointPlaced == false)
    {
      LineShape line = (LineShape) getPrimitive("Line");
      line.setStartX(xStick);
      line.setStartY(yValue);
      line.setEndX(xStick);
      line.setEndY(yValue);
      start.setX(xStick);
      start.setY(yValue);
      stop.setX(xStick);
      stop.setY(yValue);
      // The bounds start as a single screen point and are recomputed later through
      // invalidateBounds.
      setBoundsFromCorners(x, y, x, y);
      // установить курсор, чтобы точно указать, и вернитесь
      setCursorType(Cursor.CROSSHAIR_CURSOR);
      firstPointPlaced = true;
    }
    else
    if( secondPointPlaced == false)
    {
      LineShape line = (LineShape) getPrimitive("Line");
      line.setEndX(xStick);
      line.setEndY(yValue);
      stop.setX(xStick);
      stop.setY(yValue);
      invalidateBounds();

      // он закончил создаваться. Установить режим перетаскивания (нормальный) и сбросить курсор мыши
      setMode((byte) 1);
      // установить курсор, чтобы точно указать
      setCursorType(Cursor.DEFAULT_CURSOR);
      secondPointPlaced = true;
    }

    // In mode 2 the event is always consumed, even when both points are already placed.
    return true;
  }

  // ********************************************************************************

  /**
   * Вспомогательный метод для мыши перетащить конец. Установить режим перетаскивания мыши в это значение
   * инструмента начтет его размещение.
   * При отпускании мыши вторая точка, наконец, размещена, если она достаточно удалена от начальной.
   *
   * @param x - экран мыши Для х координаты.
   * @param y - экран мыши Для у координаты.
   * @return -  истина, если мы обработали это событие, иначе ложь.
   * @see MultiPointTool#handleMouseDragEnd(int, int)
   */
  @Override
  public boolean handleMouseDragEnd(int x, int y)
  {
    if( getMode() != 2)
      return super.handleMouseDragEnd(x, y);

    String stickMode = getStickMode();
    String valueMode = getValueMode();
    Coordinates scale = getScale();
    double xStick = scale.toScaledValue(stickMode, x);

    double yValue = scale.toPercent(valueMode, y);

    SensitivePoint start = getPoint("Start Point");
    SensitivePoint stop = getPoint("Stop Point");

    // The threshold of 5 is applied to the converted stick and value coordinates, not to screen
    // pixels. A release closer than 5 to the start on both axes is ignored, and the next press
    // places the end instead.
    if( Math.abs(start.getX() - xStick) < 5d && Math.abs(start.getY() - yValue) < 5d)
      return true; // слишком мало двигается

    // Releasing after a drag far enough from the start places the end point, so a single press,
    // drag and release draws the whole line.
    if( secondPointPlaced == false)
    {
      LineShape line = (LineShape) getPrimitive("Line");
      line.setEndX(xStick);
      line.setEndY(yValue);
      stop.setX(xStick);
      stop.setY(yValue);
      invalidateBounds();

      // он закончил создаваться. Установить режим перетаскивания (нормальный) и сбросить курсор мыши
      setMode((byte) 1);
      // установить курсор, чтобы точно указать
      setCursorType(Cursor.DEFAULT_CURSOR);
      secondPointPlaced = true;
    }

    return true;
  }

  // ********************************************************************************

  /**
   * Вспомогательный метод для мыши перетащить ход. Пока размещается последняя точка,
   * конец линии следует за мышью.
   *
   * @param x - экран мыши Для х координаты.
   * @param y - экран мыши Для у координаты.
   * @return -  истина, если мы обработали это событие, иначе ложь.
   * @see MultiPointTool#handleMouseDragMove(int, int)
   */
  @Override
  public boolean handleMouseDragMove(int x, int y)
  {
    if( getMode() != 2)
      return super.handleMouseDragMove(x, y);

    // The end follows the cursor only between the first and second placement. Before the first
    // press and after the second, the event is still consumed but nothing moves.
    if( firstPointPlaced != false && secondPointPlaced == false)
    {
      // мы размещаем последнюю точку -- сделать это на лету
      String stickMode = getStickMode();
      String valueMode = getValueMode();
      Coordinates scale = getScale();
      double xStick = scale.toScaledValue(stickMode, x);
      double yValue = scale.toPercent(valueMode, y);
      LineShape line = (LineShape) getPrimitive("Line");
      line.setEndX(xStick);
      line.setEndY(yValue);
      SensitivePoint stop = getPoint("Stop Point");
      stop.setX(xStick);
      stop.setY(yValue);
      invalidateBounds();
    }
    return true;
  }

  // ********************************************************************************

  @Override
  protected void dragPrimitive(ChartElement primitive, int x, int y)
  {
    HandledPoint sp1 = (HandledPoint) getPoint("Start Point");
    HandledPoint sp2 = (HandledPoint) getPoint("Stop Point");
    // While either endpoint has active handles, moving the whole line is suppressed so that only
    // that point is dragged.
    if( sp1.isHandlesActive() || sp2.isHandlesActive())
      return;

    super.dragPrimitive(primitive, x, y);
  }

  // ********************************************************************************

  /**
   * Вспомогательный метод для мыши двигайтесь. Переместите мышь по точкам экрана +(x,y).
   *
   * @param x - экран мыши Для х координаты.
   * @param y - экран мыши Для у координаты.
   * @return -  истина, если мы обработали это событие, иначе ложь.
   */
  @Override
  public boolean handleMouseMoved(int x, int y)
  {
    if( getMode() != 2)
      return super.handleMouseMoved(x, y);

    if( firstPointPlaced != false && secondPointPlaced == false)
    {
      // мы размещаем последнюю точку -- сделать это на лету
      String stickMode = getStickMode();
      String valueMode = getValueMode();
      Coordinates scale = getScale();
      double xStick = scale.toScaledValue(stickMode, x);
      double yValue = scale.toPercent(valueMode, y);
      LineShape line = (LineShape) getPrimitive("Line");
      line.setEndX(xStick);
      line.setEndY(yValue);
      SensitivePoint stop = getPoint("Stop Point");
      stop.setX(xStick);
      stop.setY(yValue);
      invalidateBounds();
    }
    return true;
  }

  // ********************************************************************************

  @Override
  protected void beginPointDrag(SensitivePoint point, int x, int y)
  {
    // A null point is ignored without changing anything.
    if( point == null)
      return;

    if( point instanceof HandledPoint)
    {
      HandledPoint hp = (HandledPoint) point;
      // A handled point with active handles is not moved here.
      if( hp.isHandlesActive())
        return;
    }

    String stickMode = getStickMode();
    String valueMode = getValueMode();
    Coordinates scale = getScale();
    double xStick = scale.toScaledValue(stickMode, x);
    double yValue = scale.toPercent(valueMode, y);

    point.setX(xStick);
    point.setY(yValue);
    // This pushes the new point position into the line. Without it, the handle and the line would
    // drift apart.
    updatePointLayout();
  }

  /**
   * Создайте и верните диалог, способный редактировать свойства этого примитива.
   *
   * @return диалог, содержащий все редактируемые свойства примитива.
   */

  @Override
  public PrimitivePropertiesDialog createEditor()
  {
    return new PrimitivePropertiesDialog(Messages.getMessage("Charts", "Trend Line Properties"), getProperties());
  }

  // ********************************************************************************

  @Override
  public void onPointAdded(HandledPoint pt)
  {
    updatePointLayout();
    invalidateBounds();
  }

  // ********************************************************************************

  @Override
  public void onPointRemoved(HandledPoint pt)
  {
  }

  // ********************************************************************************

  @Override
  protected void visitProperties(PropertyVisitor pv)
  {
    super.visitProperties(pv);

    // добавьте копии свойств линии напрямую к нам
    PropertyListener pl = getPropertyHandler();
    // Each line property is exposed as a copy. Edits come back through the handler into
    // onPropertyChanged, which writes them onto the line.
    PropertyFactory pf = PropertyFactory.getInstance();
    PropertyContainer ldrProps = getPrimitive("Line").getProperties();
    Property property;
    Property copy;
    for( Enumeration en = ldrProps.propertyNames(); en.hasMoreElements();)
    {
      property = ldrProps.getProperty((String) en.nextElement());
      copy = pf.copyProperty(property);
      copy.addChangeListener(pl);
      pv.visit(copy);
    }
  }

  // ********************************************************************************

  @Override
  protected void onPropertyChanged(Property property)
  {
    PropertyContainer ldrProps = getPrimitive("Line").getProperties();
    // A name that the line owns goes only to the line, even if the base class has a property with
    // the same name.
    if( ldrProps.getProperty(property.getName()) != null)
      ldrProps.setProperty(property.getName(), property);
    else
      super.onPropertyChanged(property);
  }

  // ********************************************************************************

  @Override
  protected void applyColor(PropertyContainer props, Color color)
  {
    // установить контрастный цвет линии
    Color contrast = Color.WHITE;
    // The given color is never written. Only its brightness chooses one of two fixed values: white
    // if bright, otherwise contrastOf(Color.BLUE).
    if( ColorUtil.isBright(color) == false)
      contrast = ColorUtil.chooseAdjustedColor(Color.BLUE);
    props.getProperty("Line Color").setValue(contrast);
  }

  // ********************************************************************************

  @Override
  public void updatePrimitiveLayout()
  {
    // This copies from the line to the points, the opposite direction to updatePointLayout.
    LineShape line = (LineShape) getPrimitive("Line");
    SensitivePoint start = getPoint("Start Point");
    start.setX(line.getStartX());
    start.setY(line.getStartY());
    SensitivePoint end = getPoint("Stop Point");
    end.setX(line.getEndX());
    end.setY(line.getEndY());
  }

  // ********************************************************************************

  @Override
  public void updatePointLayout()
  {
    SensitivePoint start = getPoint("Start Point");
    SensitivePoint end = getPoint("Stop Point");
    LineShape line = (LineShape) getPrimitive("Line");
    double xs = start.getX();
    double ys = start.getY();
    double xe = end.getX();
    double ye = end.getY();
    // The ratios are passed along with the coordinates so that the line ends match the handles
    // exactly.
    line.setStart(xs, ys, start.getXRatio(), start.getYRatio());
    line.setEnd(xe, ye, end.getXRatio(), end.getYRatio());
  }

  // ********************************************************************************

  @Override
  public void paint(Graphics g, InteractionMode mode, Color chartLabelColor)
  {
    // The label is drawn after the base paint so that it lies on top of the line.
    super.paint(g, mode, chartLabelColor);
    ((LabeledLine) getPrimitive("Line")).drawLabel(g);
  }

  // ********************************************************************************

  @Override
  public boolean isInteractive()
  {
    return true;
  }

  // ********************************************************************************

  @Override
  public void resetHover()
  {
    ((LabeledLine) getPrimitive("Line")).hideLabel();
  }

  // ********************************************************************************

  @Override
  public void dragTo(int y, double x1, double value)
  {
    ((LabeledLine) getPrimitive("Line")).updateLabel(y, x1, value);
  }

  // ********************************************************************************

  @Override
  public void render(TooltipSettings ts, CharMapper l)
  {
    ((LabeledLine) getPrimitive("Line")).initLabel(ts, l);
  }

  // ********************************************************************************

  @Override
  public void refreshLayout()
  {
    ((LabeledLine) getPrimitive("Line")).disposeLabel();
  }

  // ********************************************************************************

  @Override
  public void setSelected(boolean s)
  {
    ((LabeledLine) getPrimitive("Line")).setLabelEnabled(s);
  }
}
