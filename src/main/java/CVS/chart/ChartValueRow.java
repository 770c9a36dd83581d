/*
 * One numeric tooltip line for a single indicator component, keeping the component's name, index
 * and color.
 */
package CVS.chart;

import CVS.chart.currency.ValueFormatter;

import java.awt.Color;
import java.util.Objects;

class ChartValueRow extends TooltipNumberText {
  private String name;
  private int index;
  private Color color4;
    
  /**
   * Starts from the indicator's show-all flag; ChartIndicatorRow.applyStyle reads it to decide
   * whether the row gets a symbol mapper.
   */
  boolean visible;

  public ChartValueRow(
    ChartTooltip context,
    String name,
    int index,
    Color color,
    char symbol,
    boolean indicatorShowAll,
    ValueFormatter currencyFormatter)
  {
    super(Objects.requireNonNull(context), symbol, currencyFormatter);
    this.name = name;
    this.index = index;
    this.color4 = color;

    visible = indicatorShowAll;
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    super.release();
  }
  
  public String getName() {
    return this.name;
  }

  public Color getColor() {
    return this.color4;
  }
  
}
