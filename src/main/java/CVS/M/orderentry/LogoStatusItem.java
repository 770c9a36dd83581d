/*
 * Shows the logo and "powered by" icons in the status bar, but only in live trading with a non-PTS
 * provider and at least one live account setting connected on the RTH feed. The constructor
 * registers one shared listener with the API and the controller, and release unregisters it.
 * Account and descriptor events reach beginUpdate through that listener. beginUpdate switches the
 * item between the logo width and zero width, hiding the panel in the zero case.
 */
package CVS.M.orderentry;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.tabs.StatusBarItem;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.Account;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status bar item that shows the logo
 */
public class LogoStatusItem extends StatusBarItem {
    /**
     * The listener field initializer has already run, so the listener is non-null here, and the
     * final beginUpdate call sets the initial visibility.
     */
    public LogoStatusItem() {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // If either singleton is missing, registration is skipped, and release skips removal in
        // the same way.
        if (api != null) {
            api.addEventListener(listener);
        }

        OrderEntryController ctrl = OrderEntryController.getInstance();
        if (ctrl != null) {
            ctrl.addListener(listener);
        }

        beginUpdate();
    }

    public void release() {
        // Makes a repeated release a no-op, so the listener is removed only once.
        if (isReleased()) return;

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api != null) {
            api.removeEventListener(listener);
        }

        OrderEntryController ctrl = OrderEntryController.getInstance();
        if (ctrl != null) {
            ctrl.removeListener(listener);
        }

        super.release();
    }

    protected JPanel createContent() {
        statusPanel = new ComponentPanel();
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));

        // Logo graphic.
        logoLabel = new JLabel();
        logoLabel.setIcon(IconLoader.loadIcon("trading platform galrivel black"));
        poweredLabel = new JLabel();
        poweredLabel.setIcon(IconLoader.loadIcon("powered by omne small"));

        // Inner panel with fixed width
        innerPanel = new ComponentPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
        innerPanel.add(Box.createHorizontalStrut(5));
        innerPanel.add(logoLabel);
        innerPanel.add(Box.createHorizontalStrut(10));
        innerPanel.add(poweredLabel);
        statusPanel.add(innerPanel);
        innerPanel.add(Box.createHorizontalStrut(5));

        // The width is both label widths plus 25, which covers the 5+10+5 px struts with 5 px to
        // spare. Labels 120 and 80 wide give 225.
        logoWidth = logoLabel.getPreferredSize().width 
                + poweredLabel.getPreferredSize().width + 25;
        innerPanel.setWidth2(logoWidth);
        setItemWidth(logoWidth);

        return statusPanel;
    }

    /**
     * Recomputes logoWidth for the new font, and beginUpdate applies it to the item if it is
     * shown. Any failure is reported, not thrown.
     */
    public void applyFont(Font font) {
        try {
            setFont(font);

            logoLabel.setFont(font);
            poweredLabel.setFont(font);

            logoWidth = logoLabel.getPreferredSize().width 
                    + poweredLabel.getPreferredSize().width + 25;

            beginUpdate();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Logo status item - update font");
        }
    }

    /**
     * The height is at least 20, otherwise the plain default font's line height plus 10. A line
     * height of 15 gives 25, and a failed lookup gives 20.
     */
    public int getPreferredHeight() {
        int height = 20;
        try {
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            int temp = CachedFont.getMetrics(font).getHeight() + 10;
            if (height < temp) {
                height = temp;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Logo status item - preferred height");
        }
        return height;
    }

    /**
     * show stays false unless a connected RTH setting is found. A missing controller, or any other
     * throwable, is reported and leaves the item hidden.
     */
    final void beginUpdate() {
        boolean show = false;

        try {
            OrderEntryController ctrl = OrderEntryController.getInstance();
            if (ctrl.getTradingMode() == TradingMode.PAPER) {
                show = false;
            } else {
                // The account loop is only checked when the provisioning reports a non-PTS
                // provider; otherwise the item stays hidden.
                if (Provisioning.getInstance().hasNonPtsProvider()) {
                    OrderEntryAPI api = OrderEntryAPI.getInstance();
                    Account book = api != null ?
                        api.getBookForMode(TradingMode.LIVE) : null;
                    if (book != null) {
                        ObjectListView items = book.getSettingsList();
                        for (int i = 0; i < items.size(); i++) {
                            AccountSettings settings = (AccountSettings) items.get(i);
                            TradingSession connection =
                                    api != null ? api.getBookState(settings) : null;

                            // A setting with no trading session counts as disconnected.
                            ConnectionState state = connection != null ?
                                connection.getState() : ConnectionState.DISCONNECTED;
                            // The first setting that is both connected and on the RTH feed is
                            // enough to show the item, so the loop stops there.
                            if (state == ConnectionState.CONNECTED &&
                                    settings.getMode() == FeedSource.RTH) {
                                show = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }

        // Show the item with fixed width.
        if (show) {
            setItemWidth(logoWidth);
            statusPanel.setVisible(true);
        } else {
            setItemWidth(0);
            statusPanel.setVisible(false);
        }
    }

    private ComponentPanel statusPanel;
    private ComponentPanel innerPanel;
    private JLabel logoLabel;
    private JLabel poweredLabel;
    /**
     * Set by createContent and applyFont, and 0 before either has run.
     */
    private int logoWidth;

    // Listener for connection updates.
    private StatusRefreshListener listener = new StatusRefreshListener(this);

}
