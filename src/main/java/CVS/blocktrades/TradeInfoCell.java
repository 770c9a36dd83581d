/*
 * Shows two text values stacked in a two-row grid, each in its own black-bordered 110 by 30 box,
 * drawn in the owning panel's font.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Objects;

import javax.swing.BorderFactory;

class TradeInfoCell extends ComponentPanel {

  // UI ELEMENTS AND COMPONENTS

  private ComponentPanel topPanel;

  private ComponentPanel bottomPanel;

  final BlockTradeAlertPanel owner;

  public TradeInfoCell(BlockTradeAlertPanel panel, final String column1, final String column2) {
    super();
    // The owner must be non-null because its font field is read for both labels.
    owner = Objects.requireNonNull(panel);
    setLayout(new GridLayout(2, 1));
    AutoSizeLabel lblCriteria1 = new AutoSizeLabel(column1);
    lblCriteria1.setFont(panel.font);
    AutoSizeLabel lblCriteria2 = new AutoSizeLabel(column2);
    lblCriteria2.setFont(panel.font);
    // One size serves as preferred, maximum and minimum, so layouts that honour these hints keep
    // each box at 110 by 30; stacked, the two prefer 60 pixels of height.
    Dimension dimensions = new Dimension(110, 30);
    topPanel = new ComponentPanel();
    topPanel.setPreferredSize(dimensions);
    topPanel.setMaximumSize(dimensions);
    topPanel.setMinimumSize(dimensions);
    topPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    topPanel.add(lblCriteria1);
    bottomPanel = new ComponentPanel();
    bottomPanel.setPreferredSize(dimensions);
    bottomPanel.setMaximumSize(dimensions);
    bottomPanel.setMinimumSize(dimensions);
    bottomPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    bottomPanel.add(lblCriteria2);
    add(topPanel);
    add(bottomPanel);
  }

}
