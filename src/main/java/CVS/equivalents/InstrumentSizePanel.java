/*
 * Shows two centred lines: the fixed caption "Instrument Size" with a value beside it, and a
 * second value under them. Callers set the two texts with setValue and setSecondValue, and the
 * colour of all three labels with setTextColor. Fonts come from refreshFont, which reads the
 * owner's theme, or from applyFont.
 */
package CVS.equivalents;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.font.FontUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

class InstrumentSizePanel
extends ComponentPanel
{
   private JLabel nameLabel;
   private JLabel valueLabel;
   private JLabel secondLabel;
   final EQVBoard owner;

   public InstrumentSizePanel(EQVBoard owner) {
      super();
      
      this.owner = owner;

      this.nameLabel = new JLabel("Instrument Size");
      this.valueLabel = new JLabel();
      this.secondLabel = new JLabel();

      this.buildLayout();
   }

   private void buildLayout() {
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      JPanel firstLinePanel = new JPanel();

      // A null background makes each inner panel take this panel's background, so only this panel
      // needs colouring.
      firstLinePanel.setBackground(null);
      firstLinePanel.setLayout(new BoxLayout(firstLinePanel, BoxLayout.X_AXIS));
      firstLinePanel.add(this.nameLabel);
      // Five pixels between the caption and the value on the first line.
      firstLinePanel.add(Box.createHorizontalStrut(5));
      firstLinePanel.add(this.valueLabel);

      JPanel firstPanel = new JPanel();

      firstPanel.setBackground(null);
      // Wrapping the line in a centred FlowLayout keeps it at its preferred width in the middle
      // instead of letting the vertical box stretch it.
      firstPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      firstPanel.add(firstLinePanel);

      JPanel secondPanel = new JPanel();

      secondPanel.setBackground(null);
      secondPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      secondPanel.add(this.secondLabel);

      this.add(firstPanel);
      this.add(secondPanel);
   }

   public void refreshFont() {
      final Font currentFont = FontUtils.getEffectiveFont(this.owner.theme.getFontSettings());

      this.nameLabel.setFont(currentFont);
      this.valueLabel.setFont(currentFont);
      this.secondLabel.setFont(currentFont);
   }

   public void applyFont(final Font font) {
      this.nameLabel.setFont(font);
      this.valueLabel.setFont(font);
      this.secondLabel.setFont(font);
   }

   public void setValue(final String instrumentsize) {
      this.valueLabel.setText(instrumentsize);
   }

   public void setSecondValue(final String secondNotional) {
      this.secondLabel.setText(secondNotional);
   }

   public void setTextColor(final Color c) {
      this.nameLabel.setForeground(c);
      this.valueLabel.setForeground(c);
      this.secondLabel.setForeground(c);
   }
}
