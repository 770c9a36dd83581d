package CVS.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.TextComboBox;
import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.VersionType;
import CVS.accounts.combo.EnumKey;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState;
import CVS.contingency.OrderType;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.algo.IcebergOrder;
import CVS.order.algo.OrderFactory;
import CVS.order.algo.TimedEntryOrder;
import CVS.order.algo.VariableIcebergOrder;
import CVS.order.entry4.ContingencyEditorWindow;
import CVS.order.entry4.ContingencyEntryPanel;
import CVS.order.entry4.OrderHandlerFactory;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry3.SequenceField;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Contingent orders on the stand-in's paper account. The demo account lacks the contingent-orders
 * grant, so the test begins behind it: the feature is set in the client's provisioning, as a login
 * that had it would leave it (the stand-in's grants stay).
 */
class ContingentOrdersTest {

    @TempDir
    static Path workingFolder;

    private static Account paper;
    private static AccountDescription account;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\" adminPort=\"" + ProgramOnStandIn.server.getPaperAdminPort()
                + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        assertNull(api.getPaperBook().getStatus());
        account = (AccountDescription) paper.getAccounts().get(0);
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 3458764513820541440L);  // Contingent Orders
        grant.invoke(Provisioning.getInstance(), 3458764513820545024L);  // Advanced Contingent Orders
        OrderEntrySettings.getInstance().setValue("Enable contingent orders", Boolean.TRUE);  // the user's own setting
        IconLoader.initResources(LayoutVersion.V2021);  // the editors' icons, which the console build leaves unloaded
        for (int i = 0; i < 600 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(50);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void anIcebergPlacesItsFirstSlice() throws Exception {
        IcebergOrder iceberg = new IcebergOrder();
        iceberg.setAccount(account.getDescriptor());
        iceberg.setContract(ContractFactory.getInstance().resolveFully(ContractFactory.getInstance().findContract("CLG27")));
        iceberg.setBuySell(Side.BUY);
        iceberg.setTotalQuantity(10);
        iceberg.setInitialQuantity(2);
        iceberg.setIncrementQuantity(3);
        iceberg.setPrice(70.00);
        OrderContingency item = CVS.contingency.OrderFactory.wrap(iceberg.getOrderType(), null);
        assertNotNull(item);
        item.applyEdit(iceberg);
        item.setAccount(account.getDescriptor());
        paper.getContingenciesManager().addContingency(item, "test");
        for (int i = 0; i < 400 && paper.getOrdersManager().getOrders(null).size() == 0; i++) {
            Thread.sleep(50);
        }
        CVSOrder slice = (CVSOrder) paper.getOrdersManager().getOrders(null).get(0);  // the first slice, worked by the stand-in
        assertEquals(2, slice.getQuantity());
        assertEquals(70.00, slice.getPrice());
        assertTrue(item.isEnabled());
    }

    /** An OCA group of two working DAY orders is not taken for expired. */
    @Test
    void anOcaGroupOfWorkingDayOrdersStays() throws Exception {
        ObjectList members = new ObjectList();
        for (double price : new double[] {6001.00, 6002.00}) {
            MultiLegOrder ticket = new MultiLegOrder(1);
            ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
            ticket.setCurrentLegInstrument(Side.BUY);
            ticket.setCurrentLegQuantity(1);
            ticket.setOrderType(CVS.order.OrderType.LIMIT);
            ticket.setPrice(price);
            ticket.setTimeInForce(TimeInForce.DAY);
            ticket.setPricing((Security) account.getDescriptor());
            OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                    new OrderEvent(account.getDescriptor(), "test", "user action", "OCA test"), null).get(0);
            CVSOrder order = null;
            for (int i = 0; i < 400 && (order == null || !app.order.text.OrderStatusHelper.isWorking(order)); i++) {
                Thread.sleep(50);
                order = paper.getOrdersManager().findOrder(account.getDescriptor(), info.getOrderIdStr());
            }
            members.add(order);
        }
        Constructor<?> oca = Class.forName("CVS.contingency.OcaGroup").getDeclaredConstructor(ObjectListView.class);
        oca.setAccessible(true);  // as OrderFactory builds it from a list of orders
        OrderContingency group = (OrderContingency) oca.newInstance(members.getView());
        paper.getContingenciesManager().addContingency(group, "test");
        assertFalse(group.checkExpired(null));
    }

    /** The first component of the type under c that passes the test, depth first. */
    private static <T> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A variable iceberg's increment typed with a leading zero keeps its later digits. */
    @Test
    void aVariableIcebergReadsItsTypedSequence() throws Exception {
        VariableIcebergOrder order = new VariableIcebergOrder();
        order.setContract(ContractFactory.getInstance().findContract("CLG27"));
        VariableIcebergOrder[] model = new VariableIcebergOrder[1];
        SwingUtilities.invokeAndWait(() -> {
            ContingencyEntryPanel editor = OrderHandlerFactory.createOrderHandler(order, false, null);
            find(editor, SequenceField.class, f -> true).setText("3-010");
            model[0] = (VariableIcebergOrder) editor.getModel();
        });
        assertEquals(2, model[0].getIncrementSequence().size());
        assertEquals(10, model[0].getIncrementSequence().get(1));
    }

    /** Choosing Sell in a new timed entry moves its limit price to the other side of the market at once. */
    @Test
    void aTimedEntryPricesTheChosenSide() throws Exception {
        TimedEntryOrder order = new TimedEntryOrder();
        order.setContract(ContractFactory.getInstance().resolveFully(ContractFactory.getInstance().findContract("CLG27")));
        ContingencyEntryPanel[] editor = new ContingencyEntryPanel[1];
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);  // the console build gives its fields no font
        try {
            SwingUtilities.invokeAndWait(() -> editor[0] = OrderHandlerFactory.createOrderHandler(order, false, null));
        } finally {
            ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        }
        for (int i = 0; i < 400 && Double.isNaN(((TimedEntryOrder) editor[0].getModel()).getPrice()); i++) {
            Thread.sleep(50);  // the last price, from the stand-in's quotes
        }
        Thread.sleep(500);  // its text, set off the event thread, reaches the field
        double[] price = new double[2];
        SwingUtilities.invokeAndWait(() -> {
            price[0] = ((TimedEntryOrder) editor[0].getModel()).getPrice();
            TextComboBox side = find(editor[0], TextComboBox.class, c -> new EnumKey<>(Side.BUY).equals(c.getItemAt(0)));
            side.setSelectedItem(new EnumKey<>(Side.SELL));
            price[1] = ((TimedEntryOrder) editor[0].getModel()).getPrice();
        });
        assertTrue(price[1] > price[0], price[0] + " (buy) then " + price[1] + " (sell)");
    }

    /** The spread legger editor's Default for New, with no account chosen on its legs yet. */
    @Test
    void aSpreadLeggersDefaultsAreSaved() throws Exception {
        OrderState state = new OrderState();
        state.setOrder(ContractFactory.getInstance().findContract("CLG27"));
        state.setInstrument(Side.BUY);
        state.setQuantity(1);
        SwingUtilities.invokeAndWait(() -> {
            ContingencyEntryPanel editor = OrderHandlerFactory.createOrderHandler(OrderFactory.createOrder(OrderType.SPREAD_LEGGER), false, state);
            editor.saveDefaultSettings();
            editor.destroy();
        });
        assertTrue(Files.exists(workingFolder.resolve("settings/contingencies/SpreadLegger_default.xml")));
    }

    /** A spread order matches the working order made from it, leg by leg, so no cancel/replace is sent. */
    @Test
    void aSpreadLegThatMatchesItsWorkingOrderNeedsNoReplace() {
        MultiLegOrder spread = new MultiLegOrder(2);
        spread.setLegContract(0, ContractFactory.getInstance().findContract("ESH27"));
        spread.setLegContract(1, ContractFactory.getInstance().findContract("CLG27"));
        spread.setLegQuantity(0, 1);
        spread.setLegQuantity(1, 2);
        spread.setOrderType(CVS.order.OrderType.MKT);
        spread.setTimeInForce(TimeInForce.DAY);
        assertTrue(OrderEntryUtilities.isSameOrder(new CVSOrder(spread), spread));  // as OrderContingency asks before a cxl/r
    }

    /** An order's editor window, as the order menu's Edit opens it, names the order's contingency in its header. */
    @Test
    void anOrdersEditorWindowNamesItsContingency() throws Exception {
        TimedEntryOrder order = new TimedEntryOrder();
        order.setContract(ContractFactory.getInstance().findContract("CLG27"));
        JLabel[] header = new JLabel[1];
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);  // the console build gives its labels no font
        try {
            SwingUtilities.invokeAndWait(() -> {
                ContingencyEditorWindow window = new ContingencyEditorWindow(account.getDescriptor(), OrderHandlerFactory.createOrderHandler(order, false, null), false);
                header[0] = find(window, JLabel.class, l -> order.getOrderType().getDescription().equals(l.getText()));
            });
        } finally {
            ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        }
        assertNotNull(header[0]);
    }
}
