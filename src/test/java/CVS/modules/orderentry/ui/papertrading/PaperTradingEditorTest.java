package CVS.modules.orderentry.ui.papertrading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Paper Trading Editor on the stand-in's paper account: shown, it lists the account's
 * working order and its fill, read through the admin session, and an order edited there changes on
 * the paper-trading server.
 */
class PaperTradingEditorTest {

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
        OrderEntryController.getInstance().setAccount(account, TradingMode.PAPER);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static CVSOrder place(String symbol, Side side, int quantity, OrderType type, double price) throws Exception {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract(symbol));
        ticket.setCurrentLegInstrument(side);
        ticket.setCurrentLegQuantity(quantity);
        ticket.setOrderType(type);
        ticket.setPrice(price);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "Paper Trading Editor Test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);
        CVSOrder order = null;
        for (int i = 0; i < 400 && order == null; i++) {
            Thread.sleep(50);
            order = paper.getOrdersManager().findOrder(account.getDescriptor(), info.getOrderIdStr());
        }
        return order;
    }

    /** The rows of the editor's tables (orders, then fills and positions): side, contract, quantity, price. */
    private static List<String> rows(Component root, List<String> rows) {
        if (root instanceof JTable) {
            JTable table = (JTable) root;
            for (int row = 0; row < table.getRowCount(); row++) {
                rows.add(table.getValueAt(row, 2) + " " + table.getValueAt(row, 3) + " " + table.getValueAt(row, 4) + " " + table.getValueAt(row, 5));
            }
        } else if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                rows(child, rows);
            }
        }
        return rows;
    }

    @Test
    void theEditorShowsTheAccountsOrdersAndFillsAndItsEditReachesTheServer() throws Exception {
        CVSOrder working = place("ESH27", Side.BUY, 2, OrderType.LIMIT, 6050.00);
        place("CLG27", Side.SELL, 3, OrderType.MKT, Double.NaN);
        ComponentsContingency[] editor = new ComponentsContingency[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new ComponentsContingency();
            editor[0].beforeShow();  // as the menu shows it: the admin session logs in, the tables load
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 200 && rows.size() < 2; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                rows.clear();
                rows(editor[0], rows);
            });
        }
        assertEquals(List.of("Buy ESH27 2 6050.00", "Sold CLG27 3 71.41"), rows);

        CVSOrder edited = new CVSOrder(working);
        edited.setPrice(6040.00);
        editor[0].module.replaceOrder(working, edited);
        CVSOrder changed = working;
        for (int i = 0; i < 400 && changed.getPrice() != 6040.00; i++) {
            Thread.sleep(50);
            changed = paper.getOrdersManager().findOrder(account.getDescriptor(), working.getThisOrderId());
        }
        assertEquals(6040.00, changed.getPrice(), "the paper account's order after the edit");
    }

    /** The editor's orders table, found as the table whose rows hold this order's id. */
    private static JTable ordersTable(Component root, String orderId) {
        if (root instanceof JTable && row((JTable) root, orderId) >= 0) {
            return (JTable) root;
        }
        JTable found = null;
        for (Component child : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
            found = found != null ? found : ordersTable(child, orderId);
        }
        return found;
    }

    private static int row(JTable table, String orderId) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (orderId.equals(String.valueOf(table.getValueAt(row, 0)))) {
                return row;
            }
        }
        return -1;
    }

    @Test
    void theSelectedOrderStaysSelectedWhenAnOrderAboveItGoes() throws Exception {
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = place("ESH27", Side.BUY, 4 + i, OrderType.LIMIT, 6001.00 + i).getThisOrderId();
        }
        ComponentsContingency[] editor = new ComponentsContingency[1];
        JTable[] table = new JTable[1];
        int[] at = new int[3];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new ComponentsContingency();
            editor[0].beforeShow();
        });
        for (int i = 0; i < 200 && (table[0] == null || at[0] < 0 || at[1] < 0 || at[2] < 0); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                table[0] = ordersTable(editor[0], ids[2]);
                for (int k = 0; k < 3; k++) {
                    at[k] = table[0] == null ? -1 : row(table[0], ids[k]);
                }
            });
        }
        Integer[] byRow = {0, 1, 2};
        Arrays.sort(byRow, (a, b) -> at[a] - at[b]);
        String first = ids[byRow[0]];
        String middle = ids[byRow[1]];
        SwingUtilities.invokeAndWait(() -> table[0].setRowSelectionInterval(at[byRow[1]], at[byRow[1]]));
        editor[0].module.removeOrder(paper.getOrdersManager().findOrder(account.getDescriptor(), first));  // as its Delete button does
        for (int i = 0; i < 200 && row(table[0], first) >= 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);  // a few refreshes
        SwingUtilities.invokeAndWait(() -> assertEquals(middle, String.valueOf(table[0].getValueAt(table[0].getSelectedRow(), 0))));
        for (int k = 1; k < 3; k++) {
            editor[0].module.removeOrder(paper.getOrdersManager().findOrder(account.getDescriptor(), ids[byRow[k]]));
        }
        for (int i = 0; i < 200 && (row(table[0], ids[byRow[1]]) >= 0 || row(table[0], ids[byRow[2]]) >= 0); i++) {
            Thread.sleep(100);
        }
    }
}
