/*
 * Table cell renderer that draws a cell as a combo box holding only that cell's value, using the
 * plain default font from FontFactory when one is available.
 */
package CVS.translation.dialogs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * ComboBox used as a table cell renderer.
 */

public class ComboRenderer extends JComboBox implements TableCellRenderer {

   @Override
   public Component getTableCellRendererComponent(JTable jtable, 
                                                  Object value, 
                                                  boolean isSelected, 
                                                  boolean hasFocus, 
                                                  int row, 
                                                  int column) {

      // One instance serves every cell, so the items are cleared before the current value is
      // added.
      removeAllItems();
      addItem(value);
      return this;
   }
   

   @Override
   public Font getFont() {

      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      if (f != null) {
         return f;
      }
      return super.getFont();
   }

}
