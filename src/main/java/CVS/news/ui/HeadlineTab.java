/*
 * Scroll pane for one news group's tab, wrapping that group's headlines table with a vertical
 * scroll bar always shown and no horizontal one. Its load state decides whether the viewport shows
 * the table or a preloader panel, and each swap is queued rather than done in place. A scroll
 * listener on the vertical bar updates the table's header highlight until release detaches it.
 */
package CVS.news.ui;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

class HeadlineTab extends StyledScrollPane implements KeyListener {

    /**
     * The scroll listener
     */
    private ScrollVisibilityListener scrollListener;

    /**
     * The table view
     */
    HeadlinesTable view;

    /**
     * The news group
     */
    NewsItem group;

    /**
     * The load state
     */
    private LoadState loadState;

    /**
     * The owner pane
     */
    final HeadlinesTabbedPane owner;

    /**
     * HeadlineTab
     * @param owner HeadlinesTabbedPane
     * @param group NewsItem
     * @param view HeadlinesTable
     */
    public HeadlineTab(HeadlinesTabbedPane owner, NewsItem group, HeadlinesTable view) {
        super(view, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        /* assert */ Objects.requireNonNull(owner);

        this.owner = owner;
        this.view = view;
        this.group = group;

        scrollListener=new ScrollVisibilityListener(this);
        this.getVerticalScrollBar().addAdjustmentListener(scrollListener);
    }

    /**
     * Release the objects allocated
     *
     */
    public void release() {

        this.view = null;
        // Nulling the view is why ScrollVisibilityListener checks for a null view; a caller that
        // needs the group must read it before this.
        group = null;

        this.getVerticalScrollBar().removeAdjustmentListener(scrollListener);
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    public void setLoadState(LoadState loadState) {

        this.loadState = loadState;

        JComponent settingComponent = view;

        // WAITING and LOADING_STARTED each get a fresh preloader panel, while LOADING_STOPED or
        // null puts the table back.
        if ((loadState == LoadState.WAITING) || (loadState == LoadState.LOADING_STARTED)) {
            JLabel loadingLabel = new JLabel(IconLoader.loadIcon("Preloader"));
            ComponentPanel panel = new ComponentPanel();
            panel.setLayout(new BorderLayout());
            panel.add(loadingLabel, BorderLayout.CENTER);
            settingComponent = panel;
        }

        // HeadlineLoaderThread calls this from its worker, so the viewport change is wrapped in a
        // ViewportUpdateTask and queued through SwingUtils.invokeLater.
        showComponent(settingComponent);
    }

    /**
     * Set Viewport view
     * @param c Component
     */
    private void showComponent(Component c) {
        RunnableTask rt=new ViewportUpdateTask(this,c);
        SwingUtils.invokeLater(rt);
    }

}
