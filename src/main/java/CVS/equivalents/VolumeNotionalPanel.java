/*
 * Creates and lays out three right-aligned rows for the owning EQVBoard, storing every panel and
 * label in the owner's fields so the board can fill them. The rows are "Volume" with a value,
 * "Notional" with a value, and a bottom row holding one more label. buildLayout creates those
 * fields, so the constructor must run before the board touches them. applyFont sets one font on
 * all five labels, and setNotionalText writes the bottom label.
 */
package CVS.equivalents;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

class VolumeNotionalPanel
extends ComponentPanel
{
   final EQVBoard owner;

   public VolumeNotionalPanel(EQVBoard owner) {
      super();
      
      this.owner = owner;

      this.buildLayout();
   }

   private void buildLayout() {
      this.owner.highTitleLabel = new JLabel("Volume");
      this.owner.highLabel = new JLabel();
      this.owner.lowTitleLabel = new JLabel("Notional");
      this.owner.lowLabel = new JLabel();
      // Starts as a single space rather than empty, so the bottom row has the height of a text
      // line before any text is set.
      this.owner.changeLabel = new JLabel(" ");

      this.owner.highTitleLabel.setForeground(this.owner.theme.getColor("Contract and Forward Points Foreground"));
      this.owner.highLabel.setForeground(this.owner.theme.getColor("Contract and Forward Points Foreground"));
      this.owner.lowTitleLabel.setForeground(this.owner.theme.getColor("Contract and Forward Points Foreground"));
      this.owner.lowLabel.setForeground(this.owner.theme.getColor("Contract and Forward Points Foreground"));
      this.owner.changeLabel.setForeground(this.owner.theme.getColor("Contract and Forward Points Foreground"));

      this.owner.sidePanel = new JPanel();
      this.owner.bidSidePanel = new JPanel();
      this.owner.askSidePanel = new JPanel();

      final FlowLayout northSideFlow = new FlowLayout();
      final FlowLayout bidSideFlow = new FlowLayout();
      final FlowLayout askSideFlow = new FlowLayout();

      // All three rows are right-aligned, pushing caption and value to the right edge.
      northSideFlow.setAlignment(FlowLayout.RIGHT);
      bidSideFlow.setAlignment(FlowLayout.RIGHT);
      askSideFlow.setAlignment(FlowLayout.RIGHT);

      this.owner.sidePanel.setBackground(this.owner.theme.getColor("Contract and Forward Points Panels Color"));
      this.owner.bidSidePanel.setBackground(this.owner.theme.getColor("Contract and Forward Points Panels Color"));
      this.owner.askSidePanel.setBackground(this.owner.theme.getColor("Contract and Forward Points Panels Color"));

      this.owner.sidePanel.setLayout(northSideFlow);
      this.owner.bidSidePanel.setLayout(bidSideFlow);
      this.owner.askSidePanel.setLayout(askSideFlow);

      this.owner.sidePanel.add(this.owner.highTitleLabel);
      this.owner.sidePanel.add(this.owner.highLabel);
      this.owner.bidSidePanel.add(this.owner.lowTitleLabel);
      this.owner.bidSidePanel.add(this.owner.lowLabel);
      this.owner.askSidePanel.add(this.owner.changeLabel);
      
      this.setLayout(new BorderLayout());
      
      // BorderLayout stacks the rows as north, centre and south; the centre row takes any extra
      // height.
      this.add(this.owner.sidePanel, BorderLayout.NORTH);
      this.add(this.owner.bidSidePanel, BorderLayout.CENTER);
      this.add(this.owner.askSidePanel, BorderLayout.SOUTH);
   }

   public void applyFont(final Font font) {
      this.owner.highTitleLabel.setFont(font);
      this.owner.highLabel.setFont(font);
      this.owner.lowTitleLabel.setFont(font);
      this.owner.lowLabel.setFont(font);
      this.owner.changeLabel.setFont(font);
   }

   /**
    * Writes the bottom-row label, not lowLabel beside the "Notional" caption.
    */
   public void setNotionalText(final String notional) {
      this.owner.changeLabel.setText(notional);
   }
}
