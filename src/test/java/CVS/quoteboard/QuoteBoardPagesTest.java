package CVS.quoteboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.ResourceDescriptor;

import java.awt.Dimension;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A new Quote Board tab (four empty rows), worked through the pane's actions: printed, each page
 * holds the column header above its rows; a row inserted (it takes the
 * selection) and every row deleted, the board is empty.
 */
class QuoteBoardPagesTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    /** A shown pane with a new tab, after the given actions. */
    private static QuoteBoard newTab(String... actions) throws Exception {
        QuoteBoard[] board = new QuoteBoard[1];
        SwingUtilities.invokeAndWait(() -> {
            QuoteBoardPane pane = new QuoteBoardPane(new ResourceDescriptor("Quote Board_0", "Quote Board"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(pane);
            window.setSize(1100, 600);
            window.setVisible(true);
            pane.performAction("New Tab");
            for (String action : actions) {
                pane.performAction(action);
            }
            board[0] = pane.getPageByTitle(pane.getSelectedTitle());
        });
        return board[0];
    }

    @Test
    void aPageOnePixelShortOfHeaderAndRowsPrintsTheLastRowOnASecond() throws Exception {
        QuoteBoard board = newTab();
        // the board's height is its header, its four rows and one pixel
        int height = board.getPreferredSize().height;
        assertEquals(1, board.pagesNeeded(10000, height - 1));
        assertEquals(2, board.pagesNeeded(10000, height - 2));
    }

    @Test
    void deletingEveryRowEmptiesTheBoard() throws Exception {
        QuoteBoard board = newTab("Insert Row", "Delete Row", "Delete Row", "Delete Row", "Delete Row", "Delete Row");
        assertEquals(0, board.getRows().size());
        Dimension[] size = new Dimension[1];
        SwingUtilities.invokeAndWait(() -> size[0] = board.getPreferredSize());
        assertEquals(new Dimension(0, 1), size[0]);
    }
}
