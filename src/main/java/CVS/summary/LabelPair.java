/*
 * Pairs the name label and the value label of one summary row, so the panel can restyle and update
 * both by the row's key.
 */
package CVS.summary;

import javax.swing.JLabel;

class LabelPair {
   private final JLabel nameLabel;
   final JLabel valueLabel;

   public LabelPair(JLabel nameLabel, JLabel valueLabel) {
      this.nameLabel = nameLabel;
      this.valueLabel = valueLabel;
   }

   public JLabel getNameLabel() {
      return this.nameLabel;
   }

   public JLabel getValueLabel() {
      return this.valueLabel;
   }
}
