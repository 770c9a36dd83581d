package CVS.opm.tradesummary;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

/**
 * Present summary table.
 * A JTable ready for sort.
 */

class SummaryTable3 extends SortableTable implements RecordListener
{
  /** Renderer for all cells */
  private SummaryCellRenderer renderer;
  private TradesSummaryTableModel model;

  public SummaryTable3(TradesSummaryTableModel model)
  { super(model,model.getColumnModel());

    this.model = model;

    // Row height is the default plain font height plus 5, at least 20. A font 14 high gives 20;
    // one 18 high gives 23.
    this.setRowHeight(Math.max(FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 5,20));
    this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Neither rows nor cells can be selected.
    this.setRowSelectionAllowed(false);
    this.setCellSelectionEnabled(false);
    this.renderer = new SummaryCellRenderer(model);
    this.setGridColor(ThemeColors.computeGridColor(Color.WHITE));
    // One sort slot, so rows are sorted by a single column.
    this.setSlotCount(1);
    this.addListener((RecordListener)this);
  };

  @Override
  public void dispose()
  /** Releases the renderer and detaches from the model.
   * Invoke SortableTable.dispose()
   */

  {
    // A second call returns at once.
    if (this.isDisposed()) return;
    this.removeListener(this);
    this.renderer.release();
    this.model = null;
    super.dispose();
  };

  @Override
  public TableCellRenderer getCellRenderer(int row,int col)
  // Every cell uses the same renderer.
    {
    return this.renderer;
    };

  /**
   * No column, or UNSORTED, clears the order and the model falls back to contract order. Every
   * change rebuilds the model's rows.
   */
  @Override
  public void onRecord(SortableTable table)
  /** Update sorting (after changing it).
  */

  {try
  {
  String column = table.getSlotColumn(ColumnSlot.FIRST);

  if (column == null)
    {this.model.getModel().setSortOrder((ColumnComparator)null);
    return;
    }
  else
    {SortOrder3 dir = table.getSlotOrder(ColumnSlot.FIRST);
    
    if (dir.equals(SortOrder3.UNSORTED))
      {this.model.getModel().setSortOrder((ColumnComparator)null);
        return;
        }
    else
      {
        ColumnComparator comparator = new ColumnComparator(column,dir);

       this.model.getModel().setSortOrder(comparator);
        };
      };
  }
  
  catch (Throwable exc)
  {ErrorReporter.report(exc,this.getClass(),"Trades Summary - sort direction changed");
    };
  };

  public void setColors(Color oddColor, Color evenColor, Color normal, Color borderColor)
  // Define odd row color, even row color, text color and grid color.
  // Invoked by TradesSummaryPanel.
  {
    renderer.setOddRowColor(oddColor);
    renderer.setEvenRowColor(evenColor);
    renderer.setTextColor(normal);
    setGridColor(borderColor);
  };

  @Override
  public void setFont(Font font)
  // Updates renderer's font
  // Called from TradesSummaryPanel.setFont.
  // Invoke the same method of superclass.
  {
    super.setFont(font);
    // The renderer is still null while the constructor runs.
    if (this.renderer == null) return;
    this.renderer.setPlainFont(font);
  };
};//~class SummaryTable3
