package CVS.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.CVSApplication;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.VersionType;
import CVS.contract.ContractFactory;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderMessageWindow;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Log off while an order's notice shows: the notices still waiting (its fill's) do not open after the main window went. */
class LogOffNoticesTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void openMainWindow() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
        Field screens = ScreenHelper.class.getDeclaredField("environment");
        screens.setAccessible(true);
        screens.set(ScreenHelper.getInstance(), GraphicsEnvironment.getLocalGraphicsEnvironment());
        SwingUtilities.invokeAndWait(() -> {  // as LoggedInTask does
            try {
                Method show = CVSApplication.class.getDeclaredMethod("showWorkspacesFrame", boolean.class);
                show.setAccessible(true);
                show.invoke(CVSApplication.getInstance(), true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        for (int i = 0; i < 120 && !CVSApplication.getInstance().getWorkspacesFrame().isVisible(); i++) {
            Thread.sleep(500);
        }
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);  // the window build, whose popups show
    }

    @AfterAll
    static void stop() throws Exception {
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        SwingUtilities.invokeAndWait(CVSApplication.getInstance().getWorkspacesFrame()::dispose);
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static Window notice() {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && holdsNotice(w)) {
                return w;
            }
        }
        return null;
    }

    private static boolean holdsNotice(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof OrderMessageWindow || (k instanceof Container && holdsNotice((Container) k))) {
                return true;
            }
        }
        return false;
    }

    private static int waiting() throws Exception {
        Field popups = OrderEntryNotificator.class.getDeclaredField("popups");
        popups.setAccessible(true);
        Object queue = popups.get(OrderEntryNotificator.getInstance());
        Field f = queue.getClass().getDeclaredField("queue");
        f.setAccessible(true);
        return ((Collection<?>) f.get(queue)).size();
    }

    @Test
    void theWaitingNoticesDoNotOpenAfterTheLogOff() throws Exception {
        Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        OrderEntryAPI.getInstance().getPaperBook();
        AccountDescription account = (AccountDescription) paper.getAccounts().get(0);
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(1);
        ticket.setOrderType(OrderType.MKT);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        OrderPlacedInfo info = (OrderPlacedInfo) paper.getOrdersManager().placeOrder(account, ticket,
                new OrderEvent(account.getDescriptor(), "test", "user action", "notices test"), null).get(0);
        assertTrue(info.isSuccessful(), info::toString);
        // the order's notice shows; its fill's waits behind it
        for (int i = 0; i < 200 && (notice() == null || waiting() == 0); i++) {
            Thread.sleep(50);
        }
        assertNotNull(notice());
        assertEquals(1, waiting());
        // File > Log off > No: the main window goes first (WorkspacesFrame.startShutdown without saving)
        Method prepare = WorkspacesFrame.class.getDeclaredMethod("prepareShutdown", boolean.class);
        prepare.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                prepare.invoke(CVSApplication.getInstance().getWorkspacesFrame(), false);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        Window stale = null;
        for (int i = 0; i < 60 && stale == null; i++) {  // a waiting notice opens within 100 ms of the first one closing
            Thread.sleep(50);
            stale = notice();
        }
        assertEquals(null, stale, "a notice of the ended session opened");
    }
}
