package CVS.positions.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contentpanes.positions.monitor.OrdersPositionsFrame;
import CVS.contract.ContractFactory;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.PositionItem;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.OrderFieldFormatter;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.q.u.H.listener.Result;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.v.opm.OpmModel;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.workspace.ColorRole;
import CVS.workspace.ResourceDescriptor;
import app.order.text.OrderText;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Orders & Positions Monitor's row menu acts on the paper account's orders: its Cancel item,
 * handled by the pane's menu handler, cancels the working order on the stand-in; the monitor
 * follows the orders placed after its first load; a position row's menu has a submenu per fill;
 * an option position's Chain cell names the option's root; an option filled while it is open has
 * its net position and P/L; a monitor sent to the background and back keeps its rows, and so does
 * one given a volatility command; the deviation row's cells are named by their level and show the totals
 * and the position's deviations, its worst case the lowest level; a position filled while it is open
 * gets its deviations.
 */
class OpmRowMenuTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\" adminPort=\"" + ProgramOnStandIn.server.getPaperAdminPort()
                + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theRowMenusCancelCancelsTheWorkingOrder() throws Exception {
        Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        assertNull(OrderEntryAPI.getInstance().getPaperBook().getStatus());  // the paper session logged in
        AccountDescription account = (AccountDescription) paper.getAccounts().get(0);
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(2);
        ticket.setOrderType(OrderType.LIMIT);
        ticket.setPrice(6120.00);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "OPM row menu test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);
        CVSOrder order = await(paper, account, info.getOrderIdStr(), OrderStatus.NEW_ORDER);

        OrderEntrySettings.getInstance().getSettings().getProperty("Show confirmation when canceling an order").setValue(Boolean.FALSE);
        javax.swing.SwingUtilities.invokeAndWait(() -> {  // the menu's item, chosen on the event thread
            OrdersPositionsFrame frame = new OrdersPositionsFrame(
                    new ResourceDescriptor("Orders & Positions Monitor_0", "Orders & Positions Monitor"), CVSModulesFactory.getInstance());
            new AncestorWatcher(frame.getContent()).onResult("individual_cxl", new Result(order, account, null));
        });
        await(paper, account, order.getThisOrderId(), OrderStatus.CANCELED);
    }

    @Test
    void theMonitorShowsOrdersPlacedAfterItsFirstLoad() throws Exception {
        Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());
        }
        OrderEntryAPI.getInstance().getPaperBook();
        AccountDescription account = (AccountDescription) paper.getAccounts().get(0);
        String first = place(paper, account, 6100.00);
        OpmModel[] model = new OpmModel[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> model[0] = (OpmModel) new OrdersPositionsFrame(
                new ResourceDescriptor("Orders & Positions Monitor_1", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()).getContent().getModel());
        awaitRow(model[0], first);  // the first load
        awaitRow(model[0], place(paper, account, 6101.00));  // only the order event brings this one
    }

    @Test
    void aPositionRowsMenuListsItsFill() throws Exception {
        NetPosition position = filled("CLG27", Side.SELL);
        String fill = OrderText.describeFill((OrderEntry) position.getPosition().getOrders().get(0), false);
        DefaultMenuModel menu = new DefaultMenuModel("OPM content pane");  // as the monitor builds its row menu
        menu.setMode(MenuMode.MONITOR_ORDERS_AND_POSITIONS);
        menu.setValue(position);
        OrderEntryPopupMenu popup = new OrderEntryPopupMenu(OrderEntryAPI.getInstance().getMenuFactory());
        javax.swing.SwingUtilities.invokeAndWait(() -> popup.setModelAndRefresh(menu));
        int fills = 0;
        for (Component item : popup.getComponents()) {
            fills += item instanceof javax.swing.JMenu && fill.equals(((javax.swing.JMenu) item).getText()) ? 1 : 0;
        }
        assertEquals(1, fills, "a submenu for the position's fill");
    }

    @Test
    void anOptionPositionsChainIsItsRoot() throws Exception {
        NetPosition position = filled("ESH27{ES}C620000", Side.BUY);
        OrderEntry fill = (OrderEntry) position.getPosition().getOrders().get(0);
        assertEquals("E-mini S and P 500 Options", new OrderFieldFormatter(false).formatOrderField(position, fill, OrderColumn.CHAIN));
    }

    @Test
    void anOptionFilledWhileTheMonitorIsOpenHasItsNetPositionAndProfitLoss() throws Exception {
        Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());
        }
        OrderEntryAPI.getInstance().getPaperBook();
        String working = place(paper, (AccountDescription) paper.getAccounts().get(0), 6102.00);
        OpmModel[] model = new OpmModel[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> model[0] = (OpmModel) new OrdersPositionsFrame(
                new ResourceDescriptor("Orders & Positions Monitor_2", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()).getContent().getModel());
        awaitRow(model[0], working);  // loaded: the fill below comes as an event
        NetPosition position = filled("CLG27{LO}P7000", Side.SELL);
        PositionItem row = null;
        for (int i = 0; i < 400 && row == null; i++) {
            Thread.sleep(50);
            row = model[0].getPositionBook().getOrderRecord((OrderEntry) position.getPosition().getOrders().get(0));
        }
        assertSame(position, row.getCommonGroup());
        assertFalse(Double.isNaN(row.getOptionsProfitLoss()), "the put's P/L");
    }

    @Test
    void aMonitorBroughtBackFromTheBackgroundKeepsItsPosition() throws Exception {
        OrderEntry fill = (OrderEntry) filled("GCG27", Side.BUY).getPosition().getOrders().get(0);
        OrdersPositionsFrame[] frame = new OrdersPositionsFrame[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> frame[0] = new OrdersPositionsFrame(
                new ResourceDescriptor("Orders & Positions Monitor_3", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()));
        OpmModel model = (OpmModel) frame[0].getContent().getModel();
        for (int i = 0; i < 400 && model.getPositionBook().getOrderRecord(fill) == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(model.getPositionBook().getOrderRecord(fill) != null, "the fill's position row once loaded");
        assertFalse(OrderEntrySettings.getInstance().isBackgroundMonitorsEnabled());  // a monitor in the back sleeps
        javax.swing.SwingUtilities.invokeAndWait(() -> frame[0].setGround(ColorRole.BACK));  // as the desktop does for an iconified monitor
        Thread.sleep(1000);  // the operations thread's ticks
        javax.swing.SwingUtilities.invokeAndWait(() -> frame[0].setGround(ColorRole.FORE));
        Thread.sleep(1000);
        assertTrue(model.getPositionBook().getOrderRecord(fill) != null, "the fill's position row after the monitor came back");
    }

    @Test
    void theVolatilityCommandKeepsThePosition() throws Exception {
        OrderEntry fill = (OrderEntry) filled("ESH27", Side.BUY).getPosition().getOrders().get(0);
        OpmContentPane[] pane = new OpmContentPane[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> pane[0] = new OrdersPositionsFrame(
                new ResourceDescriptor("Orders & Positions Monitor_4", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()).getContent());
        OpmModel model = (OpmModel) pane[0].getModel();
        for (int i = 0; i < 400 && model.getPositionBook().getOrderRecord(fill) == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(model.getPositionBook().getOrderRecord(fill) != null, "the fill's position row once loaded");
        javax.swing.SwingUtilities.invokeAndWait(() -> new CommandHandler(pane[0]).actionPerformed("Volatility Up"));  // the pane's volatility button
        Thread.sleep(1000);  // the operations thread's ticks
        assertTrue(model.getPositionBook().getOrderRecord(fill) != null, "the fill's position row after Volatility Up");
    }

    @Test
    void theDeviationCellsAreNamedByTheirLevel() throws Exception {
        OpmContentPane[] pane = new OpmContentPane[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> pane[0] = new OrdersPositionsFrame(
                new ResourceDescriptor("Orders & Positions Monitor_5", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()).getContent());
        assertEquals("-3 Deviation", ((javax.swing.JLabel) ((DeviationHeader) pane[0].minusDeviations.get(2)).getComponent(0)).getText());
        assertEquals("+3 Deviation", ((javax.swing.JLabel) ((DeviationHeader) pane[0].plusDeviations.get(2)).getComponent(0)).getText());
    }

    @Test
    void theDeviationCellsHoldThePositionsDeviations() throws Exception {
        OrderEntry fill = (OrderEntry) filled("NQH27", Side.BUY).getPosition().getOrders().get(0);
        OpmModel model = (OpmModel) openShowingDeviations("Orders & Positions Monitor_7").getModel();
        PositionItem row = null;
        for (int i = 0; i < 400 && (row == null || row.getDerivation() == null); i++) {
            Thread.sleep(50);  // the deviations are computed off the operations thread, then shown on its next tick
            row = model.getPositionBook().getOrderRecord(fill);
        }
        assertFalse(Double.isNaN(row.getConvertedDeviation(CVS.volatility.TickOffset.MINUS_1)), "the -1 deviation's P/L");
    }

    @Test
    void theDeviationRowShowsTheTotalsOnceComputed() throws Exception {
        filled("NQH27", Side.BUY);
        OpmContentPane pane = openShowingDeviations("Orders & Positions Monitor_6");
        java.lang.reflect.Field cell = OpmContentPane.class.getDeclaredField("worstCaseLoss");
        cell.setAccessible(true);
        ArrayList<java.awt.Container> cells = new ArrayList<>();
        cells.add((java.awt.Container) cell.get(pane));
        for (int c = 0; c < pane.minusDeviations.size(); c++) {
            cells.add((java.awt.Container) pane.minusDeviations.get(c));
            cells.add((java.awt.Container) pane.plusDeviations.get(c));
        }
        double[] values = new double[cells.size()];
        for (int i = 0; i < 400 && (i == 0 || Double.isNaN(values[0]) || Double.isNaN(values[1])); i++) {
            Thread.sleep(50);  // the deviations are computed off the operations thread, then shown on the next refresh
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                for (int c = 0; c < values.length; c++) {
                    String text = ((javax.swing.JLabel) cells.get(c).getComponent(1)).getText();
                    values[c] = text.matches("-?\\$[0-9,]+\\.[0-9]{2}") ? Double.parseDouble(text.replaceAll("[$,]", "")) : Double.NaN;
                }
            });
        }
        assertFalse(Double.isNaN(values[0]) || Double.isNaN(values[1]), "the worst case and the -1 level shown");
        for (int c = 1; c < values.length; c++) {  // the levels shown (a cell not shown has no value)
            assertFalse(values[0] > values[c], "worst case " + values[0] + " above level " + values[c]);
        }
    }

    @Test
    void aPositionFilledWhileTheMonitorIsOpenHasItsDeviationsWithoutAQuote() throws Exception {
        OpmModel model = (OpmModel) openShowingDeviations("Orders & Positions Monitor_9").getModel();
        Thread.sleep(1000);  // the monitor's first load
        OrderEntry fill = (OrderEntry) filled("ZCH27", Side.BUY).getPosition().getOrders().get(0);
        PositionItem row = null;
        for (int i = 0; i < 100 && (row == null || row.getDerivation() == null); i++) {
            Thread.sleep(50);
            row = model.getPositionBook().getOrderRecord(fill);
        }
        assertTrue(row != null && row.getDerivation() != null, "the new position's deviations");
    }

    /** A monitor showing the deviation row, with Post-trade Risk Management (the deviations) set as after the login. */
    private static OpmContentPane openShowingDeviations(String name) throws Exception {
        java.lang.reflect.Method grant = CVS.Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(CVS.Provisioning.getInstance(), 3458764513820606464L);
        OpmContentPane[] pane = new OpmContentPane[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> pane[0] = new OrdersPositionsFrame(
                new ResourceDescriptor(name, "Orders & Positions Monitor"), CVSModulesFactory.getInstance()).getContent());
        javax.swing.SwingUtilities.invokeAndWait(() -> pane[0].getSettings().getSettings().getProperty("Show Standard Deviations").setValue(Boolean.TRUE));
        return pane[0];
    }

    /** The account's net position in the contract once a market order on it has filled. */
    private static NetPosition filled(String symbol, Side side) throws Exception {
        Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());
        }
        OrderEntryAPI.getInstance().getPaperBook();
        AccountDescription account = (AccountDescription) paper.getAccounts().get(0);
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract(symbol));
        ticket.setCurrentLegInstrument(side);
        ticket.setCurrentLegQuantity(1);
        ticket.setOrderType(OrderType.MKT);
        ticket.setPrice(Double.NaN);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        paper.getOrdersManager().placeOrder(account, ticket, new OrderEvent(account.getDescriptor(), "test", "user action", "OPM test"), null);
        for (int i = 0; i < 400; i++) {
            Thread.sleep(50);
            for (Object o : paper.getPositionsManager().getFills(account.getDescriptor())) {
                NetPosition position = (NetPosition) o;
                if (position.getInstrument().getName().equals(symbol) && position.getPosition().getOrders().size() > 0) {
                    return position;
                }
            }
        }
        return null;
    }

    private static String place(Account paper, AccountDescription account, double price) throws Exception {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(1);
        ticket.setOrderType(OrderType.LIMIT);
        ticket.setPrice(price);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "OPM test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);
        return info.getOrderIdStr();
    }

    private static void awaitRow(OpmModel model, String orderId) throws InterruptedException {
        boolean shown = false;
        for (int i = 0; i < 400 && !shown; i++) {
            Thread.sleep(50);
            ArrayList<?> rows;
            synchronized (model.getPositionBook()) {  // a copy of the book's live list, which the monitor fills meanwhile
                rows = new ArrayList<>(model.getPositionBook().getOrderRecords(false));
            }
            for (Object row : rows) {
                shown |= orderId.equals(((OrderItem) row).getOrder().getThisOrderId());
            }
        }
        assertTrue(shown, "no row for order " + orderId);
    }

    private static CVSOrder await(Account paper, AccountDescription account, String orderId, OrderStatus status) throws InterruptedException {
        CVSOrder order = null;
        for (int i = 0; i < 400 && (order == null || order.getState() != status); i++) {
            Thread.sleep(50);
            order = paper.getOrdersManager().findOrder(account.getDescriptor(), orderId);
        }
        assertTrue(order != null && order.getState() == status, String.valueOf(order));
        return order;
    }
}
