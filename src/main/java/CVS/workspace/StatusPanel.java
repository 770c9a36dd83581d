package CVS.workspace;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.quotes.AccountProfile;
import CVS.quotes.ConnectableQuoteSource;
import CVS.quotes.ContractValidator;
import CVS.quotes.ExchangeValidator;
import CVS.quotes.ProviderCatalog;
import CVS.quotes.ServerAPI;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Dialog with one status row per connection: the server, optionally the quote source, one row per
 * market symbol, and the external source if there is one.
 */
public class StatusPanel extends PopupContent {
    static Color okColor = new Color(0, 102, 51);
    static Color whiteColor = Color.WHITE;
    static Color errorColor = Color.RED;
    // Used for warnings.
    static Color warningColor = Color.YELLOW;
    // Used for reconnecting.
    static Color reconnectColor = Color.YELLOW;
    static Color blackColor = Color.BLACK;
    // Used for all labels in the panel.
    Font labelFont = FontFactory
            .getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    // Ok button.
    private OkPane okPanel;
    // Items.
    private ObjectList items;
    // Source for the external item.
    private ConnectionStateTracker externalItemSource;

    /**
	 * Constructs a status monitor.
	 */
    public StatusPanel() {
        // Set a proper title.
        setTitle(Messages.getMessage("General", "Connections Status"));
        // Make it a dialog.
        setWindowType(2);
        // Construct the OK panel.
        okPanel = new OkPane(0);
        // The OK pane forwards to this panel's action listener. destroy detaches it before
        // destroying the pane.
        okPanel.addListener(getActionListener());
        // Get the list of items.
        items = new ObjectList(2);
        // Main items: server and the quote source.
        ServerAPI server = ServerAPI.getInstance();
        items.add(new ReconnectActionHandler(this, "SRV", server));
        // Add quote source information.
        if (FeatureGate.isDisabledQ()) {
            ConnectableQuoteSource source = server.getQuoteHandler()
                    .getFutures().getDomProvider();
            items.add(new ReconnectActionHandler(this, "EQT", source));
        }
        // Get the market access service and the list of accounts.
        ProviderCatalog mapi = server.getMarketAPI();
        // Room for every symbol is reserved up front, so the loop below adds without regrowing the
        // list.
        items.ensureCapacity(items.size() + mapi.countEntries());
        Iterator iter = mapi.getSymbols();
        while (iter.hasNext()) {
            // Backup the symbol.
            String symbol = (String) iter.next();
            // Get the account for this symbol.
            AccountProfile ap = mapi.lookup(symbol);
            // So, get the connection handler.
            items.add(new ConnectionRetryHandler(this, symbol, ap));
        }
        // Add an item for the external source, if any.
        ContractValidator validator = ContractValidator.getInstance();
        ExchangeValidator source = validator.getExternalSource();
        if (source != null) {
            // The source wrapper is kept in a field because destroy releases it separately from
            // the item rows.
            externalItemSource = new ConnectionStateTracker(source);
            items.add(new ExternalStatusItem(this, "EXT", externalItemSource));
        }
        // Build the layout.
        buildLayout(items.getView());
    }

    /**
	 * Releases the resources.
	 */
    @Override
	public void destroy() {
        // Check if we can close.
        if (this.canClose())
            return;
        // Destroy all items.
        for (int i = 0; i < items.size(); i++) {
            // Every entry must be a ConnectionStatusPanel for this cast. Each row is destroyed
            // before the list itself is released.
            ConnectionStatusPanel csp = (ConnectionStatusPanel) items.get(i);
            csp.destroy();
        }
        // Release the items list.
        items.release();
        // Release the external item source.
        if (externalItemSource != null)
            externalItemSource.release();
        // Remove the ok panel.
        okPanel.removeListener(getActionListener());
        okPanel.destroy();
        // Do standard stuff.
        super.destroy();
    }

    /**
	 * Builds the panel associated with this item.
	 */
    private void buildLayout(ObjectListView items) {
        // The items are displayed in a grid layout.
        ComponentPanel grid = new ComponentPanel();
        // Add the text labels first.
        ComponentPanel gridHeaders = new ComponentPanel();
        // Both grids use items.size() rows with 5-pixel gaps, so each label lines up with the
        // status panel at the same index.
        gridHeaders.setLayout(new GridLayout(items.size(), 1, 5, 5));
        // Add the text labels first(titles).
        for (int i = 0; i < items.size(); i++) {
            // Get the status panel associated to this one.
            ConnectionStatusPanel statusPanel = (ConnectionStatusPanel) items
                    .get(i);
            // Create the component.
            JLabel label = new JLabel(statusPanel.getComponent() + ":");
            label.setFont(labelFont);
            // Add the label to its location.
            gridHeaders.add(label);
        }
        gridHeaders.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Add the status panels next(actual values).
        ComponentPanel statusValues = new ComponentPanel();
        statusValues.setLayout(new GridLayout(items.size(), 1, 5, 5));
        for (int i = 0; i < items.size(); i++) {
            // Get the status panel.
            ConnectionStatusPanel statusPanel = (ConnectionStatusPanel) items
                    .get(i);
            // Set our font.
            statusPanel.setFont(labelFont);
            statusPanel.setSize(statusPanel.getPreferredSize());
            statusPanel.setHeight2(20);
            // Add the panel to its location.
            statusValues.add(statusPanel);
        }
        statusValues.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The top part contains the two panels in horizontal layout.
        grid.setLayout(new BorderLayout());
        grid.setBorder(BorderFactory.createEtchedBorder());
        // Labels take the west edge at their preferred width. Status panels fill the remaining
        // center.
        grid.add(gridHeaders, BorderLayout.WEST);
        grid.add(statusValues, BorderLayout.CENTER);
        // Initialize the dialog button(s) according to the font metrics.
        FontMetrics fm = getFontMetrics(labelFont);
        // Eight widths of "W" plus 15 pixels. If "W" measures 10 pixels, the OK button is 95 wide.
        int width8 = fm.stringWidth("W") * 8 + 15;
        okPanel.setControlWidth("Ok", width8);
        // Now add the grid and buttons.
        setLayout(new BorderLayout(5, 5));
        add(grid, BorderLayout.CENTER);
        add(okPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Update the size of this dialog.
        onAction();
    }

    /**
	 * Shows the appropriate dialog for a given action.
	 * 
	 * @param action
	 *            to be inspected.
	 */
    @Override
	protected void onCommand(String action) {
        // Ok asks the dialog to close. Other commands go to the default handling.
        if (action.equals("Ok")) {
            this.requestClose();
        } else {
            super.onCommand(action);
        }
    }
}
