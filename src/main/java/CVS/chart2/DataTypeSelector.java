package CVS.chart2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.DefaultComboBoxModel;

/*
   Combo box to select the chart value type

   - one item for each DataType value

*/
class DataTypeSelector extends ComponentPanel {
   
   private DataTypeListener listener;
   private DefaultComboBoxModel model;
   TextComboBox combo;

   // item listener
   // when a data type is selected, the item listener reports it to the owner
   private DataTypeCommitListener itemListener;
   
   /**
    * One item per DataType constant, in declaration order. The combo model starts with the first
    * item selected.
    */
   public DataTypeSelector(DataTypeListener listener)
   {
      super();
   
      // save listener
      this.listener = listener;
      
      // data model
      DataType [] values = DataType.values();
      DataTypeItem [] items = new DataTypeItem [values.length];
      for (int i=0; i<values.length ; i++)
         items[i] = new DataTypeItem(this,values[i]);
      model = new DefaultComboBoxModel(items);
      
      // combo component
      combo = new TextComboBox("");
      combo.setModel(model);
      // Not focusable, so clicking the combo does not take focus from other components.
      combo.setFocusable(false);
      
      // listener
      itemListener = new DataTypeCommitListener(this);
      // Commit events from the combo go to itemListener.
      combo.addCommitListener(itemListener);
      
      setLayout(new BorderLayout());
      add(combo,BorderLayout.CENTER);
      
      // width
      setWidth2(80);
   }
   
   @Override
   public void close()
   {
      // safety check
      if (canClose()) return;

      // remove listener
      combo.removeCommitListener(itemListener);

      // release combo component
      combo.dispose();

      // common work
      listener = null;
      // Clearing the listener turns late selection callbacks into no-ops.
      super.close();
   }
   
   // get-set
   
   public DataType getDataType()
   {
      // selected item
      DataTypeItem item = (DataTypeItem) combo.getSelectedItem();
      // Null when nothing is selected.
      return item == null ? null : item.dataType;
   }
   
   /**
    * A type with no matching item, including null, leaves the selection unchanged.
    */
   public void setDataType(DataType dataType)
   {
      // go!
      try {
         
         // find given item
         DataTypeItem matchingItem = null;
         for (int i = 0 ; i < model.getSize(); i++) {
            DataTypeItem item = (DataTypeItem) model.getElementAt(i);
            if (item.dataType == dataType) {
               matchingItem = item;
               break;
            }
         }
         
         if (matchingItem != null)
            combo.setSelectedItem(matchingItem);
         
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "AO - chart pane - set data type");
      }
   }

   // events
   
   void onItemSelected(DataTypeItem item)
   {
      // go!
      try {
         
         // validate value exists
         if (item == null)
            return;
         
         // validate type
         DataType type = item.dataType;
         if (type == null)
            return;
         
         // check listener is still valid
         DataTypeListener listener = this.listener;
         if (listener == null)
            return;
         
         // report update
         listener.onDataTypeChanged(type);
         
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "AO - chart pane - data type selected");
      }
   }

   // font
   
   public void applyFont(Font font)
   {
      // go!
      try {
         
         // change font style to plain
         Font newFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
         
         // get font metrics
         FontMetrics fm = FallbackFont.getMetrics(newFont);
         
         // set font to combo
         combo.setFont(newFont);
         
         // panel height by font height
         int h = Math.max(20, fm.getHeight() + 6);
         // A 12 pt font with a 15 px line height gives h = 21 and w = 77. Small fonts keep the 20
         // px minimum height.
         int w = 29 + newFont.getSize() * 4;
         
         moveBy(w, h);
         
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "AO - chart pane - update selector font");
      }
   }
   
   @Override
   public void setForeground(Color color)
   {
      super.setForeground(color);
      // Guarded because combo is null until the constructor assigns it.
      if (combo != null)
         combo.setForeground(color);
   }
   
   @Override
   public void setBackground(Color color)
   {
      super.setBackground(color);
      if (combo != null)
         combo.setBackground(color);
   }

    
}
