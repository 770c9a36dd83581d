/*
 * Builds the three value rows of the owning EQVBoard: the constructor creates the board's footer
 * panels and labels, stores them straight into the owner's fields and then lays them out, so the
 * board and this panel share the same components. createLabels must run before buildLayout,
 * because buildLayout dereferences every one of those fields. Each row pairs a fixed caption with
 * a value label that the board fills. refreshFont and applyFont restyle all six labels together.
 */
package CVS.equivalents;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.font.FontUtils;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ForwardPointsPanel
extends ComponentPanel
{
   final EQVBoard owner;

   public ForwardPointsPanel(EQVBoard owner) {
      super();
      
      this.owner = owner;

      this.createLabels();
      this.buildLayout();
   }

   /**
    * Replaces any panels and labels the owner held before; the captions get fixed text and the
    * three value labels start empty.
    */
   private void createLabels() {
      this.owner.footerPanel = new JPanel();
      this.owner.footerLeftPanel = new JPanel();
      this.owner.footerRightPanel = new JPanel();
      this.owner.titleLabel = new JLabel("High");
      this.owner.subtitleLabel = new JLabel("Low");
      this.owner.footerLabel = new JLabel("Last");
      this.owner.askRateLabel = new JLabel();
      this.owner.bidRateLabel = new JLabel();
      this.owner.spreadLabel = new JLabel();
   }

   private void buildLayout() {
      // Rows stack top to bottom in the order they are added at the end: footerPanel, then
      // footerLeftPanel, then footerRightPanel.
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.setBackground(this.owner.theme.getColor("Contract and Forward Points Panels Color"));
      
      final FlowLayout footerFlow = new FlowLayout();
      final FlowLayout leftFooterFlow = new FlowLayout();
      final FlowLayout rightFooterFlow = new FlowLayout();

      // All three rows are left-aligned, so each caption sits at the left edge with its value just
      // after it.
      footerFlow.setAlignment(FlowLayout.LEFT);
      leftFooterFlow.setAlignment(FlowLayout.LEFT);
      rightFooterFlow.setAlignment(FlowLayout.LEFT);

      this.owner.footerPanel.setLayout(footerFlow);
      this.owner.footerLeftPanel.setLayout(leftFooterFlow);
      this.owner.footerRightPanel.setLayout(rightFooterFlow);
      // One theme foreground key colours captions and values alike, and the row panels use the
      // same background key as this panel.
      this.owner.titleLabel.setForeground(this.owner.theme.getColor("Contract and Forward Points Foreground"));
      this.owner.bidRateLabel.setForeground(this.owner.theme.getColor("Contract and Forward Points Foreground"));
      this.owner.subtitleLabel.setForeground(this.owner.theme.getColor("Contract and Forward Points Foreground"));
      this.owner.askRateLabel.setForeground(this.owner.theme.getColor("Contract and Forward Points Foreground"));
      this.owner.footerLabel.setForeground(this.owner.theme.getColor("Contract and Forward Points Foreground"));
      this.owner.spreadLabel.setForeground(this.owner.theme.getColor("Contract and Forward Points Foreground"));
      this.owner.footerPanel.setBackground(this.owner.theme.getColor("Contract and Forward Points Panels Color"));
      this.owner.footerLeftPanel.setBackground(this.owner.theme.getColor("Contract and Forward Points Panels Color"));
      this.owner.footerRightPanel.setBackground(this.owner.theme.getColor("Contract and Forward Points Panels Color"));

      // The pairings are "High" with the bid rate, "Low" with the ask rate and "Last" with the
      // spread.
      this.owner.footerPanel.add(this.owner.titleLabel);
      this.owner.footerPanel.add(this.owner.bidRateLabel);
      this.owner.footerLeftPanel.add(this.owner.subtitleLabel);
      this.owner.footerLeftPanel.add(this.owner.askRateLabel);
      this.owner.footerRightPanel.add(this.owner.footerLabel);
      this.owner.footerRightPanel.add(this.owner.spreadLabel);

      this.add(this.owner.footerPanel);
      this.add(this.owner.footerLeftPanel);
      this.add(this.owner.footerRightPanel);
   }

   /**
    * Takes the font from the theme's current font settings through FontUtils, so it follows a
    * theme change; applyFont instead uses whatever font the caller passes.
    */
   public void refreshFont() {
      final Font currentFont = FontUtils.getEffectiveFont(this.owner.theme.getFontSettings());

      this.owner.titleLabel.setFont(currentFont);
      this.owner.subtitleLabel.setFont(currentFont);
      this.owner.footerLabel.setFont(currentFont);
      this.owner.askRateLabel.setFont(currentFont);
      this.owner.bidRateLabel.setFont(currentFont);
      this.owner.spreadLabel.setFont(currentFont);
   }

   public void applyFont(final Font font) {
      this.owner.titleLabel.setFont(font);
      this.owner.subtitleLabel.setFont(font);
      this.owner.footerLabel.setFont(font);
      this.owner.askRateLabel.setFont(font);
      this.owner.bidRateLabel.setFont(font);
      this.owner.spreadLabel.setFont(font);
   }
}
