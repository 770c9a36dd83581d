package CVS.order.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ComponentsV2.TextComboBox;
import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.VersionType;
import CVS.orderentry.OrderEntryAPI;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Order Ticket's lifetime editor: its list closing, as it does each time the ticket is laid
 * out again, tells the ticket of no change (the ticket then saved itself to its tickets on the
 * Swing thread while the quick entry's worker held them: the program froze); a choice is told.
 */
class LifetimeListClosedTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void start() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static TextComboBox list(Component root) {
        if (root instanceof TextComboBox) {
            return (TextComboBox) root;
        }
        for (Component c : ((Container) root).getComponents()) {
            TextComboBox found = c instanceof Container ? list(c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void closingTheLifetimeListIsNoChangeAndAChoiceIs() throws Exception {
        // built as the window build builds it: the console build gives its date field no font
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_PROD);
        OrderLifetimeEditor editor;
        try {
            editor = new OrderLifetimeEditor("Lifetime");
        } finally {
            ProductConfig.setVersionType(VersionType.VERSION_TYPE_CONSOLE_ONLY);
        }
        SwingUtilities.invokeAndWait(() -> { });  // the date field tells its first date later
        List<String> told = new ArrayList<>();
        editor.addActionListener(told::add);
        TextComboBox lifetimes = list(editor);
        SwingUtilities.invokeAndWait(() -> lifetimes.setPopupVisible(false));
        assertEquals(List.of(), told);
        SwingUtilities.invokeAndWait(() -> lifetimes.setSelectedIndex(1));
        assertEquals(List.of("Lifetime"), told);
    }
}
