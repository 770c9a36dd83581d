package CVS.cardmatrix.mouse;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.news.cards.NewsCardsContentPane;
import CVS.news2.CardHeader;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.UndoManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * News Cards: a card dragged by its header and dropped on another card moves there, and the move is
 * recorded for undo.
 */
class CardDragUndoTest {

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

    @Test
    void aCardDroppedOnAnotherCardIsUndoable() throws Exception {
        NewsCardsContentPane[] pane = new NewsCardsContentPane[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new NewsCardsContentPane(new ResourceDescriptor("News Cards_0", "News Cards"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(pane[0]);
            window.setSize(1200, 800);
            window.setVisible(true);
            // as a new frame opens its pane: the settings loaded, then the pane activated
            pane[0].resetState();
            pane[0].activate();
        });
        List<Component> headers = new ArrayList<>();
        for (int i = 0; i < 100 && headers.size() < 2; i++) {
            Thread.sleep(100);
            headers.clear();
            SwingUtilities.invokeAndWait(() -> collect(pane[0], headers));
        }
        Component dragged = headers.get(0), target = headers.get(1);
        CardMatrix matrix = (CardMatrix) SwingUtilities.getAncestorOfClass(CardMatrix.class, dragged);
        Component column = dragged.getParent().getParent();
        assertFalse(UndoManager.ensureInstance().canUndo());
        SwingUtilities.invokeAndWait(() -> {
            Point from = SwingUtilities.convertPoint(dragged, 20, 20, column);
            Point to = SwingUtilities.convertPoint(target, target.getWidth() / 2, target.getHeight() + 30, column);
            send(matrix, column, MouseEvent.MOUSE_DRAGGED, from);
            send(matrix, column, MouseEvent.MOUSE_DRAGGED, to);
            send(matrix, column, MouseEvent.MOUSE_RELEASED, to);
        });
        assertTrue(UndoManager.ensureInstance().canUndo(), "the move is recorded");
    }

    private static void send(CardMatrix matrix, Component column, int id, Point p) {
        MouseEvent e = new MouseEvent(column, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1);
        if (id == MouseEvent.MOUSE_DRAGGED) {
            matrix.getMouseHandler().mouseDragged(e);
        } else {
            matrix.getMouseHandler().mouseReleased(e);
        }
    }

    private static void collect(Component c, List<Component> out) {
        if (c instanceof CardHeader && c.isShowing()) {
            out.add(c);
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            collect(child, out);
        }
    }
}
