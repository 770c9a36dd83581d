package CVS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Video Help (the main toolbar's, each window's): its window opens on the video help page of the vendor's web address that the login gives (the stand-in's web port on this machine). */
class VideoHelpTest {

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
    void videoHelpOpensAtTheLoginsWebAddress() throws Exception {
        SwingUtilities.invokeAndWait(() -> VideoHelp.openTopic("quotemonitor"));
        String[] url = new String[1];
        SwingUtilities.invokeAndWait(() -> url[0] = String.valueOf(VideoHelp.helpFrame.getURL()));
        assertEquals("http://localhost:8967/videohelp/video_help.jsp", url[0]);
        SwingUtilities.invokeAndWait(() -> VideoHelp.helpFrame.close());
    }
}
