/*
 * Groups one indicator's tooltip lines: a name label plus one value row per component that is both
 * selectable and visible. The constructor builds those rows once, and setData, setColor, setFont
 * and applyStyle later walk the same list, so the rows stay matched to the components chosen at
 * construction. setData pulls each row's raw and string value by component name from the
 * indicator.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.chart.currency.ValueFormatter;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

class ChartIndicatorRow extends LifecycleObject {
  private AbstractIndicator indicator;
  private TooltipText nameLabel;
  private ObjectList valueRows;
  private boolean valueMode;

  public ChartIndicatorRow(
    ChartTooltip context,
    char symbol,
    AbstractIndicator indicator,
    ValueFormatter currencyFormatter)
  {
    super();
    Objects.requireNonNull(context);
    this.indicator = indicator;
    nameLabel = new TooltipText(context, indicator.getTypeName());
    valueMode = false;

    // Capacity is the full component count, though only components passing both checks get a row;
    // each row keeps its component index j.
    valueRows = new ObjectList(indicator.getComponentCount());
    for (int j = 0; j < indicator.getComponentCount(); j++) {
      String base = indicator.getComponentNameAt(j);
      if (indicator.isSelectable(base) && indicator.isVisible(base)) {
        Color color = indicator.getComponentColor(j);
        ChartValueRow row =
          new ChartValueRow(
            context,
            base,
            j,
            color,
            symbol,
            indicator.isShowAll(),
            currencyFormatter);
        valueRows.add(row);
      }
    }
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    nameLabel.release();
    indicator = null;
    super.release();
  }

  /**
   * Rows flagged visible get the mapper; every other row has its mapper cleared with null.
   */
  void applyStyle(CharMapper charMapper) {
    for (int i = 0; i < valueRows.size(); i++)
    {
      ChartValueRow valueRow = (ChartValueRow)valueRows.get(i);
      if (valueRow.visible)
      {
          valueRow.setSymbolMapper(charMapper);
      }
      else
      {
          valueRow.setSymbolMapper((CharMapper)null);
      }
    }
  }

  public AbstractIndicator getIndicator() {
    return indicator;
  }

  public TooltipElement getNameLabel() {
    return nameLabel;
  }

  public ObjectListView getValueRows() {
    return valueRows.getView();
  }

  public void setData(Object data) {
    for (int i = 0; i < valueRows.size(); i++)
    {
      ChartValueRow valueRow = (ChartValueRow)valueRows.get(i);
      valueRow.setValueWithText(
        indicator.getRawValueByName(valueRow.getName(), data), 
        indicator.getStringValueByName(valueRow.getName(), data));
    }
  }

  /**
   * In value mode each row is recolored with its own component color, so only the name label takes
   * the given color; otherwise every row takes it.
   */
  public void setColor(Color color) {
    nameLabel.setColor(color);
    for (int i = 0; i < valueRows.size(); i++)
    {
      ChartValueRow valueRow = (ChartValueRow)valueRows.get(i);
      if(valueMode) {
        valueRow.setColor(valueRow.getColor());
      } else {
        valueRow.setColor(color);
      }
    }
  }

  /**
   * Only stored here; it takes effect on the next setColor call.
   */
  public void setValueMode(boolean valueMode) {
    this.valueMode = valueMode;
  }

  public void setFont(Font font) {
    nameLabel.setFont(font);
    for (int i = 0; i < valueRows.size(); i++) {
      ChartValueRow valueRow = (ChartValueRow)valueRows.get(i);
      valueRow.setFont(font);
    }
  }
}
