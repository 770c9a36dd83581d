/*
 * Cell renderer for the price and size columns. Ask columns use the ask colour and bid columns the
 * bid colour. Rows alternate between the table's row and alternate backgrounds, and text is
 * right-aligned. Pip handling comes from the PipTableCellRenderer base, working with the CellGrid
 * passed in.
 */
package CVS.q.p.command;

import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

class PriceColorRenderer extends PipTableCellRenderer

{

   private Color askColor;

   private Color bidColor;

   public PriceColorRenderer(CellGrid oCellGrid){

      super(oCellGrid);

      // Defaults that stay until setAskColor and setBidColor are called, as
      // BookPanel.applyLookSettings does.
      askColor = Color.RED;

      bidColor = Color.BLUE;

   }

   @Override

   public Component getTableCellRendererComponent(final JTable table,final Object value,

      final boolean isSelected,final boolean hasFocus,final int iRowCell,final int iColumnCell){

      if (table instanceof BookTable){

         BookTable bookTable=(BookTable) table;

         BookTableModel oDomModelCell=(BookTableModel) bookTable.getModel();

         String strColName=oDomModelCell.getColumnKey(iColumnCell);

         if (strColName.equals("ask price") || strColName.equals("ask size")){

            setForeground(askColor);

         }else if (strColName.equals("bid price") || strColName.equals("bid size")){

            setForeground(bidColor);

         }

         // Odd rows take the row background and even rows the alternate one, matching
         // OrdersCellRenderer.
         this.setBackground(iRowCell % 2 == 1 ? bookTable.getRowBackground() : bookTable

            .getAltRowBackground());

      }

      // Selection and focus are passed as false, so cells never show a selection highlight.
      return super.getTableCellRendererComponent(table,value,false,false,iRowCell,iColumnCell);

   }

   public void setAskColor(Color oNewColor){

      this.askColor = oNewColor;

   }

   public void setBidColor(Color oNewColor){

      this.bidColor = oNewColor;

   }

   @Override

   public int getHorizontalAlignment(){

      return SwingConstants.RIGHT;

   }

}
