package CVS.quotes.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.ResourceDescriptor;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A double click on a delayed row's contract cell, then Enter: the editor offers the name and only that row keeps its contract.
 * Typing over a quoting row starts no editor: the row keeps its contract.
 * Printed on pages shorter than a row, the monitor takes a page a row.
 */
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
        JFrame frame = new JFrame();
        QuoteMonitorPanel page = openPage(frame, "Quote Monitor_0");
        QuoteTableModel model = page.getQuoteModel();
        for (int i = 0; i < 300 && !"GCG27 (D15)".equals(model.getCellText(1, QuoteField.CONTRACT)); i++) {
            Thread.sleep(100);
        }
        QuoteTable table = page.quoteTable;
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

    /** A Quote Monitor in frame, its first rows ESH27, GCG27 and ZCH27. */
    private static QuoteMonitorPanel openPage(JFrame frame, String name) throws Exception {
        QuoteMonitorPanel[] page = new QuoteMonitorPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            QuotesMonitorPanel monitor = new QuotesMonitorPanel(new ResourceDescriptor(name, "Quote Monitor"),
                    CVSModulesFactory.getInstance());
            page[0] = monitor.getContentPanel().tabs.currentPage();
            frame.add(monitor);
            frame.setSize(800, 400);
            frame.setVisible(true);
            page[0].getQuoteModel().setContract("ESH27", 0);
            page[0].getQuoteModel().setContract("GCG27", 1);
            page[0].getQuoteModel().setContract("ZCH27", 2);
        });
        return page[0];
    }

    @Test
    void typingOverAQuotingRowStartsNoEditor() throws Exception {
        JFrame frame = new JFrame();
        QuoteMonitorPanel page = openPage(frame, "Quote Monitor_1");
        QuoteTableModel model = page.getQuoteModel();
        for (int i = 0; i < 300 && model.getQuote(0) == null; i++) {
            Thread.sleep(100);
        }
        QuoteTable table = page.quoteTable;
        int col = model.getColumnIndex(QuoteField.CONTRACT);
        SwingUtilities.invokeAndWait(() -> {
            table.changeSelection(0, col, false, false);
            table.requestFocusInWindow();
        });
        for (int i = 0; i < 50 && !table.isFocusOwner(); i++) {
            Thread.sleep(100);
        }
        assertTrue(table.isFocusOwner());
        // typed as the system posts keys, to the focus owner: each letter, then Enter
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        for (char c : "NQH27\n".toCharArray()) {
            int code = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
            long when = System.currentTimeMillis();
            queue.postEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, when, 0, code, c));
            queue.postEvent(new KeyEvent(table, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
            queue.postEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED, when, 0, code, c));
            Thread.sleep(150);
        }
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(frame::dispose);
        // a key started the editor, whose late refresh replaced the first letter: the row became QH27
        assertEquals("ESH27", model.getCellText(0, QuoteField.CONTRACT));
    }

    @Test
    void pagesShorterThanARowPrintARowAPage() throws Exception {
        JFrame frame = new JFrame();
        QuoteMonitorPanel page = openPage(frame, "Quote Monitor_2");
        QuoteTable table = page.quoteTable;
        int[] size = new int[3];
        SwingUtilities.invokeAndWait(() -> {
            size[0] = table.getTableHeader().getHeight();
            size[1] = table.getRowHeight();
            size[2] = table.getRowCount();
        });
        assertTrue(size[2] > 0);
        Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        // as the print job asks: first pages that hold every row, then pages half a row high
        int wide = table.countPages(g, 800, size[0] + size[1] * size[2] + 1);
        int pages = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> table.countPages(g, 800, size[0] + size[1] / 2));
        SwingUtilities.invokeAndWait(frame::dispose);
        assertEquals(wide * size[2], pages);
    }
}
