/*
 * Header renderer that centres bold text, paints cells with the table's row background, and draws
 * a right-hand divider on every column but the last. The divider colour comes from setBorderColor.
 * The height comes from setFont and scales with font size like the table rows.
 */
package CVS.q.p.command;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

class ColumnBorderRenderer extends DefaultTableCellRenderer{

   private Border border;

   @Override

   public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,

      boolean hasFocus,int iRow,int iCol){

      super.getTableCellRendererComponent(table,value,isSelected,hasFocus,iRow,iCol);

      if (table instanceof BookTable){

         BookTable bookTable=(BookTable) table;

         setBackground(bookTable.getRowBackground());

      }

      // The last column gets no right divider, and border stays null until setBorderColor is
      // called.
      if (table.getColumnCount() - 1 != iCol)

         setBorder(border);

      return this;

   }

   @Override

   public int getHorizontalAlignment(){

      return SwingConstants.CENTER;

   }

   public void setBorderColor(Color oNewColor){

      border=BorderFactory.createMatteBorder(0,0,0,1,oNewColor);

   }

   @Override

   public void setFont(Font oFont){

      // The font is made bold, while the height scales from the given font's size via
      // linearScale(20, 40, size).
      super.setFont(FontFactory.deriveFontByStyle(oFont,FontStyle.STYLE_BOLD));

      int height=(int) SwingUtils2.linearScale(20,40,oFont.getSize());

      setPreferredSize(new Dimension(super.getPreferredSize().width,height));

   }

}
