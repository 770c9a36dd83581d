package CVS.chart2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Reports the item committed in a DataTypeSelector's combo to the selector.
 */
class DataTypeCommitListener implements StringActionListener {

   final DataTypeSelector selector;

   DataTypeCommitListener(DataTypeSelector selector) {
      Objects.requireNonNull(selector);
      this.selector = selector;
   }

   @Override
   public void actionPerformed(String command) {
      selector.onItemSelected((DataTypeItem) selector.combo.getSelectedItem());
   }
}
