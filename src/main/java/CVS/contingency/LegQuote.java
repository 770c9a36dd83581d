/*
 * Builds a popup describing one or more contingencies, each with a "General" tab (name, id,
 * account, settings description, order chain) and a "Details" tab listing the orders involved.
 * When the given contingencies carry differing ids, each gets its own inner tab pane nested under
 * an outer tab per id; otherwise only the first is shown, in a single tab pane. buildPanels sets
 * the shared font field before any helper reads it. An OkPane with a Close control hides the popup
 * through onCommand.
 */
package CVS.contingency;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.panes.OkPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.order.OrderStatus;
import CVS.i18n.Messages;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry3.OrderListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class LegQuote extends PopupContent {
    public LegQuote(OrderContingency orderContingency) {
        // A single contingency is wrapped in a one-item list so both constructors share the same
        // panel building.
        this(toOrderList(orderContingency));
    }

    public LegQuote(ObjectListView orders) {
        // The title comes from the first element's order type description, so the list must be
        // non-empty and hold OrderContingency items.
        setTitle(((OrderContingency)orders.first()).getOrderInfo().getOrderType().getDescription());

        buildPanels(orders);
    }

    private static ObjectListView toOrderList (OrderContingency contingency) {
        ObjectList contingencies = new ObjectList(1);
        contingencies.add(contingency);
        return contingencies.getView();

    }

    /**
     * The details list shows all collected orders, then related orders, pending children and child
     * orders, leaving out orders in state UNPLACED_DELETED. Null pending-children or child-order
     * lists are skipped, but collectAllOrders and getRelatedOrders must return lists.
     */
    private ComponentPanel createDetailsPanel(OrderContingency orderContingency) {
        ComponentPanel detailsContainer = new ComponentPanel();
        Border etchedBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "id_details"));
        ((TitledBorder)etchedBorder).setTitleFont(font);
        detailsContainer.setBorder(etchedBorder);

        Vector v = new Vector();

        ObjectListView entries = orderContingency.collectAllOrders();

        for(int i = 0; i < entries.size(); i++) {
            OrderEntry o = (OrderEntry)entries.get(i);

            v.addElement(o);
        }

        ObjectListView related = orderContingency.getRelatedOrders();
        for(int i = 0; i < related.size();i++) {
                CVSOrder o = (CVSOrder)related.get(i);
                if(o.getState() != OrderStatus.UNPLACED_DELETED) {
                        v.addElement(o);
                }
        }

        ObjectListView children = orderContingency.getPendingChildren();

        for(int i = 0; children != null && i < children.size(); i++) {
            OrderEntry o = (OrderEntry)children.get(i);

            v.addElement(o);
        }

        ObjectListView orders = orderContingency.getChildOrders();

        for(int i = 0; orders != null && i < orders.size(); i++) {
                CVSOrder o = (CVSOrder)orders.get(i);
                if(o.getState() != OrderStatus.UNPLACED_DELETED) {
                        v.addElement(o);
                }
        }

        JList detailsList = new JList(v);
        detailsList.setFont(font);
        // A fixed cell height of 30 px keeps rows uniform for the order renderer.
        detailsList.setFixedCellHeight(30);

        OrderListCellRenderer renderer = new OrderListCellRenderer();

        detailsList.setCellRenderer(renderer);

        detailsContainer.setLayout(new BorderLayout());

        detailsContainer.add(new JScrollPane(detailsList), BorderLayout.CENTER);

        return detailsContainer;
    }

    private void buildPanels(ObjectListView orders) {
        // font must be set before the helpers below run, since each of them reads it.
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        boolean multipleInstances = orders.size() > 1;
        CloseAndMaxTabbedPane tabsContainer = new CloseAndMaxTabbedPane(true, 1);
        tabsContainer.setScrollButtonsVisible(false);

        // sibblings is true when at least two distinct contingency ids are present; e.g. ids 7 and
        // 7 give false and show one contingency, while 7 and 8 give true and show nested tabs.
        HashSet ids = new HashSet();
        for(OrderContingency contingency : (Iterable<OrderContingency>)orders)
            ids.add(contingency.getContingencyId());

        boolean sibblings = ids.size() > 1;

        // The id set is reused to record which ids already have an outer tab, so a repeated id
        // adds no second tab.
        ids.clear();
        for(OrderContingency contingency : (Iterable<OrderContingency>)orders) {

            ComponentPanel namePanel = createLabelRow(Messages.getMessage("Order Entry", "Name") + ":",
                contingency.getOrderInfo().getOrderType().getDescription());
            namePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

            ComponentPanel idPanel = createLabelRow("ID: #", contingency.getContingencyId());
            idPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            MessageView account = contingency.getAccount();
            ComponentPanel accountPanel = new ComponentPanel();

            if(account != null) {
                Border etchedBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Account"));
                ((TitledBorder)etchedBorder).setTitleFont(font);
                accountPanel.setBorder(etchedBorder);
                accountPanel.setLayout(new BoxLayout(accountPanel, BoxLayout.Y_AXIS));

                ComponentPanel accountId = createLabelRow("Account ID:", account.getDescription());
                ComponentPanel firmId = createLabelRow("Firm ID:", account.getTitle());

                accountPanel.add(accountId);
                accountPanel.add(firmId);
            }

            JComponent descriptionPanel = OrderDescriptions.buildDescription(contingency);

            ComponentPanel settingsPanel = new ComponentPanel();
            if(descriptionPanel != null) {
                Border etchedBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "id_settings_settings"));
                ((TitledBorder)etchedBorder).setTitleFont(font);
                settingsPanel.setBorder(etchedBorder);
                settingsPanel.setLayout(new BorderLayout());
                settingsPanel.add(descriptionPanel, BorderLayout.NORTH);
            }

            SimpleContingency orderChain = contingency.getOrderChain();
            ComponentPanel contingencyPanel = new ComponentPanel();
            if(orderChain != null) {
                Border etchedBorder = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "id_entry_contingency"));
                ((TitledBorder)etchedBorder).setTitleFont(font);
                contingencyPanel.setBorder(etchedBorder);
                contingencyPanel.setLayout(new BoxLayout(contingencyPanel, BoxLayout.Y_AXIS));

                contingencyPanel.add(createContingencyPanel(orderChain));
            }

            ComponentPanel panel = new ComponentPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

            panel.add(namePanel);
            panel.add(idPanel);
            if(account != null) panel.add(accountPanel);
            if(descriptionPanel != null) panel.add(settingsPanel);
            if(orderChain != null) panel.add(contingencyPanel);

            CloseAndMaxTabbedPane contingencyTabs = tabsContainer;
            // With siblings each contingency gets a fresh inner tab pane; otherwise its tabs go
            // straight into tabsContainer.
            if(sibblings) {
                contingencyTabs = new CloseAndMaxTabbedPane(true, 1);
            }
            contingencyTabs.setScrollButtonsVisible(false);

            String type = contingency.getOrderInfo().getOrderType().getDescription();

            contingencyTabs.addTab("General", panel);
            contingencyTabs.addTab("Details", createDetailsPanel(contingency));

            // The OkPane is rebuilt on each pass, and only the last one created is added to the
            // popup and later cleaned up.
            this.okPane = new OkPane(BoxLayout.X_AXIS, "Close");
            okPane.setControlIcon("Ok", IconLoader.loadIcon("Close Modern Large"));
            okPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            okPane.onAction();
            okPane.addListener(getActionListener());
            okPane.setControlUI("Ok", StyledButtonUI.createRegular());

            this.setLayout(new BorderLayout());

            // Without siblings the loop stops after the first contingency, leaving its tabs in
            // tabsContainer.
            if(!sibblings)
                break;

            if(!ids.contains(contingency.getContingencyId())) {
                ids.add(contingency.getContingencyId());
                tabsContainer.addTab(type + " #" + contingency.getContingencyId(), contingencyTabs);
            }
        }

        add(tabsContainer, BorderLayout.CENTER);
        add(okPane, BorderLayout.SOUTH);

        if(sibblings) {
                // With nested tabs the width is fixed at 600 px while the computed preferred
                // height is kept.
                setPreferredSize(new Dimension(600, getPreferredSize().height));
        }
    }

    /**
     * A null or blank name or value leaves out that label. The name is bold and followed by a 10
     * px gap, and trailing glue keeps the row left-aligned.
     */
    private ComponentPanel createLabelRow(String name, String value) {
        ComponentPanel row = new ComponentPanel();
        row.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        if(name != null && name.trim().length() != 0) {
            JLabel label = new JLabel(name);
            label.setFont(FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD));
            row.add(label);
            row.add(Box.createHorizontalStrut(10));
        }

        if(value != null && value.trim().length() != 0) {
            JLabel valueLabel = new JLabel(value);
            valueLabel.setFont(font);
            row.add(valueLabel);
        }
        Component glue = Box.createHorizontalGlue();
        row.add(glue);
        return row;
    }

    private ComponentPanel createContingencyPanel(OrderContingency contingency) {
        ComponentPanel contingencyPanel = new ComponentPanel();
        contingencyPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        contingencyPanel.setLayout(new BoxLayout(contingencyPanel, BoxLayout.Y_AXIS));

        // The chain is shown as its toString text in a single row without a name label.
        JComponent descriptionPanel = createLabelRow(null, contingency.toString());

        contingencyPanel.add(descriptionPanel);

        return contingencyPanel;
    }

    @Override
    public void cleanup() {
    	// When canClose() reports true this returns at once; otherwise the OkPane is released
    	// before the superclass cleanup.
    	if (canClose()) {
    		return;
    	}

        this.okPane.cleanup();

        super.cleanup();
    }

    /**
     * Set by buildPanels and read by cleanup, so cleanup relies on the panels having been built.
     */
    private OkPane okPane;
    /**
     * Plain default font, set at the start of buildPanels and shared by every label and list.
     */
    private Font font;

    @Override
    protected void onCommand(String command) {
        // The "Ok" command from the OkPane hides the popup; every other command goes to the
        // superclass.
        if(command == "Ok") {
            hidePopup();
        }
        else {
            super.onCommand(command);
        }
    }
}
