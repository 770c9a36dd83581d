package CVS.equivalents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;
import CVS.contentpanes.CVSModulesFactory;
import CVS.quotes.AuthConfig;
import CVS.quotes.HashScheme;
import CVS.quotes.ServerAPI;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * E-quivalents (the pane createFrame builds past its grant): a board set to ESH27 shows the
 * day's high, low and last beside those captions, and the volume beside "Volume"; a refresh
 * counts the book's depth afresh.
 */
class EquivalentsBoardTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ServerAPI api = ServerAPI.getInstance();
        assertTrue(api.loginWithCurrentCredentials());
        // with the password's bcrypt hash, as the login window sends it: the logs server, which serves the boards' currencies.xml, takes no other
        String hash = PasswordManager.getInstance().encryptPassword("demo123", "demo", PasswordHashType.BCRYPTED);
        assertTrue(api.login(new AuthConfig(HashScheme.BCRYPTED, "CVS", "demo", hash, null), null).isSuccess());
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static <T> List<T> find(Component root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                find(child, type, found);
            }
        }
        return found;
    }

    @Test
    void aBoardShowsTheDaysHighLowLastAndVolume() throws Exception {
        EqvPane[] pane = new EqvPane[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new EqvPane(new ResourceDescriptor("E-quivalents_0", "E-quivalents"), CVSModulesFactory.getInstance());
            JFrame window = new JFrame();
            window.add(pane[0]);
            window.setSize(1100, 600);
            window.setVisible(true);
        });
        List<EQVBoard> boards = new ArrayList<>();
        for (int i = 0; i < 300 && boards.isEmpty(); i++) {
            Thread.sleep(100);
            find(pane[0], EQVBoard.class, boards);
        }
        EQVBoard board = boards.get(0);
        List<JComboBox> combos = find(board, JComboBox.class, new ArrayList<>());
        for (int i = 0; i < 300 && combos.get(0).getItemCount() < 2; i++) {
            Thread.sleep(100);  // the products come later (BoardsContractUpdateTask), as the user waits for them
        }
        SwingUtilities.invokeAndWait(() -> combos.get(0).setSelectedItem(combos.get(0).getItemAt(1)));  // E-mini S and P 500
        for (int i = 0; i < 300 && combos.get(1).getItemCount() == 0; i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> combos.get(1).setSelectedIndex(0));  // H27
        List<String> expected = List.of("6131.75", "6104.00", "6125.25", "1,254,310");
        List<String> shown = List.of();
        for (int i = 0; i < 300 && !shown.equals(expected); i++) {  // the labels are set one by one
            Thread.sleep(100);
            shown = List.of(board.getBidRate(), board.getAskRate(), board.getSpread(), board.getHigh());
        }
        assertEquals(expected, shown);

        // each refresh counts the book's depth afresh, not on top of the last count
        String depth = board.rateSource.getBidRateTooltip();
        assertTrue(!depth.startsWith("Bid size 0"), depth);
        board.rateSource.refreshQuote();
        assertEquals(depth, board.rateSource.getBidRateTooltip());
    }
}
