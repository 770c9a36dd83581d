package CVS.quotes.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.ResourceDescriptor;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A double click on a delayed row's contract cell, then Enter: the editor offers the name and only that row keeps its contract. */
class ContractCellDoubleClickTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void enterInTheEditorKeepsTheRowAndLeavesTheNextOne() throws Exception {
        QuoteMonitorPanel[] page = new QuoteMonitorPanel[1];
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            QuotesMonitorPanel monitor = new QuotesMonitorPanel(new ResourceDescriptor("Quote Monitor_0", "Quote Monitor"),
                    CVSModulesFactory.getInstance());
            page[0] = monitor.getContentPanel().tabs.currentPage();
            frame.add(monitor);
            frame.setSize(800, 400);
            frame.setVisible(true);
            page[0].getQuoteModel2().setContract("ESH27", 0);
            page[0].getQuoteModel2().setContract("GCG27", 1);
            page[0].getQuoteModel2().setContract("ZCH27", 2);
        });
        QuoteTableModel model = page[0].getQuoteModel2();
        for (int i = 0; i < 300 && !"GCG27 (D15)".equals(model.getCellText(1, QuoteField.CONTRACT)); i++) {
            Thread.sleep(100);
        }
        QuoteTable table = page[0].quoteTable;
        int col = model.getColumnIndex(QuoteField.CONTRACT);
        SwingUtilities.invokeAndWait(() -> {
            Rectangle cell = table.getCellRect(1, col, true);
            // the second press opens the editor under the mouse: its release and click go to the editor
            int[][] events = {{MouseEvent.MOUSE_PRESSED, 1}, {MouseEvent.MOUSE_RELEASED, 1}, {MouseEvent.MOUSE_CLICKED, 1},
                    {MouseEvent.MOUSE_PRESSED, 2}};
            for (int[] e : events) {
                table.dispatchEvent(new MouseEvent(table, e[0], System.currentTimeMillis(), 0,
                        cell.x + 10, cell.y + cell.height / 2, e[1], false, MouseEvent.BUTTON1));
            }
        });
        // the editor shows the row's contract once its refresh task has passed the program's EVT runner
        for (int i = 0; i < 100 && !"GCG27".equals(table.contractField.getText()); i++) {
            Thread.sleep(100);
        }
        assertEquals("GCG27", table.contractField.getText());
        SwingUtilities.invokeAndWait(() -> {
            KeyEvent enter = new KeyEvent(table.contractField, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : table.contractField.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        SwingUtilities.invokeAndWait(frame::dispose);
        assertNotNull(model.getQuote(1), "GCG27's quote");
        assertEquals("GCG27", model.getQuote(1).getUnderlying().getName());
        assertEquals("ZCH27", model.getQuote(2).getUnderlying().getName());
    }
}
