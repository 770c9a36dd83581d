package CVS.chart;

import CVS.util.RunnableTask;
import CVS.i18n.Messages;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * {@code Runnable} implementation that shows a placeholder label when there
 * are no additional components to edit
 */
class EmptyStateUpdater extends RunnableTask {

  final OverlayPanel overlay;

  /**
   * Creates a new instance
   *
   * @param panel The panel that will present the configuration areas
   */
  EmptyStateUpdater(OverlayPanel panel){
    // The panel must be non-null because execute reaches straight into its fields.
    Objects.requireNonNull(panel);
    this.overlay = panel;
  }

  /**
   * Executes this runnable
   */
  @Override
  public void execute() {
    // Old content is cleared first, so repeated runs never stack labels or tabs.
    overlay.contentPanel.removeAll();
    JLabel emptyLabel = new JLabel(Messages.getMessage("General", "No Additional Components"));
    emptyLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    emptyLabel.setHorizontalAlignment(JLabel.CENTER);
    emptyLabel.setVerticalAlignment(JLabel.CENTER);
    overlay.contentPanel.setLayout(new BorderLayout());
    overlay.contentPanel.add(emptyLabel, BorderLayout.CENTER);
    // The etched border marks the empty area. The tabbed state swaps it for an empty border.
    overlay.contentPanel.setBorder(BorderFactory.createEtchedBorder());
    // The children changed after layout, so revalidation is needed for the label to appear.
    overlay.contentPanel.revalidate();
  }
};
