package CVS.deviations.table;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import CVS.colors.DisplayMode2;
import CVS.util.ColorUtil;
import CVS.volatility.TickOffset;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for the order table. Colors profit/loss and value columns by sign,
 * indents grouped rows and draws an expand/collapse icon for them, and shows a
 * check box for cells that the field edit controller marks as such.
 */
public class OrderTableCellRenderer extends DefaultTableCellRenderer {
  /**
   * Per-cell state: one renderer component is reused for every cell, so these are reset on each
   * render call and read by TreeIndentBorder while painting.
   */
  private boolean expanded = false;
  private boolean showIcon = true;
  private boolean indented = true;
  private int indentLevel = 0;

  /**
   * One static border is shared by all renderer instances, and setBorder recognises it by
   * identity.
   */
  private static final Border TREE_BORDER = new TreeIndentBorder ();

  /**
   * Package-private because TreeIndentBorder reads it to decide whether indentation depends on
   * depth.
   */
  boolean treeMode;

  private CVSCheckBox detailLabel;
  private Font plainFont;
  private Font boldFont;
  private Color negativeColor = ColorUtil.negativeColor;
  private Color positiveColor = ColorUtil.positiveColor;

  private CellPainter cellPainter;
  private CustomQtyRenderer quantityPainter;

  /**
   * Changes the color used when rendering negative amounts
   *
   * @param negativeColor The color used when rendering negative amounts
   */
  public void setNegativeColor (Color negativeColor)
  {this.negativeColor = negativeColor;}

  /**
   * Changes the color used when rendering positive amounts
   *
   * @param positiveColor The color used when rendering positive amounts
   */
  public void setPositiveColor (Color positiveColor)
  {this.positiveColor = positiveColor;}
  /**
   * When true, every cell uses boldFont whatever the row's metrics say.
   */
  private boolean forceBold;

  /**
   * Creates a default OrderTableCellRenderer.
   */
  public OrderTableCellRenderer () {
    detailLabel = new CVSCheckBox ("", "");
    detailLabel.setHorizontalAlignment (CENTER);
    quantityPainter = new CustomQtyRenderer ();
    cellPainter = null;

    // Default is the plain style at 11 points, with a bold variant derived from it.
    setBaseFont (FontFactory.getDefaultFontByStyle (FontStyle.STYLE_PLAIN), 11);
  }

  /**
   * Sets the font to be used for plain text cells. We also use
   * this font to derive a bold variant which is used for items
   * whose style is bold
   *
   * @param font The new font to be used for plain text cells
   */
  public void setBaseFont (final Font font, float fontSize)
  {
    plainFont = FontFactory.deriveFontBySizeAndStyle(font, fontSize, FontStyle.STYLE_PLAIN);
    // The bold font is derived from the already sized plain font, so both always have the same
    // size.
    boldFont = FontFactory.deriveFontByStyle (plainFont, FontStyle.STYLE_BOLD);
  }

  /**
   * Forces the renderer to always render bold
   *
   * @param forceBold Pass true to force bold rendering
   */
  public void setForceBold (boolean forceBold) {this.forceBold = forceBold;}

  /**
   * @return The bold variant of the font
   */
  public Font getBoldFont () {return boldFont;}

  /**
   * Replaces the border for this component with a compound border which includes
   * the supplied border.
   *
   * @param b The border to set on top of the tree indent border
   */
  @Override
  public final void setBorder (Border b)
  {
    // Any other border, including one set by the base class, gets the tree indent border added
    // inside it. This keeps the indent and icon space on every cell.
    if (b == TREE_BORDER)
    {super.setBorder (b);}
    else
    {super.setBorder (BorderFactory.createCompoundBorder (b, TREE_BORDER));}
  }

  /**
   * @return The icon to use when a tree item is not expanded
   */
  static Icon getExpandIcon ()
  {return IconLoader.loadIcon("Tree expand");}

  /**
   * @return The icon to use when a tree item is expanded
   */
  static Icon getCollapseIcon ()
  {return IconLoader.loadIcon("Tree collapse");}

  /**
   * @return The number of pixels you should indent tree items at each level
   */
  static int getIndentWidth ()
  {return getExpandIconWidth ();}

  /**
   * @return The width of the expand/collapse icon
   */
  static int getExpandIconWidth ()
  {return getExpandIcon ().getIconWidth ();}

  /**
   * Sets the indentation level for this item. There is only really
   * any point to setting a value other than zero if setIndented (true) has been
   * called, too.
   *
   * @param indentLevel the level to use -- 0 indicates no indent
   */
  private void setIndentLevel (int indentLevel)
  {this.indentLevel = indentLevel;}

  /**
   * Chooses between the expand and the collapse icon.
   *
   * @param expanded pass true to show the expand icon, false to show the collapse icon.
   */
  private void setExpanded (boolean expanded)
  {this.expanded = expanded;}

  /**
   * Sets the flag that suppresses the expand/collapse icon; the icon is
   * drawn only while this flag is false.
   *
   * @param showIcon true to suppress the icon
   */
  private void setShowIcon (boolean showIcon)
  {this.showIcon = showIcon;}

  /**
   * Sets whether the cell is indented and may show the expand/collapse icon.
   *
   * @param indented pass true to put the node and icon at
   *                 the correct indentation level.
   */
  private void setIndented (boolean indented)
  {this.indented = indented;}

  /**
   * These getters are read by TreeIndentBorder during layout and painting.
   */
  final boolean isShowIcon ()
  {return showIcon;}

  final boolean isExpanded ()
  {return expanded;}

  final boolean isIndented ()
  {return indented;}

  final int getIndentLevel ()
  {return indentLevel;}

  @Override
  public Component getTableCellRendererComponent (JTable table, Object value,
                                                  boolean isSelected, boolean hasFocus,
                                                  int row, int column) {
    Color foreground = null;
    Color background = null;

    // The table must be an OrderTable, or this cast throws ClassCastException.
    OrderTable tab = (OrderTable) table;
    TreeLayout m = tab.getGroupingModel ();
    // The grouping model is indexed by model row, so the view row is converted first. Otherwise
    // sorting would pair cells with the wrong item.
    int modelRow = tab.convertRowIndexToModel (row);
    TreeNode2 item = m.getItemAt(modelRow);
    treeMode = tab.isGroupingMode ();

    if (isSelected) {
      super.setForeground (foreground == null ? ColorUtil.selectedForeground : foreground);
      super.setBackground (background == null ? ColorUtil.selectedBackground : background);
    } else {
      super.setForeground (item.getMetrics ().getForeground ());
      super.setBackground (item.getMetrics ().getBackground ());
    }

    // Alignment is reset on every call because the same component is reused. Right alignment for
    // numeric columns and left alignment for editable grouping cells are applied after this.
    setHorizontalAlignment (CENTER);
    Font fontToUse;
    // Columns are looked up by model index so that reordering them in the view does not change
    // which column is matched.
    int modelColumn = table.convertColumnIndexToModel (column);
    TableColumn2 tc = tab.getTableModel().getColumn(modelColumn);
    if (tc != null) {
      if(tc.getColumn() == OrderColumn.FUTURES_PROFIT_LOSS){
        // Double.compare counts 0.0 as positive, -0.0 as negative, and NaN as positive. Selected
        // cells use the ColorUtil colors rather than the configurable ones.
        if (Double.compare(item.getFuturesProfitLoss (), 0.0D) >= 0) {
          if (isSelected) {
            super.setForeground (ColorUtil.positiveColor);
          } else {
            super.setForeground (positiveColor);
          }
        } else if (isSelected) {
          super.setForeground (ColorUtil.negativeColor);
        } else {
          super.setForeground (negativeColor);
        }
      } else if(tc.getColumn() == OrderColumn.OPTIONS_PROFIT_LOSS){
        if (Double.compare(item.getOptionsProfitLoss(), 0.0D) >= 0) {
          if (isSelected) {
            super.setForeground (ColorUtil.positiveColor);
          } else {
            super.setForeground (positiveColor);
          }
        } else if (isSelected) {
          super.setForeground (ColorUtil.negativeColor);
        } else {
          super.setForeground (negativeColor);
        }
      } else if(tc.getColumn() == OrderColumn.STOCKS_PROFIT_LOSS){
        if (Double.compare (item.getStocksProfitLoss(), 0.0D) >= 0) {
          if (isSelected) {
            super.setForeground (ColorUtil.positiveColor);
          } else {
            super.setForeground (positiveColor);
          }
        } else if (isSelected) {
          super.setForeground (ColorUtil.negativeColor);
        } else {
          super.setForeground (negativeColor);
        }
      } else if(tc.getColumn() == OrderColumn.TODAY_PROFIT_LOSS){
        // Zero counts as positive here as well.
        if (item.getTodayProfitLoss() >= 0) {
          if (isSelected) {
            super.setForeground (ColorUtil.positiveColor);
          } else {
            super.setForeground (positiveColor);
          }
        } else if (isSelected) {
          super.setForeground (ColorUtil.negativeColor);
        } else {
          super.setForeground (negativeColor);
        }
      } else if(tc.getColumn() == OrderColumn.OPTION_VALUE){
        if (item.getOptionValue () >= 0) {
          if (isSelected) {
            super.setForeground (ColorUtil.positiveColor);
          } else {
            super.setForeground (positiveColor);
          }
        } else if (isSelected) {
          super.setForeground (ColorUtil.negativeColor);
        } else {
          super.setForeground (negativeColor);
        }
      } else if(tc.getColumn() == OrderColumn.STOCKS_VALUE){
        if (item.getStockValue () >= 0) {
          if (isSelected) {
            super.setForeground (ColorUtil.positiveColor);
          } else {
            super.setForeground (positiveColor);
          }
        } else if (isSelected) {
          super.setForeground (ColorUtil.negativeColor);
        } else {
          super.setForeground (negativeColor);
        }
      }

      // This runs after the column checks, so in PROFIT_LOSS display mode the sign of the
      // deviation price decides the color.
      TickOffset d = tc.getColumn().getDeviation();
      if (d != null && item.getEditor().getDisplayMode() == DisplayMode2.PROFIT_LOSS) {
        if (Double.compare(item.getPriceFor(d), 0.0D) >= 0) {
          if (isSelected) {
            super.setForeground(ColorUtil.positiveColor);
          } else {
            super.setForeground(positiveColor);
          }
        } else if (isSelected) {
          super.setForeground(ColorUtil.negativeColor);
        } else {
          super.setForeground(negativeColor);
        }
      }

      // Numeric columns are right-aligned.
      if (tc.getColumn() == OrderColumn.FUTURES_PROFIT_LOSS
          || tc.getColumn() == OrderColumn.OPTIONS_PROFIT_LOSS
          || tc.getColumn() == OrderColumn.STOCKS_PROFIT_LOSS
          || tc.getColumn() == OrderColumn.TODAY_PROFIT_LOSS
          || tc.getColumn() == OrderColumn.OPTION_VALUE
          || tc.getColumn() == OrderColumn.STOCKS_VALUE
          || tc.getColumn() == OrderColumn.PRICE
          || tc.getColumn() == OrderColumn.FILLED_PRICE
          || tc.getColumn() == OrderColumn.INITIAL_ORDER_PRICE
          || tc.getColumn() == OrderColumn.AVG_FILLED_PRICE
          || tc.getColumn() == OrderColumn.LAST_TICK
          || tc.getColumn() == OrderColumn.SETTLEMENT
          || tc.getColumn() == OrderColumn.ESTIMATED_PRICE
          || tc.getColumn() == OrderColumn.MM_PRICE
          || tc.getColumn() == OrderColumn.TOTAL_QTY) {
        setHorizontalAlignment(SwingConstants.RIGHT);
      }
    }

    fontToUse = plainFont;
    if (forceBold || item.getMetrics ().getFontStyle () == FontStyle.STYLE_BOLD)
    {fontToUse = boldFont;}

    setFont (fontToUse);

    // The font is set before the value so the text is laid out with the chosen style.
    setValue (value);

    if (tab.isGroupingEditable (column, modelRow)) {
      // Editable grouping cells are left-aligned to sit next to the indent and icon, which
      // overrides the numeric alignment.
      setHorizontalAlignment (SwingConstants.LEFT);
      if (treeMode) {
        setIcon (IconLoader.loadIcon(item.getMetrics ().getIconName ()));
      } else {
        setIcon (null);
      }

      // Leaf items suppress the expand/collapse icon. See setShowIcon.
      setShowIcon (item.isLeaf ());
      setIndented (true);
      // The value is inverted: a collapsed item shows the expand icon and an expanded one shows
      // the collapse icon.
      setExpanded (!item.isExpanded ());
      int level = item.getDepth ();

      // Negative depths are clamped so the border never computes a negative indent.
      if (level < 0) {
        level = 0;
      }

      setIndentLevel (level);
    } else {
      CancelOrdersController cancellationModel = tab.getGroupingController ();
      if (cancellationModel.canShowCancel (item, tc.getColumn()))
      {setIcon (cancellationModel.getIcon ());}
      else
      {setIcon (null);}
      // Cells that are not indented get zero border insets.
      this.setIndented (false);
    }

    // The painter is chosen again on every call, so a quantity painter from an earlier cell is
    // never reused for another column.
    cellPainter = tc == null ? null : getPainterFor (tc.getColumn());

    // The painter is prepared with the final colors, font and insets so that paintComponent draws
    // with the same state as the text.
    if (cellPainter != null) {
      Rectangle bounds = table.getCellRect (modelRow, column, false);
      Insets insets = getInsets ();

      cellPainter.prepare (tc.getColumn(), value, getBackground(),
                           getForeground(), fontToUse, getFontMetrics(fontToUse),
                           bounds, insets);
    }

    if (tc != null) {
      ReportFillsController fieldRenderer = tab.getFieldEditController();

      // When a check box applies, it replaces this component entirely. It copies the font and
      // colors so it matches the rest of the row.
      if (fieldRenderer.isCheckboxVisible (item, tc.getColumn() )) {
        boolean selected = fieldRenderer.isCheckboxSelected (item, tc.getColumn() );
        boolean enabled = fieldRenderer.isCheckboxEnabled (item, tc.getColumn() );

        detailLabel.setFont(this.getFont());
        detailLabel.setBackground (this.getBackground());
        detailLabel.setForeground (this.getForeground());

        detailLabel.setSelected(selected);
        detailLabel.setEnabled(enabled);

        return detailLabel;
      }
    }

    return this;
  }

  @Override
  protected void paintComponent (Graphics graphics) {
    // The painter draws on top of the default label rendering.
    super.paintComponent (graphics);
    if (cellPainter != null)
    {cellPainter.paint (graphics);}
  }

  /**
   * Selects the appropriate painter to return based on the column
   *
   * @param column The column we're rendering
   */
  private CellPainter getPainterFor (OrderColumn column) {
    // Only the three quantity columns get a painter; every other column is rendered as plain text.
    if (column != OrderColumn.TOTAL_QTY && column != OrderColumn.OUTRIGHT_QTY && column != OrderColumn.SPREAD_QTY) {
      return null;
    }
    return quantityPainter;
  }
}
