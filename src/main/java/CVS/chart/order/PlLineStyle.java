/*
 * Holds the drawing settings for P/L lines and their tooltips in arrays indexed by enum ordinals.
 * The constructor fills defaults for every key. refresh replaces them from the host's settings
 * only when their newest start time changes, so repeated calls do little work. Getters return the
 * current element, so every line and tooltip sharing one style sees a refresh on its next paint.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.ChartSettings3;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.order.tooltip.TooltipSettings;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Stroke;

/**
 * Colors, strokes and composites used to draw the P/L lines and their tooltips.
 */
class PlLineStyle extends LifecycleObject
{
  private Color[] colors;
  private boolean[] enabled;
  private Stroke[] strokes;
  private Composite[] composites;
  /**
   * Latest settings start time seen; starting at 0, the first refresh loads values unless both
   * start times are also 0.
   */
  private long lastUpdate;
  
  
  public PlLineStyle()
  {
    super();
    // Arrays are sized from the enum values, so every key's ordinal is a valid index.
    this.colors = new Color[ColorKey.values().length];
    this.colors[ColorKey.GAIN.ordinal()] = Color.BLUE;
    this.colors[ColorKey.LOSS.ordinal()] = Color.RED;
    this.colors[ColorKey.BREAKEVEN.ordinal()] = Color.WHITE;
    this.colors[ColorKey.TOOLTIP.ordinal()] = Color.ORANGE;
    this.colors[ColorKey.TEXT.ordinal()] = Color.BLACK;
    this.enabled = new boolean[SettingKey.values().length];
    this.enabled[SettingKey.SHOW_PL_LINES.ordinal()] = true;
    this.strokes = new Stroke[StrokeKey.values().length];
    this.strokes[StrokeKey.LINES.ordinal()] = createStroke(2.0f);
    this.strokes[StrokeKey.MOUSE_OVER.ordinal()] = createStroke(3.0f);
    this.composites = new Composite[CompositeKey.values().length];
    this.composites[CompositeKey.LINES.ordinal()] = createComposite(0.0f);
    this.composites[CompositeKey.TOOLTIP.ordinal()] = createComposite(0.0f);
    this.lastUpdate = 0L;
  } // constructor
  
  
  /**
   * Free the object from the memory.
   */
  @Override
  public void release()
  {
    if (isReleased())
      return;
    super.release();
  } // release
  
  
  public Color getColor(ColorKey key)
  {
    return colors[key.ordinal()];
  } // getColor
  
  
  public Composite getComposite(CompositeKey key)
  {
    return composites[key.ordinal()];
  } // getComposite
  
  
  public Stroke getStroke(StrokeKey key)
  {
    return strokes[key.ordinal()];
  } // getStroke
  
  
  public boolean isEnabled(SettingKey key)
  {
    return enabled[key.ordinal()];
  } // isEnabled
  
  
  private Stroke createStroke(float width)
  {
    // Butt caps and bevel joins; only the width differs between the two strokes.
    return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
  } // createStroke
  
  
  private Composite createComposite(float alpha)
  {
    // SRC_OVER with the given alpha; AlphaComposite.getInstance throws for alpha outside 0 to 1.
    return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
  } // createComposite
  
  
  /**
   * Reloads the values from the settings when their version changed.
   */
  public void refresh(ViewContext host)
  {
    ChartSettings3 colorSettings = host.getDataset().getDrawing();
    ChartPluginSettings pluginSettings = host.getDataset().getOrderEntrySettings();
    TooltipSettings tooltipSettings = host.getDataset().getTooltipSettings();
    // The version is the later of the two start times; the tooltip settings' own time is not
    // consulted.
    long lastUpdate = Math.max(colorSettings.getStartTime(), pluginSettings.getStartTime());
    if (this.lastUpdate != lastUpdate)
    {
      this.lastUpdate = lastUpdate;
      this.enabled[SettingKey.SHOW_PL_LINES.ordinal()] = pluginSettings.getBoolean("Show Profit / Loss Line on Chart");
      this.colors[ColorKey.GAIN.ordinal()] = pluginSettings.getColor("P/L Gain Color");
      this.colors[ColorKey.LOSS.ordinal()] = pluginSettings.getColor("P/L Loss Color");
      this.colors[ColorKey.BREAKEVEN.ordinal()] = pluginSettings.getColor("P/L Breakeven Color");
      this.colors[ColorKey.TOOLTIP.ordinal()] = tooltipSettings.getColor("Tooltip BG");
      this.colors[ColorKey.TEXT.ordinal()] = tooltipSettings.getColor("Tooltip FG");
      int plTransparency = pluginSettings.getInt("P/L Transp");
      // Percent to alpha: 40 becomes 0.4; a value below 0 or above 100 would make getInstance
      // throw.
      this.composites[CompositeKey.LINES.ordinal()] = createComposite(((float) plTransparency) / 100.0f);
      int tooltipsTransparency = tooltipSettings.getInt("Tooltips Transp");
      this.composites[CompositeKey.TOOLTIP.ordinal()] = createComposite(((float) tooltipsTransparency) / 100.0f);
    }
  } // refresh
  
} // class
