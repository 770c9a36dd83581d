package CVS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.quotes.ui.QuotesPageSettings;
import CVS.quotes.ui.QuotesPreferencesPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JLabel;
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
        // video help on, as the product settings turn it on
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_gui.xml"), "<config enableVideoHelp=\"true\"/>");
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

    private static JLabel link(Container c) {
        for (Component k : c.getComponents()) {
            JLabel found = k instanceof Container ? link((Container) k) : null;
            if (k instanceof JLabel && "Click for Video Help".equals(((JLabel) k).getText())) {
                found = (JLabel) k;
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A dialog's foot (LabeledControlPanel) links to its dialog's topic, and the link stays once the dialog is painted. */
    @Test
    void aDialogsVideoHelpLinkOpensItsTopic() throws Exception {
        JFrame frame = new JFrame();
        JLabel[] shownLink = new JLabel[1];
        SwingUtilities.invokeAndWait(() -> {
            frame.add(new QuotesPreferencesPanel(new QuotesPageSettings()));
            frame.pack();
            frame.getContentPane().paint(new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            shownLink[0] = link(frame);
        });
        assertTrue(shownLink[0] != null, "no Click for Video Help link");
        SwingUtilities.invokeAndWait(() -> shownLink[0].dispatchEvent(new MouseEvent(shownLink[0], MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        String[] shown = new String[1];
        for (int i = 0; i < 300 && !String.valueOf(shown[0]).contains("Video Help: qm_properties"); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> shown[0] = VideoHelp.helpFrame == null ? null : VideoHelp.helpFrame.getContent());
        }
        assertTrue(String.valueOf(shown[0]).contains("Video Help: qm_properties"), shown[0]);
        SwingUtilities.invokeAndWait(() -> {
            VideoHelp.helpFrame.close();
            frame.dispose();
        });
    }
}
