package CVS.M.orderentry;

import CVS.ComponentsV2.ColorSwatchPanel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.r.order.AccountDescriptor;
import CVS.order.event.ItemListener2;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry3.Alignment;
import CVS.orderentry3.ProgressBar;
import CVS.M.pages.NotificationHistoryMenu;
import CVS.M.pages.QuantityLabel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Base for the order entry status bar items. It builds the activity light, label and right panel,
 * and reacts to request progress and item events; subclasses supply the popup menu and the status
 * text.
 */
public abstract class BaseStatusItem extends NoOpParkCareListener implements StatusColors, ItemListener2 {

    protected JPopupMenu popupMenu;
    protected ProgressBar progressBar;

    protected JLabel statusLabel;
    protected ComponentPanel labelPanel;
    protected ColorSwatchPanel rightPanel;
    protected ColorSwatchPanel centerPanel;
    protected QuantityLabel activeItem;
    protected NotificationHistoryMenu menuProvider;

    protected StatusLight statusLight;

    protected JPanel contentPane;

    /**
     * Order matters: createMenu runs before any subclass field initializer, and createContentPane
     * needs the light, label panel, right and center panels already built. The activity tracker is
     * made last, and the item event handlers use it.
     */
    protected BaseStatusItem(OrderEntryStatusItem loginStatusItem) {

        /** init parent */
        super();

        /** keep parent reference */
        this.owner = loginStatusItem;

        /** build the menu provider for notification history */
        this.menuProvider = new NotificationHistoryMenu();

        /** build the popup menu */
        this.popupMenu = createMenu();

        /** build the progress bar */
        this.progressBar = new ProgressBar();
        this.progressBar.setAlignment(Alignment.LEFT_ALIGNMENT);
        this.progressBar.setVisible(false);
        this.progressBar.setBordered(false);

        /** build the label panel */
        this.statusLabel = new JLabel(
                Messages.getMessage("General", "Disconnected from Order Entry server"),
                SwingConstants.CENTER);
        this.statusLabel.setForeground(Color.WHITE);
        this.statusLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        this.labelPanel = new ComponentPanel();
        this.labelPanel.setLayout(new BorderLayout());
        this.labelPanel.setOpaque(false);
        this.labelPanel.add(this.statusLabel, BorderLayout.CENTER);

        /** create the right panel, holder for the active item */
        this.rightPanel = new ColorSwatchPanel(Color.LIGHT_GRAY);
        this.rightPanel.setLayout(new BoxLayout(this.rightPanel, BoxLayout.X_AXIS));
        this.rightPanel.setOpaque(false);
        // Starting empty lets the first non-null setActiveItem add its item.
        this.activeItem = null;

        /** build the status light */
        this.statusLight = new StatusLight(loginStatusItem, Color.LIGHT_GRAY);

        /** build the center panel, holder for status label */
        this.centerPanel = new ColorSwatchPanel(Color.LIGHT_GRAY);

        /** build the content pane */
        this.contentPane = createContentPane();

        /** build the task that tracks activity */
        this.activity = new ActivityTracker(this);
    }

    protected boolean disposed = false;

    /**
     * Only flags the item once; subclasses release their own listeners after calling this.
     */
    public void dispose() {
        if (disposed) return;
        this.disposed = true;
    }

    /**
     * A failure is reported and a partly built pane is returned, so callers never get null.
     */
    protected JPanel createContentPane() {

        JPanel cp = new JPanel();
        try {

            /** configure the status light */
            this.statusLight.setBackground(null);
            this.statusLight.setColor2(Color.WHITE);
            // The 10-pixel dot is centered in this fixed 25 by 25 cell.
            this.statusLight.setFixedSize(25, 25);
            this.statusLight.setOpaque(true);

            /** build the center panel, which holds the label */
            this.centerPanel.setLayout(new BoxLayout(this.centerPanel, BoxLayout.X_AXIS));
            // A 3-pixel gap comes before the label, and the trailing glue takes the spare width,
            // keeping the label at the left.
            this.centerPanel.add(Box.createHorizontalStrut(3));
            this.centerPanel.add(this.labelPanel);
            this.centerPanel.add(Box.createHorizontalGlue());

            /** build the content pane layout */
            cp.setLayout(new BorderLayout());
            cp.add(this.statusLight, BorderLayout.WEST);
            cp.add(this.centerPanel, BorderLayout.CENTER);
            cp.add(this.rightPanel, BorderLayout.EAST);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "exception building content pane");
        }

        /** return pane */
        return cp;
    }

    protected abstract JPopupMenu createMenu();

    protected abstract void updateStatus();

    public JPanel getContentPane() {
        return this.contentPane;
    }

    /**
     * Before the first layout the panel height is still 0.
     */
    public int getStatusHeight() {
        if (this.centerPanel != null) return this.centerPanel.getHeight();
        return 0;
    }

    public ComponentPanel getRightPanel() {
        return this.rightPanel;
    }

    public QuantityLabel getActiveItem() {
        return this.activeItem;
    }

    /**
     * Shows the given item in the right panel, or removes the current item when null is passed.
     *
     * @param ae the item to show, or null
     */
    public void setActiveItem(QuantityLabel ae) {

        // Only two cases act: showing an item when none is shown, and clearing a shown item.
        // Passing a second item while one is shown, or null while none is, does nothing, so clear
        // first to swap.
        if ((this.activeItem == null) && (ae != null)) {

            /** set the item */
            this.activeItem = ae;

            /** add the item */
            this.rightPanel.add(ae);

            /** trigger revalidation */
            this.owner.validate();

        }
        /** remove the item */
        else if ((this.activeItem != null) && (ae == null)) {

            /** update the item's tracker */
            this.activeItem.getTracker().update();

            /** detach the item from the updater */
            this.activeItem.getUpdater().detach();

            /** remove the item from the panel */
            this.rightPanel.remove(this.activeItem);

            /** trigger revalidation */
            this.owner.validate();

            /** dispose the item */
            this.activeItem.dispose();

            /** nullify the item */
            this.activeItem = null;
        }
    }

    public NotificationHistoryMenu getMenuProvider() {
        return this.menuProvider;
    }

    public JPopupMenu getPopupMenu() {
        return this.popupMenu;
    }

    public ProgressBar getProgressBar() {
        return this.progressBar;
    }

    /**
     * Returns the color currently assigned to the center bar.
     */
    public Color getBarColor() {
        return this.centerPanel.getColor();
    }

    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor oldk) {
        // The subclass rebuilds colors and text in a posted task.
        SwingUtils.invokeLater(new DisconnectedUpdateTask(this));
    }

    @Override
    public void fireActionStarted(EventType type, Object item) {

        /** only progress-for-request events are shown */
        if (type != EventType.PROGRESS_FOR_REQUEST) return;

        /** update the UI on the event thread */
        SwingUtils.invokeNowOrLater(new IdleStateTask(this));
    }

    @Override
    public void fireActionProgress(EventType e, Object item, double progress,
            String statusDescription) {

        /** only progress-for-request events are shown */
        if (e != EventType.PROGRESS_FOR_REQUEST) return;

        /** update the UI on the event thread */
        SwingUtils.invokeNowOrLater(new ProgressUpdateTask(this, progress, statusDescription));
    }

    @Override
    public void fireActionEnded(EventType type, Object param) {

        /** only progress-for-request events are shown */
        if (type != EventType.PROGRESS_FOR_REQUEST) return;

        /** update the UI on the event thread */
        SwingUtils.invokeNowOrLater(new ReadyStateTask(this));
    }

    /**
     * True while no order entry activity is in progress.
     */
    protected boolean idle = true;

    /**
     * Contains the last time an activity-related event was fired.
     */
    protected long lastActivityTime = 0;

    /**
     * Used as a mutex for protecting 'idle' and 'lastActivityTime'.
     */
    protected final Object activityLock = new Object();

    /**
     * Delays after which the light shows the warning and the alert color.
     */
    protected final int staleDelayMillis = 5000;
    /**
     * After 5 s without activity the light flashes the warning color, and from 21 s on it stays on
     * the alert color.
     */
    protected final int alertDelayMillis = 21000;

    /**
     * Colors of the activity light.
     */
    protected Color okColor = new Color(0, 101, 49);
    protected Color warnColor = Color.ORANGE;
    protected Color alertColor = Color.RED;

    /** time the light started blinking */
    protected long blinkStart = 0;

    protected ActivityTracker activity;

    /**
     * Package-visible so the posted tasks can reach the enclosing status item.
     */
    final OrderEntryStatusItem owner;

    @Override
    public void onAdded(Object rit) {

        this.activity.activityStarted();

        // Both fields change under activityLock, so refreshLight reads a matching pair.
        synchronized (this.activityLock) {

            /** remember when last call was received, and make sure
              * we're flagged as non-idle. */
            this.lastActivityTime = System.currentTimeMillis();
            this.idle = false;
        }

        /** show the item as tooltip */
        if (this.owner.demoMode) this.statusLight.setToolTipText(rit + "");
    }

    /**
     * Refreshes the timestamp only. The item stays non-idle, and its activity stays counted until
     * onChanged.
     */
    @Override
    public void onRemoved(Object rit) {

        synchronized (this.activityLock) {

            /** remember when last call was received */
            this.lastActivityTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onChanged(Object rit) {

        synchronized (this.activityLock) {

            /** flag as idle */
            this.idle = true;
        }

        /** clear the tooltip */
        if (this.owner.demoMode) this.statusLight.setToolTipText(null);

        // Ended after the idle flag is set, so the final refresh shows the idle color.
        this.activity.activityEnded();
    }

    public ComponentPanel getLightIndicator() {
        return this.statusLight;
    }

    /** Updates the activity light color from the time since the last activity. */
    protected void refreshLight() {

        /** figure out when we last saw activity */
        Color color = this.owner.getBackground();
        Color color2 = this.statusLight.getColor3();
        long lastUpdateDelay = 0;
        long now = 0;
        synchronized (this.activityLock) {
            now = System.currentTimeMillis();
            // While idle the light takes the owner's background, and blinkStart goes back to 0 so
            // the next burst starts a new blink cycle.
            if (this.idle) {

                /** reset blink start */
                this.blinkStart = 0;

                /** configure the color */
                this.statusLight.setColor2(color);
                return;
            }
            lastUpdateDelay = now - this.lastActivityTime;
        }

        /** recent activity: blink */
        if (lastUpdateDelay < this.staleDelayMillis) {
            // Zero means the current burst has no blink start yet.
            if (this.blinkStart == 0) this.blinkStart = now;
            // Blinks in 300 ms blocks. At 650 ms after the start it is block 2, shown in okColor;
            // at 400 ms it is block 1, shown in the background color.
            int blinkBlock = (int)((now - this.blinkStart) / 300);
            color = (((blinkBlock % 2) == 0) ? this.okColor : color);
        }
        else if ((lastUpdateDelay >= this.staleDelayMillis)
            && (lastUpdateDelay < this.alertDelayMillis)) {
            // Alternates between warnColor and the background on each refresh, so the flash rate
            // follows the polling rate.
            color = ((!color2.equals(this.warnColor) ? this.warnColor : color));
        }
        else if (lastUpdateDelay >= this.alertDelayMillis) {
            color = this.alertColor;
        }

        /** configure the color */
        this.statusLight.setColor2(color);
    }

}
