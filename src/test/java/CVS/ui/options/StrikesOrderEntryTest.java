package CVS.ui.options;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.quotes.QuoteModel;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A working limit order on an option, placed on the paper account once its chain is loaded in the
 * Options pane (as createFrame builds it past the grant), shows in its strike's order-entry cell,
 * drawn by the strikes table's order-entry renderer; one on the future shows in the futures row's.
 */
class StrikesOrderEntryTest {

    @TempDir
    static Path workingFolder;

    private static Account paper;
    private static AccountDescription account;

    @BeforeAll
    static void startPaperTrading() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 100 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());
        }
        api.getPaperBook();
        account = (AccountDescription) paper.getAccounts().get(0);
        SwingUtilities.invokeAndWait(() -> {
            OrderEntryController.getInstance().setTradingMode(TradingMode.PAPER);
            OrderEntryController.getInstance().setAccount(account, TradingMode.PAPER);
        });
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    /** A buy at the option's bid, under its ask: it works. */
    private static void buyAtBid(QuoteModel option) throws Exception {
        for (int i = 0; i < 200 && Double.isNaN(option.getValueFor("bd")); i++) {
            Thread.sleep(100);
        }
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(option.getUnderlying());
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(1);
        ticket.setOrderType(OrderType.LIMIT);
        ticket.setPrice(option.getValueFor("bd"));
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "Options test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);
    }

    /** The strike's call or put quote, once the chain's row holds it (the rows come before their quotes). */
    private static QuoteModel optionOnceQuoted(StrikesTableModel strikes, int row, boolean put) throws Exception {
        for (int i = 0; i < 200 && strikes.getOrder(strikes.getStrikeAt(row), put) == null; i++) {
            Thread.sleep(100);
        }
        return strikes.getOrder(strikes.getStrikeAt(row), put);
    }

    private static GraphicalItemCollection cellOnceFilled(StrikesTableModel strikes, int row, int column) throws Exception {
        for (int i = 0; i < 200 && strikes.getCell(row, column) == null; i++) {
            Thread.sleep(100);
        }
        return strikes.getCell(row, column);
    }

    /** An Options pane in its own window with ESH27's chain loaded. */
    private static OptionsPanel optionsOnESH27() throws Exception {
        OptionsPanel[] panel = new OptionsPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new OptionsPanel(new ResourceDescriptor("Options_0", "Options"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(panel[0]);
            window.setSize(1100, 600);
            window.setVisible(true);
        });
        OptionsContentPane pane = panel[0].getContentPane();
        pane.loadContract(new OptionChainDescriptor(ContractFactory.getInstance().findContract("ESH27")), false);
        for (int i = 0; i < 200 && (pane.optionsModel.getSelectedTab() == null
                || pane.optionsModel.getSelectedTab().getStrikesModel().getRowCount() == 0); i++) {
            Thread.sleep(100);
        }
        return panel[0];
    }

    @Test
    void workingLimitsOnACallAndAPutShowInTheirStrikesOrderEntryCells() throws Exception {
        OptionsView view = optionsOnESH27().getContentPane().optionsModel.getSelectedTab();
        StrikesTableModel strikes = view.getStrikesModel();
        int row = strikes.getRowCount() / 2;
        int callColumn = strikes.indexOfColumnInSide(OptionColumn.ORDER_ENTRY_COLUMN, false);
        int putColumn = strikes.indexOfColumnInSide(OptionColumn.ORDER_ENTRY_COLUMN, true);
        buyAtBid(optionOnceQuoted(strikes, row, false));
        assertNotNull(cellOnceFilled(strikes, row, callColumn), "the call's order-entry cell holds the order");
        // the put's order comes after the chain's first full refresh: the view takes it as a changed contract
        buyAtBid(optionOnceQuoted(strikes, row, true));
        GraphicalItemCollection cell = cellOnceFilled(strikes, row, putColumn);
        assertNotNull(cell, "the put's order-entry cell holds the order");
        assertTrue(((GraphicalOrder) cell.getItem(0)).getLongDescription().startsWith("Buy 1 @"));
        StrikesTable table = view.getStrikesTable();
        Component[] drawn = new Component[1];
        SwingUtilities.invokeAndWait(() -> drawn[0] = table.prepareRenderer(table.getCellRenderer(row, putColumn), row, putColumn));
        assertSame(table.getTooltipManager(), drawn[0], "the cell is drawn by the order-entry renderer");
    }

    /** As Order Review and the Order Placed notice describe an option's ticket: its strike, decoded from the option's contract. */
    @Test
    void anOptionsTicketReadsItsStrike() throws Exception {
        StrikesTableModel strikes = optionsOnESH27().getContentPane().optionsModel.getSelectedTab().getStrikesModel();
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(optionOnceQuoted(strikes, strikes.getRowCount() / 2 + 2, false).getUnderlying());
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(1);
        String text = OrderTextFormatter.describeTicketWithOptions(ticket, false);
        assertTrue(text.contains(" 6200.00Call"), text);
    }

    @Test
    void aWorkingLimitOnTheFutureShowsInTheFuturesRowsOrderEntryCell() throws Exception {
        Field futuresRow = OptionsContentPane.class.getDeclaredField("tableModel");
        futuresRow.setAccessible(true);
        FuturesTableModel futures = (FuturesTableModel) futuresRow.get(optionsOnESH27().getContentPane());
        futures.greeksUpdater.execute(); // the load's full reload is taken first: the order comes after it, as a change
        buyAtBid(futures.getStrikeData());
        for (int i = 0; i < 200 && futures.getCell(0, 0).getItems().size() == 0; i++) {
            Thread.sleep(100);
        }
        GraphicalOrder order = (GraphicalOrder) futures.getCell(0, 0).getItem(0);
        assertNotNull(order, "the futures row's order-entry cell holds the order");
        assertTrue(order.getLongDescription().startsWith("Buy 1 @"));
        // a deleted order ahead of the working one is skipped: the label still gives the working one's price
        CVSOrder working = (CVSOrder) order.getOrders().get(0);
        CVSOrder deleted = new CVSOrder(working);
        deleted.setState(OrderStatus.UNPLACED_DELETED);
        ObjectList both = new ObjectList();
        both.add(deleted);
        both.add(working);
        order.setOrders(both.getView());
        assertTrue(order.getLongDescription().startsWith("Buy 1 @"), order.getLongDescription());
    }
}
