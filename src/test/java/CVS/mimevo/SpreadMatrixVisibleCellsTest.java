package CVS.mimevo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.chart.ui2.SymbolSelectorPanel;
import CVS.contentpanes.CVSModulesFactory;
import CVS.quotes.QuoteModel;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import mimevo.loader.ContractCell;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Spread Matrix window (the pane createFrame builds) on SR3 against itself, as its symbol
 * selector loads it: a visible cell of the fourth row, M27 x N27, is quoted too (-0.020 bid).
 */
class SpreadMatrixVisibleCellsTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        // the icons that the window start loads (the contract field's preloader); the console start has none
        IconLoader.initResources(LayoutVersion.V2021);
        for (int i = 0; i < 100 && IconLoader.loadIcon("Preloader") == null; i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static Component find(Component root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                Component found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void aVisibleCellPastTheFirstIsQuoted() throws Exception {
        MimeVoPanel[] pane = new MimeVoPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new MimeVoPanel(new ResourceDescriptor("Spread Matrix_0", "Spread Matrix"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(pane[0]);
            window.setSize(1300, 700);
            window.setVisible(true);
        });
        SymbolSelectorPanel selector = (SymbolSelectorPanel) find(pane[0], SymbolSelectorPanel.class);
        SwingUtilities.invokeAndWait(() -> selector.setSymbols("SR3H27", "SR3H27", false));
        Field control = MimeVoPanel.class.getDeclaredField("matrixControl");
        control.setAccessible(true);
        SpreadMatrixManager matrix = (SpreadMatrixManager) control.get(pane[0]);
        QuoteModel spread = null;
        for (int i = 0; i < 200 && spread == null; i++) {
            Thread.sleep(100);
            ContractCell cell = matrix.getMatrixView().getView().getCell(3, 3, true);  // SR3M27 x SR3N27
            spread = cell == null ? null : cell.getQuote();
        }
        assertEquals(-0.020, spread.getValueFor("bd"), 1e-9);  // bid 96.240 - ask 96.260
    }
}
