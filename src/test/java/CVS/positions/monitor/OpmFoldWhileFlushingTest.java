package CVS.positions.monitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contentpanes.positions.monitor.OrdersPositionsFrame;
import CVS.order.columns.OrderColumn;
import CVS.orderentry.OrderEntryAPI;
import CVS.q.u.v.opm.OpmModel;
import CVS.workspace.ResourceDescriptor;

import java.nio.file.Path;
import java.time.Duration;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A monitor's settings fold its columns on the Swing thread (applySettings, as a Broker Workstation
 * opens) while its operations thread lays the rows out and waits for the Swing thread: neither waits
 * for the other. A plain click from two selected rows leaves the new row last in the selection order.
 */
class OpmFoldWhileFlushingTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        OrderEntryAPI.createInstance();
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void foldingAColumnDoesNotWaitForTheOperationsThreadsLayout() throws Exception {
        OpmModel[] model = new OpmModel[1];
        SwingUtilities.invokeAndWait(() -> model[0] = (OpmModel) new OrdersPositionsFrame(
                new ResourceDescriptor("Orders & Positions Monitor_0", "Orders & Positions Monitor"), CVSModulesFactory.getInstance()).getContent().getModel());
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> SwingUtilities.invokeAndWait(() -> {
            model[0].requestResort();  // the operations thread's next tick lays the rows out
            try {
                Thread.sleep(1000);  // the Swing thread is busy meanwhile, so that layout waits for it
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            model[0].collapseColumn(OrderColumn.ORDER_GROUP_ID);
        }));
    }

    @Test
    void aPlainClickFromTwoSelectedRowsKeepsTheSelectionOrder() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(6, 1);
            SelectionMonitor monitor = new SelectionMonitor(table);
            table.setRowSelectionInterval(1, 2);
            table.setRowSelectionInterval(5, 5);  // a plain click on another row
            table.addRowSelectionInterval(0, 0);
            assertArrayEquals(new int[] {5, 0}, monitor.getSelectedRows());
            monitor.release();
        });
    }
}
