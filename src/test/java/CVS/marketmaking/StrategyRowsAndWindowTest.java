package CVS.marketmaking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.marketmaking.schedule.EngineState;
import CVS.marketmaking.schedule.PriceKind;
import CVS.marketmaking.schedule.QuoteMode;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyDescriptor;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.marketmaking.schedule.StrategyService;
import CVS.marketmaking.schedule.TimeWindow;
import CVS.marketmaking.schedule.TradingSchedule;
import CVS.marketmaking.schedule.Weekday;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orders.table.actions.ActionsController;
import CVS.orders.table.actions.StrategiesPane;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.strategy.config.StrategyConfigWindow;
import CVS.strategy.ui.StrategyDelegate;
import CVS.util.ContextRegistry;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Market Making on ESH27: the strategies table's row buttons, and the Strategy Definition window's quotes. */
class StrategyRowsAndWindowTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));  // the paper account, as PaperConditionalOrderTest starts it
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        ProgramOnStandIn.login();
        OrderEntryAPI api = OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
        Account paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        api.getPaperBook();
        IconLoader.initResources(LayoutVersion.V2021);  // the icons, which the console build leaves unloaded
        for (int i = 0; i < 600 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(50);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static Strategy strategy(String name) {
        return strategy(name, "PAPER", null);
    }

    /** provider PTS: the paper account's, on which the strategy starts. */
    private static Strategy strategy(String name, String provider, TradingSchedule sessions) {
        Contract es = ContractFactory.getInstance().findContract("ESH27");
        StrategyDescriptor sizing = new StrategyDescriptor(QuoteMode.BIDS_AND_ASKS, "X - 1", "X / 0.999", 1, 1, true, 10, true, 10,
                true, 100, true, 100, 117, null, sessions);
        return new Strategy(new StrategyParams(name, "ESMM", "", provider, "P1001 - Demo Trader", es, es, PriceKind.BID,
                null, PriceKind.BID, null, PriceKind.ASK, null, PriceKind.ASK, sizing));
    }

    /** Waits until the tasks queued on the context before this call have run. */
    private static void drain(String context) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ContextRegistry.getOrCreateInstance().getContext(context).execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    void aRowButtonActsOnItsRowWhateverWasPaintedLast() throws Exception {
        Strategy running = strategy("ST_RUN");
        Strategy idle = strategy("ST_IDLE");
        running.start();
        Strategy[] started = new Strategy[1];
        ActionsController actions = new ActionsController(new StrategyDelegate() {
            @Override
            public void modify(Strategy strategy) {
                started[0] = strategy;
            }
        });
        JTable table = new JTable(2, 1);
        // the running row, which has no Start button, painted last; then a click on the idle row's Start
        actions.decorateRenderer(new DefaultTableCellRenderer(), "OP", running).getTableCellRendererComponent(table, "", false, false, 0, 0);
        Rectangle cell = table.getCellRect(1, 0, true);
        MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + cell.height / 2, 1, false,
                MouseEvent.BUTTON1);
        assertTrue(actions.handleMouseEvent(click, cell, "OP", idle));
        assertSame(idle, started[0]);
    }

    @Test
    void closingTheWindowTakesItsListenerOffTheQuote() throws Exception {
        Strategy strategy = strategy("ST_WIN");
        drain("MM-ST");
        QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().findQuote(strategy.getDescriptor().getBidQuote(), BidAskMode.TOP_BID_ASK);
        Field listeners = QuoteModel.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        int before = ((ObjectList) listeners.get(quote)).size();
        StrategyConfigWindow[] window = new StrategyConfigWindow[1];
        SwingUtilities.invokeAndWait(() -> window[0] = new StrategyConfigWindow(strategy, true));
        drain("CVS");
        assertEquals(before + 1, ((ObjectList) listeners.get(quote)).size());
        // the window closes while the context is busy, as it is when the close comes before the task runs
        CountDownLatch busy = new CountDownLatch(1);
        ContextRegistry.getOrCreateInstance().getDefaultContext().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        SwingUtilities.invokeAndWait(window[0]::destroy);
        busy.countDown();
        drain("CVS");
        assertEquals(before, ((ObjectList) listeners.get(quote)).size());
    }

    @Test
    void closingTheStrategiesPaneTakesItsListenerOffTheQuote() throws Exception {
        Strategy strategy = StrategyService.getInstance().createStrategy(strategy("ST_PANE").getDescriptor());
        drain("MM-ST");
        QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().findQuote(strategy.getDescriptor().getBidQuote(), BidAskMode.TOP_BID_ASK);
        Field listeners = QuoteModel.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        int before = ((ObjectList) listeners.get(quote)).size();
        StrategiesPane[] pane = new StrategiesPane[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new StrategiesPane(new StrategyDelegate()));
        drain("MM");
        assertEquals(before + 1, ((ObjectList) listeners.get(quote)).size());
        // the pane closes while the context is busy, so its unregister runs after the release
        CountDownLatch busy = new CountDownLatch(1);
        ContextRegistry.getOrCreateInstance().getContext("MM").execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        SwingUtilities.invokeAndWait(pane[0]::dispose);
        busy.countDown();
        drain("MM");
        assertEquals(before, ((ObjectList) listeners.get(quote)).size());
        StrategyService.getInstance().deleteStrategy(strategy);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    void aTypeWithItsLimitsOffLoadsTheOffRadios() throws Exception {
        StrategyService.getInstance().getStrategyLogic().createType("TYPE_OFF", new StrategyDescriptor(QuoteMode.BIDS_AND_ASKS,
                "X - 1", "X / 0.999", 1, 1, false, 10, false, 10, false, 100, false, 100, 117, null, null));
        String[] radios = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // a new strategy's window starts on the ON radios; the user then picks the type
                StrategyConfigWindow window = new StrategyConfigWindow(null, false);
                Object controls = field(window, "controls");
                ((JComboBox<?>) field(controls, "titleLabel")).setSelectedItem("TYPE_OFF");
                radios[0] = "";
                for (String off : new String[] {"checkTwo", "flagTwo", "radioTwo", "stateTwo"}) {
                    radios[0] += off + "=" + ((AbstractButton) field(controls, off)).isSelected() + " ";
                }
                window.destroy();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("checkTwo=true flagTwo=true radioTwo=true stateTwo=true ", radios[0]);
    }

    private static void awaitStatus(Strategy strategy, EngineState status) throws InterruptedException {
        for (int i = 0; i < 150 && strategy.getStatus() != status; i++) {
            Thread.sleep(100);
        }
        assertEquals(status, strategy.getStatus());
    }

    @Test
    void aRunningStrategyIsSuspendedWhenItsScheduledSessionEnds() throws Exception {
        while (LocalDateTime.now(ZoneOffset.UTC).toLocalTime().toSecondOfDay() > 86390) {
            Thread.sleep(1000);
        }
        // today's session ends 4 s from now; tomorrow's keeps the resume a day off
        LocalDateTime end = LocalDateTime.now(ZoneOffset.UTC).plusSeconds(4);
        TradingSchedule sessions = new TradingSchedule();
        sessions.setEnabled(true);
        sessions.setTimeZone(TimeZone.getTimeZone("UTC"));
        sessions.setWindow(Weekday.valueOf(end.getDayOfWeek().name()),
                new TimeWindow(true, 0, 0, 0, end.getHour(), end.getMinute(), end.getSecond()));
        sessions.setWindow(Weekday.valueOf(end.plusDays(1).getDayOfWeek().name()), new TimeWindow(true, 0, 0, 0, 23, 59, 59));
        Strategy strategy = strategy("ST_SCHED", "PTS", sessions);
        strategy.start();
        awaitStatus(strategy, EngineState.STARTED);
        awaitStatus(strategy, EngineState.SUSPENDED_NO_MARKET);
    }
}
