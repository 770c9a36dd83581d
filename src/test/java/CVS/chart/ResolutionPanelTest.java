package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.contract.ExchangesData;
import CVS.contract.ProvisioningLimits;
import CVS.xml.XmlNode;

import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bar resolution picker of a rule's trigger (RuleEditDialog), after the login.
 */
class ResolutionPanelTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        // the chart history limits the demo account lacks, which decide the types offered
        Method setLimit = Provisioning.class.getDeclaredMethod("setLimit", int.class, int.class);
        setLimit.setAccessible(true);
        for (int[] limit : new int[][] {{21, 365}, {22, 104}, {23, 60}, {24, 30}}) {
            setLimit.invoke(Provisioning.getInstance(), limit[0], limit[1]);
        }
        Method loadLimits = ProvisioningLimits.class.getDeclaredMethod("loadLimits", XmlNode.class);
        loadLimits.setAccessible(true);
        loadLimits.invoke(ExchangesData.getInstance().getLimits(), (XmlNode) null);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void aFiveMinuteResolutionIsReadBackAsFive() throws Exception {
        NamedItem[] setting = new NamedItem[1];
        SwingUtilities.invokeAndWait(() -> {
            ResolutionPanel panel = new ResolutionPanel();
            panel.setSetting(new ResolutionSetting(panel, 5, "intraday"));
            setting[0] = panel.getSetting();
        });
        assertEquals("intraday", setting[0].getKey());
        assertEquals(5, setting[0].getRange());
    }
}
