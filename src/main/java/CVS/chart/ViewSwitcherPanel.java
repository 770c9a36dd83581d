/*
 * Shows one of two panels, a ContinuationPanel or a SessionAlignmentPanel, in the center of a
 * border layout and swaps between them. currentPanel records which one is added. Each show method
 * removes it and adds the requested one, and hands off to invokeLater when called off the event
 * thread.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;

/**
 * A component that switches between two panels on demand.
 */
class ViewSwitcherPanel extends ComponentPanel {

    private ContinuationPanel topPanel;
    private SessionAlignmentPanel bottomPanel;
    private ComponentPanel currentPanel;
    final NewChartDialog owner;

    /**
     * Constructs new ViewSwitcherPanel showing the top panel.
     */
    public ViewSwitcherPanel(NewChartDialog owner, ContinuationPanel top, SessionAlignmentPanel bottom) {
        super();
        this.owner = Objects.requireNonNull(owner);
        topPanel = top;
        bottomPanel = bottom;

        currentPanel = top;

        setLayout(new BorderLayout());
        add(top, BorderLayout.CENTER);

        setBorder(BorderFactory.createEtchedBorder());

        // The height is fixed to the taller of the two preferred heights plus 6, so one height
        // serves both panels; preferred heights of 120 and 90 give 126.
        int h1 = Math.max(top.getPreferredSize().height, bottom.getPreferredSize().height);

        setHeight2(h1 + 6);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }

        topPanel = null;
        bottomPanel = null;
        currentPanel = null;

        super.dispose();
    }

    /**
     * Shows the top panel.
     */
    public void showTopPanel() {
        // Off the event thread, the method passes a task to invokeLater and returns without
        // swapping anything itself.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(
                    new TooltipShowTask(this));
            return;
        }

        ComponentPanel visible = this.currentPanel;
        final ComponentPanel activate = topPanel;

        // Asking for the panel already shown does nothing.
        if (visible == activate) {
            return;
        }

        if (null != visible) {
            remove(visible);
        }

        if (null != activate) {
            add(activate, BorderLayout.CENTER);
        }

        this.currentPanel = activate;
    }

    /**
     * Shows the bottom panel.
     */
    public void showBottomPanel() {
        // Follows the same event-thread rule as showTopPanel; here the bottom panel replaces the
        // current one.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(
                    new TooltipHideTask(this));
            return;
        }

        ComponentPanel visible = this.currentPanel;
        final ComponentPanel activate = bottomPanel;

        if (visible == activate) {
            return;
        }

        if (null != visible) {
            remove(visible);
        }

        if (null != activate) {
            add(activate, BorderLayout.CENTER);
        }

        this.currentPanel = activate;
    }

}
