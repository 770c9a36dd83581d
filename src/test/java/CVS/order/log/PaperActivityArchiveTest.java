package CVS.order.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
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
import CVS.util.LogManager2;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The activity archive after a market order on the stand-in's paper-trading server:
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

    /** A page of the archive's printout holds the whole lines that fit on it, no more. */
    @Test
    void aPrintedPageOfTheArchiveHoldsOnlyTheLinesThatFitOnIt() throws Exception {
        OrderActivityLog log = OrderActivityLog.getInstance();
        for (int i = 0; i < 400 && log.getCurrentSession().isEmpty(); i++) {
            Thread.sleep(50);
            log.flushPending();
        }
        Object[] window = new Object[1];
        SwingUtilities.invokeAndWait(() -> window[0] = log.getFileStore());
        ActivityArchiveWindow archive = (ActivityArchiveWindow) window[0];
        SwingUtilities.invokeAndWait(() -> archive.loadSession(log.getCurrentSession()));  // as choosing it in the list does
        Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        int line = g.getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight();
        for (int i = 0; i < 200 && archive.countPages(g, 1, line) < 2; i++) {  // a 1 px wide page: a line a word
            Thread.sleep(50);
        }
        int linesAtOneAPage = archive.countPages(g, 1, line);
        assertTrue(linesAtOneAPage > 1);
        assertEquals(linesAtOneAPage, archive.countPages(g, 1, line + line / 2), "a page 1.5 lines high holds one line");
    }

    /** A save of the log while the archive is open keeps the listed sessions the ones that Remove and Export take. */
    @Test
    void theSessionChosenInTheArchiveIsTheOneItsRemoveTakesAfterTheLogIsSaved() throws Exception {
        OrderActivityLog log = OrderActivityLog.getInstance();
        Object[] window = new Object[1];
        SwingUtilities.invokeAndWait(() -> window[0] = log.getFileStore());
        for (int i = 0; i < 200 && log.sessions.isEmpty(); i++) {  // its listing has begun
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> ((ActivityArchiveWindow) window[0]).onCommand("close"));
        Path folder = Path.of(new File(LogManager2.getInstance().getCurrentDirectory()).getParent(), "OA_Archive");
        Files.createDirectories(folder);
        long earlier = OrderActivityLog.getSessionTimestamp() - 2 * 86400000L, later = earlier + 86400000L;
        Files.writeString(folder.resolve("OA_Archive_NEW.log"), "SE=" + earlier + "|TS=" + earlier + "|\nSE=" + later + "|TS=" + later + "|\n");
        SwingUtilities.invokeAndWait(() -> window[0] = log.getFileStore());  // lists the current session, later, earlier
        ActivityArchiveWindow archive = (ActivityArchiveWindow) window[0];
        for (int i = 0; i < 200 && archive.sessions.size() < 3; i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> {
            archive.sessionsList.setSelectedIndex(1);
            archive.refreshSessions(false);  // as each save of the log does while the archive is open
        });
        assertSame(archive.sessionsList.getSelectedValue(), archive.sessions.get(1));
    }
}
