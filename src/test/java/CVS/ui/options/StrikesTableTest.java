package CVS.ui.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.workspace.ResourceDescriptor;

import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The strikes table of a loaded chain (the Options pane that createFrame builds past the grant)
 * keeps the shared strike columns when a structure change of its model asks it for columns made
 * from the model, as one that reaches it while it is built does. With puts hidden, the call side
 * spans every column before the strike and there is no put side.
 */
class StrikesTableTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        OrderEntryAPI.createInstance();
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 300 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theStrikeColumnsStayWhenTheTableIsAskedForColumnsFromItsModel() throws Exception {
        OptionsPanel[] panel = new OptionsPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new OptionsPanel(new ResourceDescriptor("Options_0", "Options"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(panel[0]);
            window.setSize(1100, 600);
            window.setVisible(true);
        });
        OptionsContentPane pane = panel[0].getContentPane();
        pane.loadContract(new OptionChainDescriptor(ContractFactory.getInstance().findContract("CLG27")), false);
        for (int i = 0; i < 300 && (pane.optionsModel.getSelectedTab() == null
                || pane.optionsModel.getSelectedTab().getStrikesModel().getRowCount() == 0); i++) {
            Thread.sleep(100);
        }
        OptionsView view = pane.optionsModel.getSelectedTab();
        SwingUtilities.invokeAndWait(() -> view.getStrikesTable().createDefaultColumnsFromModel());
        StrikeColumnModel columns = view.getStrikesModel().getColumnModel();
        assertTrue(columns.getColumnCount() > 0);
        for (int i = 0; i < columns.getColumnCount(); i++) {
            assertTrue(columns.getColumn(i) instanceof StrikeColumn, "column " + i + ": " + columns.getColumn(i));
        }
    }

    @Test
    void withPutsHiddenEveryColumnBeforeTheStrikeIsACallAndNoneAPut() {
        TableProperties settings = new TableProperties();
        settings.getPropertyStore().getProperty("Show_Puts").setValue(Boolean.FALSE);
        StrikeColumnModel columns = new StrikeColumnModel();
        columns.rebuildColumns(settings, null, null);
        assertEquals(columns.getColumnCount() - 2, columns.lastIndexOf((byte) 1));
        assertEquals(-1, columns.firstIndexOf((byte) 2));
    }
}
