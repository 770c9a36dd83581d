/*
 * Holds a candle style: size, up, down and wick colors, the wick toggle, and two switchable lists
 * of color conditions. The copy constructor goes through loadFrom, which copies the scalar fields
 * and gives this object its own ColorCondition copies, so changing a condition here leaves the
 * source style alone. The condition getters return views of the internal lists, while the setters
 * replace those lists' contents.
 */
package CVS.chart.candle;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Color;

class CandleProperties extends IndicatorStyle {

  /**
   * A fresh style has small candles, white up, red down and black wick colors, wick coloring off,
   * and both condition lists empty and unused.
   */
  private CandleSize size = CandleSize.SMALL;
  private Color upColor = Color.WHITE;
  private Color downColor = Color.RED;
  private Color wickColor = Color.BLACK;
  private boolean wicksEnabled = false;
  private boolean useBodyConditions = false;
  private boolean useWickConditions = false;
  private ObjectList bodyConditions = new ObjectList();
  private ObjectList wickConditions = new ObjectList();

  public CandleProperties() {
    super(IndicatorStyle2.CANDLE);
  }

  public CandleProperties(CandleProperties from) {
    // this() sets the CANDLE style type before loadFrom overwrites every other field.
    this();
    loadFrom(from);
  }

  public CandleSize getSize() {
    return size;
  }

  public void setSize(CandleSize size) {
    this.size = size;
  }

  public Color getUpColor() {
    return upColor;
  }

  public void setUpColor(Color upColor) {
    this.upColor = upColor;
  }

  public Color getDownColor() {
    return downColor;
  }

  public void setDownColor(Color downColor) {
    this.downColor = downColor;
  }

  public Color getWickColor() {
    return wickColor;
  }

  public void setWickColor(Color wickColor) {
    this.wickColor = wickColor;
  }

  public boolean isWicksEnabled() {
    return wicksEnabled;
  }

  public void setWicksEnabled(boolean wicksEnabled) {
    this.wicksEnabled = wicksEnabled;
  }

  public boolean isUseBodyConditions() {
    return useBodyConditions;
  }

  public void setUseBodyConditions(boolean useBodyConditions) {
    this.useBodyConditions = useBodyConditions;
  }

  public boolean isUseWickConditions() {
    return useWickConditions;
  }

  public void setUseWickConditions(boolean useWickConditions) {
    this.useWickConditions = useWickConditions;
  }

  @SuppressWarnings("unchecked")
  public ObjectListView<ColorCondition> getBodyConditions() {
    // Returns the list's view; setBodyConditions and loadFrom refill this same list object rather
    // than replacing it.
    return bodyConditions.getView();
  }

  @SuppressWarnings("unchecked")
  public void setBodyConditions(ObjectListView<ColorCondition> conditions) {
    // Clearing first makes this a replacement rather than an append; the given ColorCondition
    // objects are added as they are, unlike loadFrom, which copies each one.
    bodyConditions.clear();
    bodyConditions.addAll(conditions);
  }

  @SuppressWarnings("unchecked")
  public ObjectListView<ColorCondition> getWickConditions() {
    return wickConditions.getView();
  }

  @SuppressWarnings("unchecked")
  public void setWickConditions(ObjectListView<ColorCondition> conditions) {
    wickConditions.clear();
    wickConditions.addAll(conditions);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void loadFrom(IndicatorStyle arg0) {
    // The source must be a CandleProperties, or the cast throws.
    CandleProperties src = (CandleProperties) arg0;
    size = src.size;
    upColor = src.upColor;
    downColor = src.downColor;
    wickColor = src.wickColor;
    wicksEnabled = src.wicksEnabled;
    useBodyConditions = src.useBodyConditions;
    useWickConditions = src.useWickConditions;
    // Conditions are copied through the ColorCondition copy constructor, so later setColor calls
    // on this style's conditions, such as those in CandleRenderer.attach, do not reach the source.
    bodyConditions.clear();
    for (ColorCondition cc : (Iterable<ColorCondition>) src.bodyConditions) {
      bodyConditions.add(new ColorCondition(cc));
    }
    wickConditions.clear();
    for (ColorCondition cc : (Iterable<ColorCondition>) src.wickConditions) {
      wickConditions.add(new ColorCondition(cc));
    }
  }

  @Override
  public String getTypeName() {
    return null;
  }
}
