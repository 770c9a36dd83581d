package CVS.order.entry.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.VersionType;
import CVS.collections.ObjectList;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry.PreviewWindow;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Modify (cancel / replace) of a working paper order through the Cancel / Replace preview, as the
 * Orders & Positions Monitor opens it: the price typed in the preview replaces the order's price
 * on the stand-in's paper-trading server.
 */
class CancelReplacePreviewTest {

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
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        assertNull(api.getPaperBook().getStatus());
        account = (AccountDescription) paper.getAccounts().get(0);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static CancelReplacePreviewDialog preview(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof CancelReplacePreviewDialog) {
                return (CancelReplacePreviewDialog) c;
            }
            if (c instanceof Container && preview((Container) c) != null) {
                return preview((Container) c);
            }
        }
        return null;
    }

    @Test
    void aPriceTypedInThePreviewReplacesTheWorkingOrdersPrice() throws Exception {
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(2);
        ticket.setOrderType(OrderType.LIMIT);
        ticket.setPrice(6100.00);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderEvent event = new OrderEvent(account.getDescriptor(), "test", "user action", "Cancel Replace Preview Test");
        OrderPlacedInfo placed = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket, event, null).get(0);
        assertTrue(placed.isSuccessful(), placed::toString);
        CVSOrder order = null;
        for (int i = 0; i < 400 && (order == null || order.getState() != OrderStatus.NEW_ORDER); i++) {
            Thread.sleep(50);
            order = paper.getOrdersManager().findOrder(account.getDescriptor(), placed.getOrderIdStr());
        }
        assertEquals(OrderStatus.NEW_ORDER, order.getState());
        CVSOrder working = order;

        // the window that the order menu's Cancel / Replace opens, built as the program started without
        // -console builds it (a console build gives its editors no font); the user types the price and submits
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_UNKNOWN);
        PreviewWindow[] window = new PreviewWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new PreviewWindow(working, OrderFactory.fromState(working), false);
            CancelReplacePreviewDialog dialog = preview(window[0]);
            dialog.priceField.setValue(6118.00);
            dialog.priceField.fire();
            dialog.handleAction("Submit");
        });
        for (int i = 0; i < 400 && !window[0].isPreviewVisible(); i++) {
            Thread.sleep(50);
        }
        assertTrue(window[0].isPreviewVisible(), "submitted");

        ObjectList replaces = new ObjectList(1);
        replaces.add(new ReplaceOrderInfo(working, window[0].getPreviewAccount(), account));
        OrderReplacedInfo info = (OrderReplacedInfo) paper.getOrdersManager().replaceOrders(replaces.getView(), event, false, "test").get(0);
        assertTrue(info.isEmpty(), info::toString);
        for (int i = 0; i < 400 && (order == null || order.getPrice() != 6118.00); i++) {  // none found until the replace comes
            Thread.sleep(50);
            order = paper.getOrdersManager().findOrder(account.getDescriptor(), info.getNewOrderIdStr());
        }
        assertEquals(6118.00, order.getPrice());
        assertEquals(2, order.getRemainingQty());
    }

    @Test
    void twoIcebergOrdersShowingTheSameLargeQuantityMatch() {
        // Cancel / Replace of several orders opens the one-instrument dialog only when each order
        // matches the first; a shown quantity of 200 is a different Integer in each order.
        CVSOrder[] orders = new CVSOrder[2];
        for (int i = 0; i < 2; i++) {
            orders[i] = new CVSOrder();
            orders[i].setContract(ContractFactory.getInstance().findContract("ESH27"));
            orders[i].addContingency(OrderFeature.ICEBERG);
            ObjectList pattern = new ObjectList(1);
            pattern.add(Integer.valueOf(200));
            orders[i].setIcebergPattern(pattern.getView());
        }
        assertTrue(orders[0].matches(orders[1]));
    }
}
