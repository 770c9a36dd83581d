package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.CVSApplication;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;
import CVS.orderentry.OrderEntryAPI;
import CVS.workspace.ContentFrame;
import CVS.workspace.ModuleTrigger;
import CVS.workspace.WorkspacesFrame;
import CVS.xml.XmlNode;

import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The daily chart that a Time & Sales window's "Chart for the current contract" (Alt+C) opens:
 * the new Charts window takes its descriptor as the pane's added action and shows the
 * contract's bars.
 */
class DailyChartCommandTest {

    @TempDir
    static Path workingFolder;

    static WorkspacesFrame frame;

    @BeforeAll
    static void openMainWindow() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        // the Charts windows (limit 0) and the chart history limits that the demo account lacks, set
        // in the client's provisioning before the main window loads its frame types
        Method setLimit = Provisioning.class.getDeclaredMethod("setLimit", int.class, int.class);
        setLimit.setAccessible(true);
        for (int[] limit : new int[][] {{0, 10}, {21, 365}, {22, 104}, {23, 60}, {24, 30}}) {
            setLimit.invoke(Provisioning.getInstance(), limit[0], limit[1]);
        }
        Method loadLimits = ProvisioningLimits.class.getDeclaredMethod("loadLimits", XmlNode.class);
        loadLimits.setAccessible(true);
        loadLimits.invoke(ExchangesData.getInstance().getLimits(), (XmlNode) null);
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
        Method show = CVSApplication.class.getDeclaredMethod("showWorkspacesFrame", boolean.class);
        show.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {  // as LoggedInTask does
            try {
                show.invoke(CVSApplication.getInstance(), true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        frame = CVSApplication.getInstance().getWorkspacesFrame();
        for (int i = 0; i < 120 && !frame.isVisible(); i++) {
            Thread.sleep(500);
        }
        assertTrue(frame.isVisible(), "main window not shown");
    }

    @AfterAll
    static void stop() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void chartForTheCurrentContractShowsItsDailyBars() throws Exception {
        // as TimeAndSalesPane.handleCommand("Chart for the current contract") triggers it
        SwingUtilities.invokeAndWait(() -> ModuleTrigger.getInstance().triggerWithDataFlag("Daily Chart",
                ContractFactory.getInstance().findContract("CLG27"), true));
        AbstractChart chart = null;
        for (int i = 0; i < 200 && (chart == null || !chart.isComplete()); i++) {
            Thread.sleep(100);
            for (ContentFrame f : frame.currentWorkspace().getFramesArray()) {
                if (f.getContent() instanceof ChartFrame) {
                    chart = ((ChartFrame) f.getContent()).getChartPane().getDataProvider();
                }
            }
        }
        assertNotNull(chart, "the Charts window shows no chart");
        assertEquals("CLG27", chart.getSymbolInfo().getChartDescriptor().getName());
        assertEquals("day", chart.getSymbolInfo().getChartDescriptor().getType());
        assertTrue(chart.getBars().size() > 0, "no bars");
    }

    @Test
    void aDelayedChartsNameCarriesItsDelay() {
        // named as AbstractChartRenderer.setChart names a chart: plain first, then by its delay minutes
        SeriesDescriptor series = new SeriesDescriptor(new ChartDescriptor("CLG27", "day", 1, null), new DataSource2());
        String name = series.getName(false);
        assertEquals(name.replace(" ~ ", "(D10) ~ "), series.getIndexedName(10, false));
    }
}
