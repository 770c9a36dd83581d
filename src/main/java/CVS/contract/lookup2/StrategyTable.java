/*
 * Table for a RowTableModel with sorting, header reordering and automatic resizing turned off, and
 * single selection by default. Row height and column widths are derived from the default plain
 * font. The selection mode also picks the Selected column's widgets: check box renderer and editor
 * in multiple mode, radio button ones in single mode. Every other column uses SelectedRowRenderer,
 * and editability comes from the model, so only Selected cells can be edited.
 */
package CVS.contract.lookup2;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ThemeColors;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class StrategyTable extends SortableTable
{
  private RowTableModel     model;
  
  private RadioCellRenderer plainRenderer;
  private CheckBoxCellRenderer checkedRenderer; 
  private SelectedRowRenderer defaultRenderer;
  
  private CheckBoxCellEditor checkedEditor;
  private RadioCellEditor plainEditor;
  
  private boolean multipleSelection;
  
  public StrategyTable(RowTableModel model)
  {
    // The superclass constructor runs before model is assigned; if resizeColumns is reached then,
    // it returns early on the null model.
    super(model,model.getColumns());
    this.model=model;
    setGridColor(ThemeColors.computeGridColor(Color.WHITE));
    setSortEnabled(false);
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    getTableHeader().setReorderingAllowed(false);
    disableMultipleSelection();
    Font font=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics metrics=FallbackFont.getMetrics(font);
    // Three pixels are added to the font's line height, so a 15-pixel height gives 18-pixel rows.
    setRowHeight(metrics.getHeight()+3);
    setFont(font);
    setFontSize(font.getSize());
    getTableHeader().setFont(font);
    plainRenderer=new RadioCellRenderer();
    checkedRenderer=new CheckBoxCellRenderer();
    defaultRenderer=new SelectedRowRenderer();
    checkedEditor=new CheckBoxCellEditor();
    plainEditor=new RadioCellEditor();
  }
  
  @Override
  public void dispose()
  {
    if (isDisposed())
      return;
    // Detaching removes each editor's item listener and releases its editor listener list.
    plainEditor.detach();
    checkedEditor.detach();
    defaultRenderer.reset();
    plainRenderer.reset();
    checkedRenderer.reset();
    model=null;
    super.dispose();
  }
  
  public void enableMultipleSelection()
  {
    try
    {
      multipleSelection=true;
      getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      setRowSelectionAllowed(true);
      setCellSelectionEnabled(false);
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - enable multiple selection");
    }
  }
  
  public void disableMultipleSelection()
  {
    try
    {
      multipleSelection=false;
      getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setRowSelectionAllowed(true);
      setCellSelectionEnabled(false);
    }
    catch(Throwable t)
    {
      ErrorReporter.report(t,getClass(),"Contract Lookup - Strategies Selector - disable multiple selection");
    }
  }
  
  public boolean isMultipleSelection()
  {
    return multipleSelection;
  }

  public TableCellRenderer getCellRenderer(int row,int column)
  {
    // Matches the Selected identifier defined in StrategyColumns.
    if (model.getColumnId(column)=="Selected")
    {
      if (multipleSelection)
        return checkedRenderer;
      return plainRenderer;
    }
    return defaultRenderer;
  }
  
  public TableCellEditor getCellEditor(int row,int column)
  {
    if (model.getColumnId(column)=="Selected")
    {
      if (multipleSelection)
        return checkedEditor;
      return plainEditor;
    }
    return super.getCellEditor(row,column);
  }
  
  public boolean isCellEditable(int row,int column)
  {
    return model.isCellEditable(row,column);
  }
  
  @Override
  public void setFontSize(int size)
  {
    super.setFontSize(size);
    resizeColumns();
  }

  public Font getFont()
  {
    // Always the default plain font, whatever was passed to setFont; SelectedRowRenderer reads it
    // through table.getFont().
    return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
  }
  
  private void resizeColumns()
  {
    RowTableModel m=model;
    if (m==null)
      return;
    // Nominal widths apply at font size 12 and scale linearly. At size 14, Strategy becomes
    // round(300 × 14/12) = 350 and Quoted Instrument 700. Selected keeps its width of 20, and any
    // other identifier is left alone.
    int BASE=12;
    int size=getFontSize();
    int n=m.getColumnCount();
    for(int i=0;i<n;i++)
    {
      TableColumn column=m.getTableColumn(i);
      if (column==null)
        continue;
      String id=column.getIdentifier().toString();
      if ("Selected".equals(id))
        continue;
      int nominal=-1;
      if ("Quoted Instrument".equals(id))
        nominal=600;
      else if ("Strategy".equals(id))
        nominal=300;
      if (nominal<0)
        continue;
      float factor=(1F*size)/(1F*BASE);
      nominal=Math.round(nominal*factor);
      column.setPreferredWidth(nominal);
    }
  }
  
}
