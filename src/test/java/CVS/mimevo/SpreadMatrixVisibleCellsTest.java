package CVS.mimevo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.ComponentsV2.dnd.ContractTable;
import CVS.chart.ui2.SymbolSelectorPanel;
import CVS.contentpanes.CVSModulesFactory;
import CVS.quotes.QuoteModel;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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

    @Test
    void aCopiedSelectionBelowTheFirstRowsCopiesThoseRows() throws Exception {
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 4611686018427387905L);  // the copy's feature
        MimeVoPanel[] pane = new MimeVoPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new MimeVoPanel(new ResourceDescriptor("Spread Matrix_1", "Spread Matrix"), CVSModulesFactory.getInstance());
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
        ContractTable table = matrix.getContentPane().getTablePanel().getMatrixTable();
        for (int i = 0; i < 200 && table.getRowCount() < 8; i++) {
            Thread.sleep(100);
        }
        String[] copied = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(6, 7);     // SR3M27, not the first rows
            table.setColumnSelectionInterval(0, 1);
            matrix.copySelection();
            try {
                copied[0] = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // three header lines, then one line a selected row: its labels, its formula, its cells
        String firstRow = copied[0].split("\n")[3];
        Object label = matrix.getMatrixView().getOptionModel().getValueAt(6, 0);
        assertEquals(String.valueOf(label), firstRow.split("\t")[0], copied[0]);
    }
}
