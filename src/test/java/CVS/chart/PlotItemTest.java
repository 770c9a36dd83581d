package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.properties.PropertyContainer;
import CVS.workspace.ResourceDescriptor;

import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A chart's data view asked for the bar under the mouse, as ScrollBarController asks it on a
 * press, behind the chart grants the demo account lacks.
 */
class PlotItemTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ChartToolsTest.loginWithPaper(workingFolder);
        ChartToolsTest.grantCharts();
    }

    @AfterAll
    static void stop() throws Exception {
        CVS.orderentry.OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theBarUnderTheMouseIsFoundAsAnExactHit() throws Exception {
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
        SwingUtilities.invokeAndWait(area::refreshCharts);
        AbstractChart chart = area.getChart();
        int last = chart.getStartTime().size() - 1;
        int x = area.chartPanel.getScaleMapper().indexToX(last);
        // the view has the bars once it has painted them, and then names the last one nearest
        for (int i = 0; i < 200 && chart.getDataView().getNearestValue(x) == null; i++) {
            Thread.sleep(100);
            x = area.chartPanel.getScaleMapper().indexToX(last);
        }
        assertSame(chart.getStartTime().itemAt(last), chart.getDataView().getNearestValue(x));
        assertSame(chart.getStartTime().itemAt(last), chart.getDataView().findValueAt(x));
    }

    /** A point and figure arrow's edited size stays on the next chart of its window. */
    @Test
    void anEditedPointAndFigureArrowKeepsItsSizeOnTheNextChart() throws Exception {
        ChartFrame[] frame = new ChartFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ChartFrame(new ResourceDescriptor("PFCharts_0", "P&F Charts"), CVSModulesFactory.getInstance()));
        // the only data view the window's preferences offer
        frame[0].chartPane.getChart().getChartModel().getSettings().getProperty("Active DataView").setValue("Points And Figure");
        DataView arrow = loadPf(frame[0], "ESH27").getDataView().getListeners().findByName("arrow");
        // as the arrow's properties panel sets its edited copy on OK
        PropertyContainer edited = arrow.createProperties();
        edited.copyFrom(arrow.getProperties());
        edited.getProperty("Size").setValue("Large");
        SwingUtilities.invokeAndWait(() -> arrow.setProperties(edited));
        DataView next = loadPf(frame[0], "CLG27").getDataView().getListeners().findByName("arrow");
        assertEquals("Large", next.getProperties().getProperty("Size").getValue());
    }

    private static AbstractChart loadPf(ChartFrame frame, String symbol) throws Exception {
        ChartArea area = frame.chartPane.getAnalysis();
        AbstractChart before = area.getChart();
        frame.chartPane.loadPfChart(new PFChartSpec(symbol, 0.25, 3), new DataSource2(), false);
        for (int i = 0; i < 200 && (area.getChart() == null || area.getChart() == before || !area.getChart().isComplete()); i++) {
            Thread.sleep(100);
        }
        return area.getChart();
    }
}
