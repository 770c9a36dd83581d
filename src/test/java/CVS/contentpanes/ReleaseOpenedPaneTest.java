package CVS.contentpanes;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.quotes.monitor.QuotesMonitorPanel;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;

import java.nio.file.Path;
import java.time.Duration;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exit and Log off: the factory's release takes out each pane still open, as a persistent frame's is (the
 * workspaces close only their internal frames), and ends.
 */
class ReleaseOpenedPaneTest {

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
    void theReleaseEndsWithTheOpenedPaneReleased() throws Exception {
        AbstractContentPane[] pane = new AbstractContentPane[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new QuotesMonitorPanel(new ResourceDescriptor("Quote Monitor_0", "Quote Monitor"), CVSModulesFactory.getInstance());
            pane[0].close();  // as its frame's showFrame does: the factory lists it as opened
        });
        assertTimeoutPreemptively(Duration.ofSeconds(20), CVSModulesFactory::releaseInstance);  // as CVSApplication.hideWorkspacesFrame does
        assertTrue(pane[0].canClose(), "pane not released");
    }

    @Test
    void aDestroyedPaneReleasesItsContent() throws Exception {
        AbstractContentPane[] pane = new AbstractContentPane[1];
        SwingUtilities.invokeAndWait(() -> pane[0] = new QuotesMonitorPanel(new ResourceDescriptor("Quote Monitor_1", "Quote Monitor"), CVSModulesFactory.getInstance()));
        assertNotNull(pane[0].getActionModel());
        SwingUtilities.invokeAndWait(pane[0]::destroy);  // as its frame does when it closes
        assertNull(pane[0].getActionModel(), "the content's dispose and release did not run");
    }
}
