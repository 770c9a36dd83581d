package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.ResourceDescriptor;

import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chart's info box, behind the chart grants the demo account lacks: menu_charts >
 * Switch To / From Info Box shows it over a CLG27 chart with the bar under the mouse, a second
 * switch hides it, and a third shows it where it was dragged to. A window turned to a spread
 * leaves only the spread's info box listening to its overlays.
 */
class ChartInfoBoxTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ChartToolsTest.loginWithPaper(workingFolder);
        CVS.ProductConfig.setVersionType(CVS.VersionType.VERSION_TYPE_UNKNOWN);  // a console build has no position P/L section
        ChartToolsTest.grantCharts();
    }

    @AfterAll
    static void stop() throws Exception {
        CVS.orderentry.OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theSwitchShowsTheBarUnderTheMouseInTheInfoBox() throws Exception {
        ChartFrame[] frame = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new ChartFrame(new ResourceDescriptor("Charts_0", "Charts"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(frame[0]);
            window.setSize(1100, 500);
            window.setVisible(true);
        });
        ChartArea area = frame[0].chartPane.getAnalysis();
        frame[0].chartPane.loadChart(new ChartDescriptor("CLG27", "day", 1, null), new DataSource2(), false);
        for (int i = 0; i < 200 && (area.getChart() == null || !area.getChart().isComplete()); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> frame[0].performAction("Switch To / From Info Box"));
        assertTrue(area.titleBox.isVisible());
        // the mouse over the chart's last bar: the box's Last reads that bar's
        AbstractChart chart = area.getChart();
        PriceBar bar = (PriceBar) chart.getStartTime().itemAt(chart.getStartTime().size() - 1);
        int x = area.chartPanel.getScaleMapper().indexToX(chart.getStartTime().size() - 1);
        SwingUtilities.invokeAndWait(() -> area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, 200, 0, false)));
        Field last = QuoteLabels.class.getDeclaredField("lastLabel");
        last.setAccessible(true);
        String text = ((FormattedNumber) last.get(area.titleBox.findChild("current point").getContent())).getText();
        assertEquals(bar.last, Double.parseDouble(text), 0.005, text);
        // dragged by (100, 60) on its title row, it shows there again after the switch hides and shows it
        java.awt.Point at = area.titleBox.getBounds().getLocation();
        SwingUtilities.invokeAndWait(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED})
                area.dispatchEvent(new MouseEvent(area, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK,
                        at.x + (id == MouseEvent.MOUSE_PRESSED ? 20 : 120), at.y + (id == MouseEvent.MOUSE_PRESSED ? 5 : 65), 1, false, MouseEvent.BUTTON1));
        });
        at.translate(100, 60);
        assertEquals(at, area.titleBox.getBounds().getLocation());
        SwingUtilities.invokeAndWait(() -> frame[0].performAction("Switch To / From Info Box"));
        assertFalse(area.titleBox.isVisible());
        SwingUtilities.invokeAndWait(() -> frame[0].performAction("Switch To / From Info Box"));
        assertEquals(at, area.titleBox.getBounds().getLocation());
    }

    @Test
    void thePreferencesInfoPadCheckBoxHidesAndShowsTheInfoBox() throws Exception {
        ChartFrame[] frame = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new ChartFrame(new ResourceDescriptor("Charts_1", "Charts"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(frame[0]);
            window.setSize(1100, 500);
            window.setVisible(true);
        });
        ChartArea area = frame[0].chartPane.getAnalysis();
        frame[0].chartPane.loadChart(new ChartDescriptor("ESH27", "day", 1, null), new DataSource2(), false);
        for (int i = 0; i < 200 && (area.getChart() == null || !area.getChart().isComplete()); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> frame[0].performAction("Switch To / From Info Box"));
        assertTrue(area.titleBox.isVisible());
        // Preferences > Components > the info pad check box, unticked and Apply hides the box, ticked and Apply shows it
        for (boolean tick : new boolean[] {false, true}) {
            SwingUtilities.invokeLater(() -> frame[0].performAction("Preferences"));
            java.util.List<java.awt.Component> found = new java.util.ArrayList<>();
            for (int i = 0; i < 100 && found.isEmpty(); i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    for (java.awt.Window w : java.awt.Window.getWindows())
                        if (w.isShowing())
                            collect(w, ChartPreferencesPanel.class, found);
                });
            }
            assertEquals(1, found.size(), "the Preferences command opens the chart's preferences panel");
            SwingUtilities.invokeAndWait(() -> {
                java.util.List<java.awt.Component> boxes = new java.util.ArrayList<>();
                collect((java.awt.Container) found.get(0), javax.swing.AbstractButton.class, boxes);
                for (java.awt.Component c : boxes) {
                    javax.swing.AbstractButton b = (javax.swing.AbstractButton) c;
                    if (CVS.i18n.Messages.getMessage("Properties", "id_display_info_pad").equals(b.getText()) && b.isSelected() != tick)
                        b.doClick();
                }
                for (java.awt.Component c : boxes)
                    if (CVS.i18n.Messages.getMessage("Properties", "Apply").equals(((javax.swing.AbstractButton) c).getText()))
                        ((javax.swing.AbstractButton) c).doClick();
            });
            for (int i = 0; i < 50 && found.get(0).isShowing(); i++)
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(tick, area.titleBox.isVisible());
            assertEquals(tick, frame[0].chartPane.getChart().getInfoBoxSettings().isVisible());
        }
    }

    @Test
    void theInfoBoxReplacedForASpreadNoLongerListensToTheChartsOverlays() throws Exception {
        ChartFrame[] frame = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ChartFrame(new ResourceDescriptor("Charts_3", "Charts"), CVSModulesFactory.getInstance()));
        ChartArea area = frame[0].chartPane.getAnalysis();
        frame[0].chartPane.loadChart(new ChartDescriptor("ESH27", "day", 1, null), new DataSource2(), false);
        for (int i = 0; i < 200 && (area.getChart() == null || !area.getChart().isComplete()); i++) {
            Thread.sleep(100);
        }
        // the window turned to NQH27-ESH27 releases the contract's info box and shows a spread's
        frame[0].chartPane.loadSpreadChart(new SpreadDescriptor("NQH27-ESH27", "day", 1, null), new DataSource2(), true, true);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(area.titleBox instanceof SpreadChartInfoBox);
        Field listeners = ChartHost2.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        CVS.collections.ObjectList registered = (CVS.collections.ObjectList) listeners.get(area.overlayManager);
        for (int i = 0; i < registered.size(); i++) {
            assertFalse(registered.get(i) instanceof AbstractChartRenderer && registered.get(i) != area.titleBox,
                    "a released info box still listens: " + registered.get(i).getClass().getSimpleName());
        }
    }

    /** A window with a compared symbol turned to a spread: its info box, which has no row for that symbol, shows the bar under the mouse. */
    @Test
    void aSpreadsInfoBoxTakesTheBarUnderTheMouseWithAComparedSymbolItHasNoRowFor() throws Exception {
        ChartFrame[] frame = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ChartFrame(new ResourceDescriptor("Charts_5", "Charts"), CVSModulesFactory.getInstance()));
        ChartArea area = frame[0].chartPane.getAnalysis();
        frame[0].chartPane.loadChart(new ChartDescriptor("ESH27", "day", 1, null), new DataSource2(), false);
        for (int i = 0; i < 200 && (area.getChart() == null || !area.getChart().isComplete()); i++) {
            Thread.sleep(100);
        }
        AbstractChart chart = area.getChart();
        PriceBar bar = (PriceBar) chart.getStartTime().itemAt(chart.getStartTime().size() - 1);
        Field delegate = ChartContainer2.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        ChartContainer pane = (ChartContainer) delegate.get(frame[0].chartPane);
        SwingUtilities.invokeAndWait(() -> pane.addComparisonSymbol("NQH27", 0));
        frame[0].chartPane.loadSpreadChart(new SpreadDescriptor("NQH27-ESH27", "day", 1, null), new DataSource2(), true, true);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(area.titleBox instanceof SpreadChartInfoBox && area.overlayManager.getOverlayItems().size() == 1);
        // as ChartArea hands it the bar under the mouse
        SwingUtilities.invokeAndWait(() -> area.titleBox.setBar(bar));
    }

    /** A quote update that moves only the session's high leaves the session row's Last as it was. */
    @Test
    void aNewHighAloneKeepsTheSessionsLast() throws Exception {
        ChartFrame[] frame = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ChartFrame(new ResourceDescriptor("Charts_2", "Charts"), CVSModulesFactory.getInstance()));
        ChartArea area = frame[0].chartPane.getAnalysis();
        frame[0].chartPane.loadChart(new ChartDescriptor("ESH27", "intraday", 5, null), new DataSource2(), false);
        for (int i = 0; i < 200 && (area.getChart() == null || !area.getChart().isComplete()); i++) {
            Thread.sleep(100);
        }
        OhlcSummaryPanel session = (OhlcSummaryPanel) area.titleBox.findChild("session").getContent();
        Field last = OhlcSummaryPanel.class.getDeclaredField("lastValue");
        last.setAccessible(true);
        String before = ((FormattedNumber) last.get(session)).getText();
        assertFalse(before.isEmpty());
        // the field names the quote model passes on, as OhlcDataListener hands them over
        CVS.collections.ObjectList names = new CVS.collections.ObjectList(1);
        names.add("hg");
        SwingUtilities.invokeAndWait(() -> session.applyUpdateFields(names.getView()));
        assertEquals(before, ((FormattedNumber) last.get(session)).getText());
    }

    private static void collect(java.awt.Container parent, Class<?> type, java.util.List<java.awt.Component> found) {
        for (java.awt.Component c : parent.getComponents()) {
            if (type.isInstance(c))
                found.add(c);
            if (c instanceof java.awt.Container)
                collect((java.awt.Container) c, type, found);
        }
    }
}
