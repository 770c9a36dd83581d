package CVS.order.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.pricing.DateTimeValue;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The activity archive (issue 63) after a market order on the stand-in's paper-trading server:
 * the Order Activity Log's Archive window and the time of each event of the session.
 */
class PaperActivityArchiveTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void placeAPaperOrder() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        // the console build keeps no activity log: logged as in the desktop build
        java.lang.reflect.Field disabled = OrderActivityLogManager.class.getDeclaredField("logDisabled");
        disabled.setAccessible(true);
        disabled.set(api.getEventHandler(), false);
        Account paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        api.getPaperBook();
        AccountDescription account = (AccountDescription) paper.getAccounts().get(0);
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("CLG27"));
        ticket.setCurrentLegInstrument(Side.SELL);
        ticket.setCurrentLegQuantity(3);
        ticket.setOrderType(OrderType.MKT);
        ticket.setPrice(Double.NaN);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "Paper Activity Archive Test"), null);
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theArchiveWindowOpensOnTheSessionsEventsAtTheirTimes() throws Exception {
        OrderActivityLog log = OrderActivityLog.getInstance();
        ObjectList events = null;
        for (int i = 0; i < 400 && (events == null || events.size() == 0); i++) {  // the order's events, as they come
            Thread.sleep(50);
            log.flushPending();  // as its flush task does every 5 s in the desktop build
            events = log.getCurrentSession().getMessages();
        }
        assertTrue(events.size() > 0, "the order's events are in the current session");
        Object[] window = new Object[1];
        SwingUtilities.invokeAndWait(() -> window[0] = log.getFileStore());
        assertTrue(window[0] instanceof ActivityArchiveWindow);
        LogEntry event = (LogEntry) events.get(0);
        DateTimeValue time = (DateTimeValue) new OrderColumnValueProvider().extract(event, OrderTableColumns.DATE_TIME_HEADER);
        assertEquals(event.getTimestamp(), time.getDateTime().getMillis(), event::toString);
    }

    private static CVSOrder spread(int buyQty, int sellQty) {
        CVSOrder order = new CVSOrder(2);
        order.setBuySell(0, Side.BUY);
        order.setTotalQty(0, buyQty);
        order.setBuySell(1, Side.SELL);
        order.setTotalQty(1, sellQty);
        return order;
    }

    /** The log's line for a replaced spread order shows each old leg's own quantity, then the new order. */
    @Test
    void aReplacedSpreadOrdersLineShowsItsOldLegsThenTheNewOrder() throws Exception {
        ParamMap params = AuditEventBuilder.orderReplaced(null, spread(1, 2), spread(3, 4), TradingMode.PAPER);
        StyledLogDocument line = AuditEventBuilder.formatOrderEvent(params, new SimpleAttributeSet(), false);  // as the log's view formats it
        String text = line.getText(0, line.getLength());
        assertTrue(text.matches(".*Buy ?1.*Sell ?2.*with: .*Buy 3.*Sell 4.*"), text);
    }
}
