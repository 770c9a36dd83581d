/*
 * Renders order-chart cells. When the value is a GraphicalOrder, it keeps that chart and paints it
 * in paintComponent; otherwise it uses default text rendering. Odd rows take the row background
 * and even rows the alternate one.
 */
package CVS.q.p.command;

import CVS.orderentry3.GraphicalOrder;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class OrdersCellRenderer extends DefaultTableCellRenderer{

   private GraphicalOrder chart;

   @Override

   public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,

      boolean hasFocus,int iRow,int iCol){

      if (table instanceof BookTable){

         BookTable bookTable=(BookTable) table;

         setBackground(iRow % 2 == 1 ? bookTable.getRowBackground() : bookTable.getAltRowBackground());

      }

      if (value instanceof GraphicalOrder){

         // The chart is held on this one shared renderer, so it belongs to the cell being painted
         // now, and the next call replaces it.
         chart=(GraphicalOrder) value;
         chart.setFont(getFont());

         return this;

      }else{

         chart=null;

         return super.getTableCellRendererComponent(table,value,false,false,iRow,iCol);

      }

   }

   @Override

   public void paintComponent(Graphics g){

      super.paintComponent(g);

      if (chart == null) return;

      final int iCellWidth=getWidth();

      final int iCellHeight=getHeight();

      // drawAt sizes the chart to the cell first, so getWidth below reflects this cell; a cell 60
      // wide with a chart 20 wide gives x = 20 - 7 = 13.
      chart.drawAt((Graphics2D) g,iCellWidth,iCellHeight);

      final int cx=(iCellWidth - chart.getWidth()) / 2 - 7;// centered, shifted slightly to the left

      chart.setLocation(cx,0);

      chart.draw((Graphics2D) g);

   }

}
