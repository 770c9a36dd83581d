package CVS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Video Help (the main toolbar's, each window's): its window opens on the video help page of the vendor's web address that the login gives (the stand-in's web port on this machine), which answers it. */
class VideoHelpTest {

    @TempDir
    static Path workingFolder;

    private static int webPort;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        webPort = ProgramOnStandIn.server.startCatalogue(0);
        assertTrue(ProgramOnStandIn.login().isSuccess());
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void videoHelpOpensAtTheLoginsWebAddress() throws Exception {
        SwingUtilities.invokeAndWait(() -> VideoHelp.openTopic("quotemonitor"));
        String[] shown = new String[2];
        SwingUtilities.invokeAndWait(() -> shown[0] = String.valueOf(VideoHelp.helpFrame.getURL()));
        assertEquals("http://localhost:" + webPort + "/videohelp/video_help.jsp", shown[0]);
        for (int i = 0; i < 300 && !String.valueOf(shown[1]).contains("Video Help: quotemonitor"); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> shown[1] = VideoHelp.helpFrame.getContent());
        }
        assertTrue(shown[1].contains("Video Help: quotemonitor"), shown[1]);
        SwingUtilities.invokeAndWait(() -> VideoHelp.helpFrame.close());
    }
}
