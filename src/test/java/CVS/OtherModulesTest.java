package CVS;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.contentpanes.CVSModulesFactory;
import CVS.terminal.Account;
import CVS.workspace.ResourceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Modules of the desktop (issue 61), each built as CVSModulesFactory.createFrame builds it, after the
 * program's start and login on the stand-in.
 */
class OtherModulesTest {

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

    /** Terminal: a typed command runs in the working folder, and its output shows. */
    @Test
    void terminalRunsATypedCommand() throws Exception {
        Path folder = Files.createDirectories(workingFolder.resolve("terminal"));
        Files.createFile(folder.resolve("ESH27.txt"));
        Account[] pane = new Account[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new Account(new ResourceDescriptor("Terminal_0", "Terminal"),
                CVSModulesFactory.getInstance()));
        JTextField field = (JTextField) find(pane[0], JTextField.class, null);
        for (String command : new String[] {"cd " + folder, "ls"}) {
            SwingUtilities.invokeAndWait(() -> {
                field.setText(command);
                field.postActionEvent();
            });
            Thread.sleep(1500);
        }
        JTextComponent output = (JTextComponent) find(pane[0], JTextComponent.class, field);
        assertTrue(output.getText().contains("ESH27.txt"), output.getText());
    }

    /** The first component under root of that type, other than not. */
    private static Component find(Component root, Class<?> type, Component not) {
        if (type.isInstance(root) && root != not) {
            return root;
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                Component found = find(c, type, not);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
