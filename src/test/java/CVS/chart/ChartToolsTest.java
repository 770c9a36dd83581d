package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.VersionType;
import CVS.Provisioning;
import CVS.IdNamePair;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A chart window's tools behind the grants the demo account lacks: its menu on a right
 * click, a support/resistance line drawn with a press and labelled with its price, the trade pad's
 * BUY MKT on the paper account, the indicators the account may add, its bars in Tabular Data
 * (a selection of them exported to Excel from the row below the header) and drawn as line
 * segments from the first bar,
 * tick-by-tick playback of an intraday chart and its replay stopped from its panel, its bars
 * scrolled back by a left drag on its horizontal handle, its
 * preferences in a dialog of their own size, and its alarm and conditional order items:
 * New Alarm stores an alarm for the chart's contract, New Conditional Order one that triggers on the
 * chart's series.
 */
class ChartToolsTest {

    @TempDir
    static Path workingFolder;

    private static ChartFrame frame;
    private static ChartArea area;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        loginWithPaper(workingFolder);
        // the chart window as the program started without -console builds it (a console build
        // offers no trade pad and no drawing, and every indicator)
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_UNKNOWN);
        grantCharts();
        SwingUtilities.invokeAndWait(() -> {
            frame = new ChartFrame(new ResourceDescriptor("Charts_0", "Charts"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(frame);
            window.setSize(1100, 500);
            window.setVisible(true);
        });
        area = (ChartArea) find(frame, ChartArea.class);
        load(new ChartDescriptor("ESH27", "day", 1, null));
    }

    /** Logs in with the paper account connected and picked, as the login picks it. */
    static void loginWithPaper(Path workingFolder) throws Exception {
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        assertTrue(ProgramOnStandIn.login().isSuccess());
        // the icons that the window start loads (the alarm dialog's contract field's preloader); the console start has none
        CVS.IconLoader.initResources(CVS.M.panels.LayoutVersion.V2021);
        for (int i = 0; i < 100 && CVS.IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
        OrderEntryAPI api = OrderEntryAPI.createInstance();
        Account paper = api.getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        api.getPaperBook();
        for (int i = 0; i < 100 && api.getAccounts(TradingMode.PAPER).size() == 0; i++) {
            Thread.sleep(50);
        }
        // the paper account picked in the quick-entry bar, as the login picks it
        CVS.orderentry.OrderEntryController.getInstance().setAccount(
                (CVS.orderentry2.AccountDescription) api.getAccounts(TradingMode.PAPER).first(), TradingMode.PAPER);
    }

    /**
     * The demo account lacks the chart history limits, the chart tools' grants and indicator
     * entries: the test begins behind them by setting them in the client's provisioning.
     */
    static void grantCharts() throws Exception {
        Method setLimit = Provisioning.class.getDeclaredMethod("setLimit", int.class, int.class);
        setLimit.setAccessible(true);
        for (int[] limit : new int[][] {{21, 365}, {22, 104}, {23, 60}, {24, 30}}) {
            setLimit.invoke(Provisioning.getInstance(), limit[0], limit[1]);
        }
        Method loadLimits = ProvisioningLimits.class.getDeclaredMethod("loadLimits", XmlNode.class);
        loadLimits.setAccessible(true);
        loadLimits.invoke(ExchangesData.getInstance().getLimits(), (XmlNode) null);
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        // the trade pad (pro), Play Tick By Tick, Tabular Data, the support/resistance line, chart alarms, conditional orders,
        // price alarms
        for (long feature : new long[] {3458764513820540929L, 6917529027649470464L, 6917529027641081920L, 5764607523034234888L,
                6917529027657859072L, 3458764513822638080L, 6917529027641081860L}) {
            grant.invoke(Provisioning.getInstance(), feature);
        }
        Field indicators = Provisioning.class.getDeclaredField("indicators");
        indicators.setAccessible(true);
        ((Hashtable) indicators.get(Provisioning.getInstance())).put("SMA", new IdNamePair(0, "SMA"));
        ChartLifecycle.onLogin();  // as a login with these grants: the indicators, the conditional orders
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static Component find(Component c, Class<?> type) {
        if (type.isInstance(c)) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void load(ChartDescriptor chart) throws Exception {
        frame.chartPane.loadChart(chart, new DataSource2(), false);
        for (int i = 0; i < 200 && (area.getChart() == null || !area.getChart().isComplete()
                || !chart.getType().equals(area.getChart().getSymbolInfo().getChartDescriptor().getType())); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(area::refreshCharts);
    }

    private static void mouse(int id, int button, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> area.dispatchEvent(new MouseEvent(area, id, System.currentTimeMillis(),
                button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK, x, y, 1, false, button)));
    }

    @Test
    void aRightClickOnTheChartOpensItsMenu() throws Exception {
        mouse(MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3, 500, 200);
        assertTrue(frame.getPopupMenu().isVisible());
        boolean newChart = false;
        for (Component item : frame.getPopupMenu().getComponents()) {
            for (Component sub : item instanceof javax.swing.JMenu ? ((javax.swing.JMenu) item).getMenuComponents() : new Component[0]) {
                newChart |= sub instanceof JMenuItem && "New Chart".equals(((JMenuItem) sub).getActionCommand());
            }
        }
        SwingUtilities.invokeAndWait(() -> frame.getPopupMenu().setVisible(false));
        assertTrue(newChart);
    }

    @Test
    void aSupportResistanceLineIsDrawnWhereTheChartIsPressed() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.onSelectionChanged("Support/Resistance Line", true));
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 800, 350);
        mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 800, 350);
        CVS.charts.primitives.ChartRefresher drawn = area.primitives.findPrimitive("chart_area").getPrimitive();
        assertEquals(1, drawn.getPrimitiveCount());
        assertFalse(drawn.isDrawing());
        double price = (Double) drawn.getPrimitive(0).getProperties().getProperty("Price").getValue();
        assertTrue(price > area.chartPanel.getLeftRange().min && price < area.chartPanel.getLeftRange().max, "price " + price);
        // its label, laid out as the chart paints it, reads that price
        SwingUtilities.invokeAndWait(() -> area.paint(new java.awt.image.BufferedImage(area.getWidth(), area.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics()));
        Field label = CVS.chart.drawing.TextLabel.class.getDeclaredField("text");
        label.setAccessible(true);
        String text = (String) label.get(drawn.getPrimitive(0).getPrimitive("Text"));
        SwingUtilities.invokeAndWait(area.primitives::eraseAll);
        assertEquals(price, Double.parseDouble(text), 0.005, text);
    }

    /** Of two lines drawn at one price, a drag there moves the one drawn last (on top) alone. */
    @Test
    void aDragWhereTwoLinesMeetMovesTheTopOneAlone() throws Exception {
        CVS.charts.primitives.ChartRefresher drawn = area.primitives.findPrimitive("chart_area").getPrimitive();
        for (int i = 0; i < 100 && Double.isNaN(area.chartPanel.getLeftRange().max); i++) {
            Thread.sleep(100);  // the price range the chart shows, once laid out
        }
        for (int i = 0; i < 2; i++) {
            SwingUtilities.invokeAndWait(() -> frame.onSelectionChanged("Support/Resistance Line", true));
            mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 800, 350);
            mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 800, 350);
        }
        CVS.chart.gann.AbstractPrimitive under = drawn.getPrimitive(0), top = drawn.getPrimitive(1);
        double price = (Double) top.getProperties().getProperty("Price").getValue();
        SwingUtilities.invokeAndWait(() -> drawn.selectPrimitive(null));
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 800, 350);
        mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 800, 250);
        mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 800, 250);
        double underPrice = (Double) under.getProperties().getProperty("Price").getValue();
        double topPrice = (Double) top.getProperties().getProperty("Price").getValue();
        SwingUtilities.invokeAndWait(area.primitives::eraseAll);
        assertEquals(price, underPrice, 0.0);
        assertTrue(topPrice > price, price + " -> " + topPrice);
    }

    /** A Fibonacci fan's lines end at its levels between the two points it is drawn with. */
    @Test
    void aFibonacciFansLinesEndBetweenItsTwoPoints() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.onSelectionChanged("Fibonacci Fan", true));
        CVS.chart.gann.AbstractPrimitive[] fan = new CVS.chart.gann.AbstractPrimitive[1];
        for (int i = 0; i < 100 && Double.isNaN(area.chartPanel.getLeftRange().max); i++) {
            Thread.sleep(100);  // the price range the chart shows, once laid out
        }
        SwingUtilities.invokeAndWait(() -> {
            fan[0] = area.primitives.findPrimitive("chart_area").getPrimitive().createPrimitive("fan");
            fan[0].getPoint("Start Point").setX(10);
            fan[0].getPoint("Start Point").setY(area.chartPanel.getLeftRange().min);
            fan[0].getPoint("Stop Point").setX(20);
            fan[0].getPoint("Stop Point").setY(area.chartPanel.getLeftRange().max);
            fan[0].updatePointLayout();
            frame.onSelectionChanged("Fibonacci Fan", false);
        });
        CVS.chart.drawing.LineShape trend = (CVS.chart.drawing.LineShape) fan[0].getPrimitive("Trend Line");
        double endY = ((CVS.chart.drawing.LineShape) fan[0].getPrimitive("First Fibonacci Line")).getEndY();
        // 61.8 percent of the way back from the stop (drawn higher) towards the start
        assertTrue(trend.getStartY() > trend.getEndY(), trend.getStartY() + " .. " + trend.getEndY());
        assertEquals(trend.getEndY() + 0.618 * (trend.getStartY() - trend.getEndY()), endY, 0.5,
                trend.getStartY() + " .. " + trend.getEndY());
    }

    /** A speed resistance fan's line moves to the percentage edited in its properties. */
    @Test
    void aSpeedResistanceFansLineFollowsItsEditedPercentage() throws Exception {
        CVS.chart.gann.AbstractPrimitive[] fan = new CVS.chart.gann.AbstractPrimitive[1];
        SwingUtilities.invokeAndWait(() -> {
            frame.onSelectionChanged("Speed Resistance Fan", true);
            fan[0] = area.primitives.findPrimitive("chart_area").getPrimitive().createPrimitive("speed fan");
            frame.onSelectionChanged("Speed Resistance Fan", false);
            fan[0].getPoint("Start Point").setX(10);
            fan[0].getPoint("Start Point").setY(6100);
            fan[0].getPoint("Stop Point").setX(20);
            fan[0].getPoint("Stop Point").setY(6130);
            fan[0].updatePointLayout();
            fan[0].getProperties().getProperty("First Line Percentage").setValue(50.0);
        });
        assertEquals(6115, ((CVS.chart.drawing.LineShape) fan[0].getPrimitive("First Line")).getEndY(), 0.001);
    }

    @Test
    void anArrowIsPaintedAndPickedWhileThePointerIsAwayFromIt() throws Exception {
        // the arrow tool as the drawing registry builds it on the chart's pane, not hovered
        CVS.chart.gann.LineTool tool = new CVS.chart.gann.LineTool("arrow", area.primitives.findPrimitive("chart_area").getPrimitive());
        CVS.chart.drawing.LineShape arrow = (CVS.chart.drawing.LineShape) tool.getPrimitive("Line");
        int last = area.getChart().getStartTime().size() - 1;
        arrow.setStartX(last - 20);
        arrow.setStartY(area.chartPanel.getLeftRange().min);
        arrow.setEndX(last);
        arrow.setEndY(area.chartPanel.getLeftRange().max);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(area.getWidth(), area.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            arrow.drawShape(image.getGraphics());
            arrow.draw(image.getGraphics(), InteractionMode.DEFAULT, java.awt.Color.BLACK);
        });
        int painted = 0;
        int[] at = null;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if ((image.getRGB(x, y) & 0xffffff) != 0) {
                    painted++;
                    at = at == null ? new int[] {x, y} : at;
                }
            }
        }
        assertFalse(arrow.isHighlighted());
        assertTrue(painted > 0);
        // the pointer coming onto the painted line picks it
        assertTrue(arrow.hitTest(at[0], at[1]));
        tool.release();
    }

    @Test
    void theTradePadsBuyAtMarketPreviewsAnOrderOnThePaperAccount() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.performAction("Show/Hide Trade Pad"));
        SwingUtilities.invokeAndWait(area::refreshCharts);
        CVS.chart.orderentry.FloatingTradePad pad = area.orderModule.getAreaLayer();
        assertTrue(pad.isReleased(), "the pad is shown");
        Field buttons = pad.getClass().getDeclaredField("buttons");
        buttons.setAccessible(true);
        for (Iterator it = ((Iterable) buttons.get(pad)).iterator(); it.hasNext();) {
            CVS.chart.orderentry.RoundedTextButton button = (CVS.chart.orderentry.RoundedTextButton) it.next();
            if (button.getType() == 5) {
                Rectangle bounds = button.getBounds();
                mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
                mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
            }
        }
        // the order preview of the paper account's market buy (the chart's default Place Order Type)
        Window preview = null;
        for (int i = 0; i < 200 && preview == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof java.awt.Dialog && "id_order_preview_uppercase".equals(((java.awt.Dialog) w).getTitle())) {
                    preview = w;
                }
            }
        }
        assertTrue(preview != null, "an order preview");
        String texts = "";
        for (Component label : all(preview)) {
            texts += label instanceof javax.swing.JLabel ? ((javax.swing.JLabel) label).getText() + ";" : "";
            texts += label instanceof javax.swing.text.JTextComponent ? ((javax.swing.text.JTextComponent) label).getText() + ";" : "";
        }
        SwingUtilities.invokeAndWait(preview::dispose);
        assertTrue(texts.contains("1 ESH27 @MKT;") && texts.contains("P1001 - Demo Trader;"), texts);
    }

    /**
     * In the legacy presentations, a working paper buy and a filled one placed after the chart's last bar are drawn
     * from that bar: the orders' lines, the position's marker and its P/L lines' marker.
     */
    @Test
    void ordersAndFillsPlacedAfterTheLastBarAreDrawnFromIt() throws Exception {
        CVS.chart.orderentry.ChartPluginSettings settings = area.chartSettings.getOrderEntrySettings();
        settings.setOrdersStyle(CVS.chart.orderentry.PresentationStyle.LEGACY);
        settings.setPositionsStyle(CVS.chart.orderentry.PresentationStyle.LEGACY);
        settings.setPlLinesStyle(CVS.chart.orderentry.PresentationStyle.LEGACY);
        load(new ChartDescriptor("ESH27", "day", 1, null));
        SwingUtilities.invokeAndWait(() -> area.orderModule.setData(area.getChart()));  // as a load hands the chart on
        // the order and fill notices set to None, as in the notification preferences: shown over the chart's window they are
        // modal, and they pop up late here (the tests have no main window to show them over), in the middle of the next tests
        for (String notice : new String[] {"Notification option", "Fill Messages"}) {
            CVS.orderentry.OrderEntrySettings.getInstance().getSettings().getProperty(notice).setValue("None");
        }
        paperBuy(CVS.order.OrderType.LIMIT, 6000);
        paperBuy(CVS.order.OrderType.MKT, Double.NaN);
        Object lines = field(area.orderModule, "linesLayer"), positions = field(area.orderModule, "barsLayer");
        String drawn = "";
        for (int i = 0; i < 200 && !drawn.matches("\\d+ \\d+ \\| \\d+ \\| \\d+"); i++) {
            Thread.sleep(100);
            drawn = "";
            Object layer = field(lines, "renderer");
            Object index = layer instanceof CVS.chart.positions.OrderLayer ? field(layer, "orders") : null;
            for (int k = 0; index != null && k < (Integer) call(index, "size"); k++) {
                drawn += (k > 0 ? " " : "") + ((PriceBar) call(index, "findKey", call(index, "get", k))).index;
            }
            drawn += " | " + markerBar(field(positions, "primaryRenderer"), "markers") + " | "
                    + markerBar(field(positions, "secondaryRenderer"), "lines");
        }
        settings.setOrdersStyle(CVS.chart.orderentry.PresentationStyle.MODERN);
        settings.setPositionsStyle(CVS.chart.orderentry.PresentationStyle.MODERN);
        settings.setPlLinesStyle(CVS.chart.orderentry.PresentationStyle.MODERN);
        int last = area.getChart().getBars().size() - 1;
        assertEquals(last + " " + last + " | " + last + " | " + last, drawn);
    }

    private static void paperBuy(CVS.order.OrderType type, double price) throws Exception {
        CVS.orderentry2.AccountDescription account = (CVS.orderentry2.AccountDescription) OrderEntryAPI.getInstance().getAccounts(TradingMode.PAPER).first();
        CVS.r.order.MultiLegOrder ticket = new CVS.r.order.MultiLegOrder(1);
        ticket.setCurrentLegSecurity(CVS.contract.ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(CVS.order.Side.BUY);
        ticket.setCurrentLegQuantity(1);
        ticket.setOrderType(type);
        ticket.setPrice(price);
        ticket.setTimeInForce(CVS.order.TimeInForce.DAY);
        ticket.setPricing((CVS.r.order.Security) account.getDescriptor());
        OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER).getOrdersManager().placeOrder(account, ticket,
                new CVS.orderentry.OrderEvent(account.getDescriptor(), "test", "user action", "chart test"), null);
    }

    /** The index of the bar that a legacy positions layer's first marker stands on, or -1. */
    private static int markerBar(Object layer, String markers) throws Exception {
        for (int b = 0; layer != null && b < area.getChart().getBars().size(); b++) {
            Object on = call(field(layer, markers), "getMarkers", area.getChart().getBars().get(b));
            if (on != null && ((CVS.collections.ObjectList) on).size() > 0) {
                return b;
            }
        }
        return -1;
    }

    private static Object field(Object o, String name) throws Exception {
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    private static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void thePlaybackPanelsStopRewindsTheReplay() throws Exception {
        if (area.orderModule.getAreaLayer().isReleased()) {
            SwingUtilities.invokeAndWait(() -> frame.performAction("Show/Hide Trade Pad"));
        }
        // a replay as PlayerLauncher runs it: its clock playing and its panel shown on the chart
        TickPlayer player = frame.chartPane.getRenderer();
        Field clock = TickPlayer.class.getDeclaredField("clock");
        clock.setAccessible(true);
        TickByTickPlayer replay = (TickByTickPlayer) clock.get(player);
        boolean[] stopped = new boolean[1];
        replay.attach(new PlayerListener() {
            public void onStart() { }
            public void onStop() { stopped[0] = true; }
            public void onTrade(BarData trade) { }
            public void onEnd() { }
        }, new CVS.collections.ObjectList().getView());
        PlaybackPanel panel = (PlaybackPanel) player.getControl();
        SwingUtilities.invokeAndWait(() -> { replay.start(); panel.setReleased(true); });
        // the panel's stop cell, below its play button
        Rectangle bounds = panel.getHitArea();
        mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, bounds.x + 20, bounds.y + 60);
        mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, bounds.x + 20, bounds.y + 60);
        boolean rewound = stopped[0];
        SwingUtilities.invokeAndWait(() -> { panel.setReleased(false); replay.rewind(); replay.detach(); });
        assertTrue(rewound);
    }

    @Test
    void aLeftDragOnTheHorizontalHandleScrollsTheChartBack() throws Exception {
        Field delegate = ChartContainer2.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        ChartContainer pane = (ChartContainer) delegate.get(frame.chartPane);
        AbstractChart chart = area.getChart();
        ChartSettings2 settings = chart.getInstrument();
        // the horizontal handle as the chart's scroll bars build it, over a chart zoomed in past its bars
        ChartDragHandler handle = new ChartDragHandler(new CursorState(true, false, null), area, chart, pane, settings);
        handle.setBounds(new Rectangle(0, 0, area.getWidth(), area.getHeight()));
        int width = area.getBarWidth();
        int[] last = new int[4];
        for (int i = 0; i < 2; i++) {
            // first with the future points setting off, then on
            settings.getSettings().getProperty("updateNoOfFuturePointsAtChartDrag").setValue(i == 1);
            int n = i;
            SwingUtilities.invokeAndWait(() -> {
                area.setBarWidth(40);
                pane.scrollToLatest();
                area.paintImmediately(area.getBounds());
                last[2 * n] = chart.getChartData().getMax();
                handle.updatePoint(600, 150);
                handle.handleDrag(400, 150, false);
                handle.endDrag(400, 150);
                last[2 * n + 1] = chart.getChartData().getMax();
            });
        }
        int futurePoints = settings.getScrollForward();
        settings.getSettings().getProperty("updateNoOfFuturePointsAtChartDrag").setValue(false);
        settings.getSettings().getProperty("Scroll Forward").setValue(5);
        SwingUtilities.invokeAndWait(() -> { area.setBarWidth(width); pane.scrollToLatest(); });
        // 200 pixels of 41-pixel bars: 5 bars back, and with the setting on 5 more future points
        assertEquals(last[0] - 5, last[1]);
        assertEquals(last[2] - 5, last[3]);
        assertEquals(10, futurePoints);
    }

    @Test
    void theChartsPreferencesDialogIsSizedToItsContent() throws Exception {
        SwingUtilities.invokeLater(() -> frame.performAction("Preferences"));
        Window dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                dialog = w.isShowing() && find(w, ChartPreferencesPanel.class) != null ? w : dialog;
            }
        }
        Rectangle bounds = dialog.getBounds();
        Rectangle screen = dialog.getGraphicsConfiguration().getBounds();
        Window shown = dialog;
        SwingUtilities.invokeAndWait(() -> { shown.setVisible(false); shown.dispose(); });
        assertTrue(bounds.width < screen.width && bounds.height < screen.height, bounds + " on " + screen);
    }

    private static java.util.List<Component> all(Component c) {
        java.util.List<Component> found = new java.util.ArrayList<>();
        found.add(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(all(child));
            }
        }
        return found;
    }

    @Test
    void theIndicatorsDialogOffersTheAccountsIndicators() throws Exception {
        IndicatorsDialog[] dialog = new IndicatorsDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new IndicatorsDialog(area.getGroups(), area, (byte) 0, false));
        JList averages = (JList) dialog[0].groupLists.get(IndicatorGroup.AVERAGES);
        assertEquals(1, averages.getModel().getSize());
        assertEquals("SMA", ((AbstractIndicator) averages.getModel().getElementAt(0)).getTypeName());
        assertEquals(1, dialog[0].allList.getModel().getSize());
        SwingUtilities.invokeAndWait(dialog[0]::destroy);
    }

    @Test
    void tabularDataShowsEveryBarOfTheChart() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.performAction("Tabular Data"));
        JTable table = null;
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && find(w, CVS.chart.table.TabularDataDialog.class) != null) {
                table = (JTable) find(w, JTable.class);
                SwingUtilities.invokeAndWait(w::dispose);
            }
        }
        assertEquals(31, table.getRowCount());
        // date, open, high, low, close, previous settlement; the latest bar first
        assertEquals(6, table.getColumnCount());
        assertEquals("6125.25", String.valueOf(table.getValueAt(0, 4)));
    }

    @Test
    void anExcelExportOfSelectedBarsStartsRightBelowItsHeader() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.performAction("Tabular Data"));
        JTable table = null;
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && find(w, CVS.chart.table.TabularDataDialog.class) != null) {
                table = (JTable) find(w, JTable.class);
                SwingUtilities.invokeAndWait(w::dispose);
            }
        }
        JTable bars = table;
        SwingUtilities.invokeAndWait(() -> bars.setRowSelectionInterval(5, 6));
        Path file = workingFolder.resolve("bars.xlsx");
        // as the export thread writes it, without the completion dialog
        Method export = Class.forName("CVS.chart.table.ChartExporter").getDeclaredMethod("exportExcel", String.class,
                Class.forName("CVS.chart.table.ChartTable"), CVS.chart.export.ExportFormat.class);
        export.setAccessible(true);
        export.invoke(null, file.toString(), table, CVS.chart.export.ExportFormat.XLSX);
        try (org.apache.poi.ss.usermodel.Workbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook(file.toFile())) {
            org.apache.poi.ss.usermodel.Sheet sheet = book.getSheetAt(0);
            assertEquals(2, sheet.getLastRowNum());
            assertEquals(Double.parseDouble(String.valueOf(table.getValueAt(5, 4))), sheet.getRow(1).getCell(4).getNumericCellValue());
        }
    }

    @Test
    void theAlarmAndConditionalOrderListsAreOfferedOnceTheChartShowsOne() {
        for (String item : new String[] {"New Alarm", "Chart Alarms", "Conditional Order"}) {
            assertTrue(frame.getActionModel().isActionEnabled(item), item);
        }
    }

    @Test
    void aChartOpenedWhileThePaperAccountIsConnectedOffersNewConditionalOrder() throws Exception {
        ChartFrame[] opened = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> opened[0] = new ChartFrame(new ResourceDescriptor("Charts_1", "Charts"),
                CVSModulesFactory.getInstance()));
        assertTrue(opened[0].getActionModel().isActionEnabled("New Conditional Order"));
    }

    private static Component dialogWith(Class<?> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && find(w, type) != null) {
                    return find(w, type);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Clicks the item or button of the given command (or the menu's price item) in the component. */
    private static void pick(Component in, String command, boolean priceItem) throws Exception {
        for (Component c : in instanceof javax.swing.JMenu ? ((javax.swing.JMenu) in).getMenuComponents() : all(in).toArray(new Component[0])) {
            if (c instanceof javax.swing.AbstractButton && (priceItem ? c.getClass().getSimpleName().equals("PriceMenuItem")
                    : command.equals(((javax.swing.AbstractButton) c).getActionCommand()))) {
                SwingUtilities.invokeLater(((javax.swing.AbstractButton) c)::doClick);
            }
        }
        SwingUtilities.invokeAndWait(() -> { });  // the click has run, or waits in the dialog that it opened
        Thread.sleep(300);
    }

    @Test
    void newAlarmStoresTheNewAlarmDialogsAlarmForTheChartsContract() throws Exception {
        SwingUtilities.invokeLater(() -> frame.performAction("New Alarm"));
        Component dialog = dialogWith(CVS.alarm.AlarmDialog.class);
        CVS.contract.Contract esh27 = CVS.contract.ContractFactory.getInstance().findContract("ESH27");
        for (int i = 0; i < 50 && CVS.alarms.AlarmManager.getInstance().getPriceAlarms(esh27).size() == 0; i++) {
            pick(dialog, "Ok", false);  // taken once the dialog shows the contract's last
        }
        CVS.collections.ObjectListView alarms = CVS.alarms.AlarmManager.getInstance().getPriceAlarms(esh27);
        assertEquals(1, alarms.size());
        assertEquals("ESH27", ((CVS.alarms.PriceAlarm) alarms.get(0)).getRecipient());
    }

    @Test
    void aConditionalOrderMadeOnTheChartIsListedAndTriggersOnTheChartsSeries() throws Exception {
        CVS.conditionalorders.ConditionalOrder order = conditionalOrderTicked(frame, "6130", "ESH27 ~ Daily", "ESH27", 6131.25);
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6125.25);  // the last the other tests read
        assertTrue(order.getLastTriggerTime() != 0, order.toString());
    }

    /**
     * Makes Close >= value with the chart's New Conditional Order, finds the order listed under the chart name still enabled (its
     * contract's quote has not expired) and ticks the contract at price until it triggers.
     */
    static CVS.conditionalorders.ConditionalOrder conditionalOrderTicked(ChartFrame chart, String value, String chartName,
            String contract, double price) throws Exception {
        SwingUtilities.invokeLater(() -> chart.performAction("New Conditional Order"));
        CVS.conditionalorders.ConditionalOrderDialog dialog =
                (CVS.conditionalorders.ConditionalOrderDialog) dialogWith(CVS.conditionalorders.ConditionalOrderDialog.class);
        // the condition's operator, then its value typed in the value item's dialog
        java.util.List<javax.swing.JMenu> menus = new java.util.ArrayList<>();
        for (int i = 0; i < 200 && menus.size() < 3; i++) {
            Thread.sleep(100);  // the condition's menus are built once its indicators are loaded
            menus.clear();
            for (Component c : all(dialog)) {
                if (c instanceof CVS.charts.settings.ArrowMenu) {
                    menus.add((javax.swing.JMenu) c);
                }
            }
        }
        pick(menus.get(1), "greater than or equal to", false);
        pick(menus.get(2), null, true);
        Component field = dialogWith(CVS.contract.PriceField.class);
        SwingUtilities.invokeAndWait(() -> ((CVS.contract.PriceField) field).setText(value));
        pick(SwingUtilities.getWindowAncestor(field), "Ok", false);
        SwingUtilities.invokeAndWait(() -> dialog.actionPerformed("Ok"));
        CVS.conditionalorders.ConditionalOrder order = null;
        for (int i = 0; i < 200 && order == null; i++) {
            Thread.sleep(100);
            CVS.collections.ObjectList orders = CVS.conditionalorders.ConditionalOrdersManager.getInstance().getAllOrders();
            for (int j = 0; orders != null && j < orders.size(); j++) {
                CVS.conditionalorders.ConditionalOrder listed = (CVS.conditionalorders.ConditionalOrder) orders.get(j);
                order = chartName.equals(listed.getChartName()) ? listed : order;
            }
        }
        assertTrue(order != null, "listed under " + chartName);
        SwingUtilities.invokeAndWait(() -> { });  // the manager ends adding it: an order on a live quote stays enabled
        assertTrue(order.isEnabled(), "enabled, not taken for expired: " + order);
        for (int i = 0; i < 200 && order.getLastTriggerTime() == 0; i++) {
            if (i % 10 == 0) {  // a tick a second, as the market gives: the order is registered for its series on a worker
                ProgramOnStandIn.server.setPrice(contract, "last", price + i / 10 % 2 * 0.25);
            }
            Thread.sleep(100);
        }
        boolean previewed = false;
        for (int i = 0; i < 50 && !previewed && order.getLastTriggerTime() != 0; i++) {
            Thread.sleep(100);  // the order's preview, shown once the trigger has built it
            for (Window w : Window.getWindows()) {
                String title = w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : "";
                if (w.isShowing() && String.valueOf(title).endsWith("Triggered")) {
                    SwingUtilities.invokeAndWait(w::dispose);
                    previewed = true;
                }
            }
        }
        return order;
    }

    @Test
    void playTickByTickIsOfferedForAnIntradayChart() throws Exception {
        Field actions = CVS.workspace.AbstractContentPane.class.getDeclaredField("actionModel");
        actions.setAccessible(true);
        CVS.ComponentsV2.actions.ActionManager menu = (CVS.ComponentsV2.actions.ActionManager) actions.get(frame);
        // the chart pane shows the chart before it hands it to the player
        load(new ChartDescriptor("ESH27", "intraday", 5, null));
        for (int i = 0; i < 200 && !menu.isActionEnabled("Play Tick By Tick"); i++) {
            Thread.sleep(100);
        }
        assertTrue(menu.isActionEnabled("Play Tick By Tick"));
        load(new ChartDescriptor("ESH27", "day", 1, null));
        for (int i = 0; i < 200 && menu.isActionEnabled("Play Tick By Tick"); i++) {
            Thread.sleep(100);
        }
        assertFalse(menu.isActionEnabled("Play Tick By Tick"));
    }

    /**
     * The floating tool pad, shown where chart tools are not granted, puts its buttons in two rows
     * (or columns): each one lies within the pad, an even count of buttons included.
     */
    @Test
    void everyButtonOfTheFloatingPadLiesWithinIt() throws Exception {
        for (CVS.q.c.d.b.pager.AbstractPager pad : new CVS.q.c.d.b.pager.AbstractPager[] {
                new CVS.q.c.d.b.pager.HorizontalPager(area, CVS.charts.toolbar.model.ToolbarButtonSize.SMALL, 0, 0),
                new CVS.q.c.d.b.pager.VerticalPager(area, CVS.charts.toolbar.model.ToolbarButtonSize.SMALL, 0, 0)}) {
            for (Object button : pad.getItems()) {
                Rectangle bounds = ((CVS.charts.toolbar.model.FloatingToolbarButtonPlugin) button).getModel().getBounds();
                assertTrue(pad.getBounds().contains(bounds), bounds + " outside " + pad.getBounds());
            }
        }
    }

    /** A placed Gann retracement's ratio line moves to the percent edited in its properties. */
    @Test
    void aGannRetracementsRatioLineFollowsItsEditedPercent() throws Exception {
        CVS.chart.gann.AbstractPrimitive[] tool = new CVS.chart.gann.AbstractPrimitive[1];
        SwingUtilities.invokeAndWait(() -> {
            frame.onSelectionChanged("Gann Retracement", true);
            tool[0] = area.primitives.findPrimitive("chart_area").getPrimitive().createPrimitive("gann retracement");
            frame.onSelectionChanged("Gann Retracement", false);
            for (String[] point : new String[][] {{"Start Point", "6100"}, {"Stop Point", "6100"}, {"Push Down Point", "6100"},
                    {"Push Up Point", "6140"}}) {
                tool[0].getPoint(point[0]).setX(point[0].startsWith("Stop") ? 20 : 10);
                tool[0].getPoint(point[0]).setY(Double.parseDouble(point[1]));
            }
            tool[0].updatePointLayout();
            tool[0].setMode((byte) 1);  // placed
            tool[0].getProperties().getProperty((String) CVS.chart.gann.GannRetracement.percentSettings.get(0)).setValue(50.0);
        });
        assertEquals(6120, ((CVS.chart.drawing.LineShape) tool[0].getPrimitive((String) CVS.chart.gann.GannRetracement.lineNames.get(0))).getEndY(), 0.001);
    }

    /** A level percentage edited in a trend-based Fib time's properties is shown on its label. */
    @Test
    void aLevelPercentageEditedInItsPropertiesIsShownOnItsLabel() throws Exception {
        CVS.charts.primitives.ChartRefresher pane = area.primitives.findPrimitive("chart_area").getPrimitive();
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            CVS.chart.gann.TrendFibTime tool = new CVS.chart.gann.TrendFibTime("fib", pane);
            tool.getProperties().getProperty("Level Percentage 2").setValue(55.0);
            try {
                Field label = CVS.chart.drawing.TextLabel.class.getDeclaredField("text");
                label.setAccessible(true);
                text[0] = (String) label.get(tool.getPrimitive("Level Text 2"));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            tool.release();
        });
        assertEquals(String.format("%.1f%%", 55.0), text[0]);
    }

    @Test
    void aLineSegmentsViewIsDrawnFromTheChartsFirstBar() throws Exception {
        AbstractChart chart = area.getChart();
        // all 31 bars in view: nothing before the first
        assertEquals(null, chart.getSeries().getRawValue(chart.getSeries().getPlotModel().first(), -1));
        GraphicsState state = new GraphicsState();
        state.setBounds(0, 0, 400, 200);
        state.setOffset(8, 2);
        state.setValueRange(0, 20000);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // the series drawn by its closes, as a chart whose series is Close gives its line views
        Field closes = AbstractChart.class.getDeclaredField("valueFunction");
        closes.setAccessible(true);
        Object candles = closes.get(chart);
        closes.set(chart, new CloseValueSource(chart));
        try {
            new CVS.chart.renderer.LineView("Line Segments", chart).draw(image.createGraphics(), InteractionMode.DEFAULT, state, null);
        } finally {
            closes.set(chart, candles);
        }
        int drawn = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                drawn += image.getRGB(x, y) != 0xff000000 ? 1 : 0;
            }
        }
        assertTrue(drawn > 0);
    }

    @Test
    void tabularDataCopiedAfterAColumnIsDraggedKeepsEachValueUnderItsHeader() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.performAction("Tabular Data"));
        JTable table = (JTable) find(dialogWith(CVS.chart.table.TabularDataDialog.class), JTable.class);
        Method copy = table.getClass().getDeclaredMethod("copySelection");
        copy.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            table.moveColumn(4, 0);  // close to the front, as a drag does
            table.clearSelection();  // nothing selected: the whole table
            try {
                copy.invoke(table);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            SwingUtilities.getWindowAncestor(table).dispose();
        });
        String copied = (String) java.awt.Toolkit.getDefaultToolkit().getSystemClipboard()
                .getData(java.awt.datatransfer.DataFlavor.stringFlavor);
        // the header row keeps the model's order: date, open, high, low, close, previous settlement
        assertEquals("6125.25", copied.split("\n")[1].split("\t")[4]);
    }
}
