/*
 * Swing table showing a BookTableModel: order-chart columns at both edges and the four price and
 * size columns between them, drawn by OrdersCellRenderer and PriceColorRenderer, with a bold
 * centred header. It registers as the model's OrdersListener to repaint when order charts change.
 * It also listens to its own resizes to reweight column widths. It is the CellGrid handed to
 * PriceColorRenderer and answers its per-cell queries from the model.
 */
package CVS.q.p.command;

import CVS.ComponentsV2.SortableTable;
import CVS.contract.Contract;
import CVS.instrument.view.ColorRole;
import CVS.text.CellGrid;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class BookTable extends SortableTable implements OrdersListener,CellGrid,ComponentListener {

   private BookTableModel model;

   private OrdersCellRenderer ordersRenderer;

   private ColumnBorderRenderer headerRenderer;

   private PriceColorRenderer colorRenderer;

   public BookTable(BookTableModel oDomModel){
      super(oDomModel);
      this.model=oDomModel;
      ordersRenderer=new OrdersCellRenderer();
      headerRenderer=new ColumnBorderRenderer();
      colorRenderer=new PriceColorRenderer(this);
      JTableHeader tableHeader=getTableHeader();
      // Columns stay in place because getCellRenderer and the renderers pass view column indexes
      // to getColumnKey as if they were model indexes.
      tableHeader.setReorderingAllowed(false);
      tableHeader.setDefaultRenderer(this.headerRenderer);
      // The model hands this listener to BookOrdersData, whose updates end in onOrdersUpdated and
      // a repaint.
      oDomModel.setOrdersListener(this);
      addComponentListener(this);
   }

   @Override
   public void dispose(){
      if (isDisposed()) return;
      model.dispose();
      super.dispose();
   }

   @Override
   public char getChar(int r,int c){
      // Guards calls that come before the constructor assigns model.
      if (model == null) return ' ';
      Contract c2=model.getContract();
      return c2 == null ? ' ' : c2.getPriceSymbol();
   }

   @Override
   public boolean isOccupied(int iRow,int iCol){
      if (model == null || iRow < 0 || iCol < 0 || iRow >= model.getRowCount()
         || iCol >= model.getColumnCount()) return false;
      String strColName=model.getColumnKey(iCol);
      double priceRow=Double.NaN;
      // The model's price getters take a one-based row, so iRow + 1 asks for the level at this
      // zero-based table row; other columns keep NaN and report the cell as unoccupied.
      if (strColName.equalsIgnoreCase("ask price")) priceRow=model.getAskPrice(iRow + 1);
      else if (strColName.equalsIgnoreCase("bid price")) priceRow=model.getBidPrice(iRow + 1);
      return !Double.isNaN(priceRow);
   }

   @Override
   public Contract getCell(int r,int c){
      return model == null ? null : model.getContract();
   }

   @Override
   public TableCellRenderer getCellRenderer(int iRow,int iColumn){
      // The two orders columns get the chart renderer, and every other column uses the coloured
      // price renderer.
      String strColumnName=model.getColumnKey(iColumn);
      if (strColumnName.equals("bid orders") || strColumnName.equals("ask orders")){
         return ordersRenderer;
      }
      return colorRenderer;
   }

   public void setContract(Contract c){
      model.setContract(c);
   }

   private void resizeColumns(int width){
      TableColumnModel oTableColumnModel=getColumnModel();
      int length=oTableColumnModel.getColumnCount();
      for (int iColumnIndex=0; iColumnIndex < length; iColumnIndex++){
         // Each column takes a share of the width: 0.1 for each orders column and 0.2 for each of
         // the four others, totalling 1.0; at width 500 the orders columns get 50 and the rest 100
         // each.
         int iColumnWidth=java.lang.Math.round(columnWeight(iColumnIndex) * width);
         oTableColumnModel.getColumn(iColumnIndex).setPreferredWidth(iColumnWidth);
      }
   }

   private float columnWeight(int column){
      final int width=1;

      final String strColumnName=model.getColumnKey(column);

      final int colIndex=(strColumnName.equals("ask orders") || strColumnName.equals("bid orders")) ? width
         : 0;
      final float fWeight=colIndex == width ? .1f : .2f;
      return fWeight;

   }

   @Override
   public void componentHidden(ComponentEvent arg0){

   }

   @Override
   public void componentMoved(ComponentEvent arg0){

   }

   @Override
   public void componentResized(ComponentEvent oEvent){
      // Bases column widths on the component's preferred width rather than its current size.
      resizeColumns(oEvent.getComponent().getPreferredSize().width);
   }

   @Override
   public void componentShown(ComponentEvent arg0){

   }

   @Override
   public TableModel getModel(){
      // Until the constructor assigns model, calls fall back to the superclass's model.
      return model == null ? super.getModel() : model;
   }

   @Override
   public void setFont(Font font){
      super.setFont(font);
      // ordersRenderer is null when setFont runs during superclass construction, so the renderers
      // are styled only once they exist.
      if (ordersRenderer == null) return;
      ordersRenderer.setFont(font);
      headerRenderer.setFont(font);
      // Row height follows the font size through linearScale(20, 40, size), the same call
      // ColumnBorderRenderer uses for the header height.
      int height=(int) SwingUtils2.linearScale(20,40,font.getSize());
      setRowHeight(height);
   }

   public void setBidColor(Color oNewColor){
      colorRenderer.setBidColor(oNewColor);
   }

   public void setAskColor(Color oNewColor){
      colorRenderer.setAskColor(oNewColor);
   }

   /** Background of rows 0, 2, 4...; the renderers paint them with the alternate colour. */
   public void setEvenRowBackground(Color oNewColor){
      setAltRowBackground(oNewColor);
   }

   /** Background of rows 1, 3, 5...; the renderers paint them with the row colour. */
   public void setOddRowBackground(Color oNewColor){
      setRowBackground(oNewColor);
   }

   public void setTextColor(Color oNewColor){
      headerRenderer.setForeground(oNewColor);
   }

   public void setBorderColor(Color oNewColor){
      headerRenderer.setBorderColor(oNewColor);
      // The header gets a top rule, and the table gets top and bottom rules in the border colour
      // plus side padding in its current background colour.
      tableHeader.setBorder(BorderFactory.createMatteBorder(1,0,0,0,oNewColor));
      setGridColor(oNewColor);
      this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1,0,1,0,
         oNewColor),BorderFactory.createMatteBorder(0,1,0,1,getBackground())));
   }

   public void setPresentation(ColorRole oColoring){
      model.setPresentation(oColoring);
   }

   @Override
   public void onOrdersUpdated(){
      repaint();
   }

   void reload(){
      model.clearAndReload();
   }

   void subscribe(){
      model.subscribe();
   }

   /**
    * Same effect as reload: the data is blanked and a reload is queued on the model.
    */
   public void isStarted(){
      model.clearAndReload();
   }

}
