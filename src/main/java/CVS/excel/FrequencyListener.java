/*
 * Turns a combo selection into a refresh interval in milliseconds and passes it to the panel's
 * applyRefresh.
 */
package CVS.excel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class FrequencyListener implements ActionListener {
   final AdvancedPanel panel;

   FrequencyListener(AdvancedPanel panel) {
      Objects.requireNonNull(panel);
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      int selectedIndex = this.panel.getSelectedFrequencyIndex();
      if (selectedIndex >= 0) {
         Long millis = null;
         Long initialRefreshMillis = this.panel.getRefreshMillis();
         // A stored refresh value shifts the mapping by one. With it, index 0 returns the stored
         // value and index 2 gives 1000 ms; without it, index 0 gives 500 ms and index 2 gives
         // 2000 ms.
         if (initialRefreshMillis != null) {
            if (selectedIndex == 0) {
               millis = initialRefreshMillis;
            } else if (selectedIndex == 1) {
               millis = 500L;
            } else if (selectedIndex == 2) {
               millis = 1000L;
            } else if (selectedIndex == 3) {
               millis = 2000L;
            } else if (selectedIndex == 4) {
               millis = 0L;
            }
         } else if (selectedIndex == 0) {
            millis = 500L;
         } else if (selectedIndex == 1) {
            millis = 1000L;
         } else if (selectedIndex == 2) {
            millis = 2000L;
         } else if (selectedIndex == 3) {
            millis = 0L;
         }

         // An index outside the mapping leaves millis null, which applyRefresh ignores.
         this.panel.applyRefresh(millis);
      }
   }
}
