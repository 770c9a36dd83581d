package CVS.rfq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.contentpanes.CVSModulesFactory;
import CVS.quotes.RfqApi;
import CVS.quotes.ServiceLocator;
import CVS.workspace.ColorRole;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Show RFQ (the pane createFrame builds past its grants, RFQ and block trades, set in the client's
 * provisioning after the login): a request for quote from the console is listed with its quotes,
 * and keeps them when its frame goes to the back and at once to the front again.
 */
class ShowRfqQuotesTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 1152921504607371264L);
        grant.invoke(Provisioning.getInstance(), 1152921504608944128L);
        Method open = RfqApi.class.getDeclaredMethod("doOpen");
        open.setAccessible(true);
        open.invoke(ServiceLocator.getInstance().getRfqHandler());
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static RfqTable find(Component c) {
        if (c instanceof RfqTable) {
            return (RfqTable) c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            RfqTable t = find(child);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    void theQuotesStayWhenTheFrameGoesToTheBackAndToTheFront() throws Exception {
        AdvancedPanel[] pane = new AdvancedPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new AdvancedPanel(new ResourceDescriptor("Show RFQ_0", "Show RFQ"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(pane[0]);
            window.setSize(1300, 500);
            window.setVisible(true);
            pane[0].setGround(ColorRole.FORE);  // as its workspace frame sets it
        });
        ProgramOnStandIn.server.rfq("ESH27", "B", 5);
        JTable table = find(pane[0]);
        Object ask = "";
        for (int i = 0; i < 100 && "".equals(ask); i++) {
            Thread.sleep(100);
            ask = table.getRowCount() == 0 ? "" : table.getValueAt(0, table.getColumnCount() - 1);
        }
        assertNotEquals("", ask, "ESH27's ask");
        Thread.sleep(2000);
        SwingUtilities.invokeAndWait(() -> {
            pane[0].setGround(ColorRole.BACK);
            pane[0].setGround(ColorRole.FORE);
        });
        Thread.sleep(2000);
        assertEquals(ask, table.getValueAt(0, table.getColumnCount() - 1));
    }
}
