package CVS.chart;

import CVS.util.RunnableTask;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;

/**
 * {@code Runnable} implementation that shows the tabbed pane of components
 * in the content area
 */
class TabsStateUpdater extends RunnableTask {

  final OverlayPanel overlay;

  /**
   * Creates a new instance
   *
   * @param panel The panel that will present the configuration areas
   */
  TabsStateUpdater(OverlayPanel panel) {
    // The panel must be non-null because execute reaches into its fields.
    Objects.requireNonNull(panel);
    this.overlay = panel;
  }

  /**
   * Executes this runnable
   */
  @Override
  public void execute() {
    overlay.contentPanel.removeAll();
    overlay.contentPanel.setLayout(new BorderLayout());
    // The panel's existing tabbed pane is reused, so tabs added before this runs are kept.
    overlay.contentPanel.add(overlay.tabs, BorderLayout.CENTER);
    overlay.contentPanel.setBorder(BorderFactory.createEmptyBorder());
    // Revalidation lays out the swapped-in tabs.
    overlay.contentPanel.revalidate();
  }
};
