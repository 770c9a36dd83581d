package CVS.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.CVSApplication;
import CVS.ProgramOnStandIn;
import CVS.orderentry.OrderEntryAPI;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Rectangle;
import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Auto Arrange on a workspace laid out by Set Template, one of whose frames has since been made persistent; a hidden title bar's hide timings. */
class TemplateArrangeTest {

    @TempDir
    static Path workingFolder;

    static WorkspacesFrame frame;

    @BeforeAll
    static void openMainWindow() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
        Method show = CVSApplication.class.getDeclaredMethod("showWorkspacesFrame", boolean.class);
        show.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {  // as LoggedInTask does
            try {
                show.invoke(CVSApplication.getInstance(), true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        frame = CVSApplication.getInstance().getWorkspacesFrame();
        for (int i = 0; i < 120 && !frame.isVisible(); i++) {
            Thread.sleep(500);
        }
        assertTrue(frame.isVisible(), "main window not shown");
    }

    @AfterAll
    static void stop() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theFramesAfterThePersistentOneAreLaidOutInTheirCells() throws Exception {
        XmlNode templates = new XmlFile("src/main/resources/settings/default_arrange_workspace_templates.xml").load();
        WorkspaceTemplate northSouth = new WorkspaceTemplate((XmlNode) templates.getChildren().elementAt(1));
        WorkspaceDesktop desktop = frame.workspacesPane.getActiveDesktop();
        ContentFrame[] frames = new ContentFrame[2];
        Rectangle[] south = new Rectangle[2];
        SwingUtilities.invokeAndWait(() -> {
            frames[0] = desktop.addFrameById("Empty", null, false);
            frames[1] = desktop.addFrameById("Empty", null, false);
            desktop.applyTemplate(northSouth);  // Set Template: the first frame, at the top left, takes the north cell
            south[0] = frames[1].getBounds();
            frames[0].onFrameDetached(frames[0]);  // the frame menu's Switch to persistent frame
            frames[1].setBounds(10, 10, 50, 50);
            frame.workspacesPane.setAutoArrange(true, true);  // Auto Arrange
            south[1] = frames[1].getBounds();
        });
        assertEquals("persistent", frames[0].getFrameType());
        assertEquals(desktop.getHeight() / 2, south[0].y);
        assertEquals(south[0], south[1]);
    }

    @Test
    void keepAspectRatioScalesFramesMovedRightToTheDesktopsWidth() throws Exception {
        WorkspaceDesktop desktop = frame.workspacesPane.getActiveDesktop();
        ContentFrame[] frames = new ContentFrame[2];
        Rectangle[] scaled = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            frames[0] = desktop.addFrameById("Empty", null, false);
            frames[1] = desktop.addFrameById("Empty", null, false);
            frames[0].setBounds(200, 40, 400, 250);  // both frames moved right, off the desktop's left edge
            frames[1].setBounds(650, 40, 400, 250);
            new DesktopLayoutAdjuster(frames, desktop.getWidth(), desktop.getHeight()).layout();  // as Keep Aspect Ratio scales them
            scaled[0] = frames[1].getBounds();
            for (ContentFrame f : frames) f.closeFrame("test", false);
        });
        assertEquals(desktop.getWidth(), scaled[0].x + scaled[0].width);
    }

    @Test
    void aHiddenTitleBarShownPastTheEnableDelayWaitsTheHideTimeAfterTheMouseLeaves() throws Exception {
        WorkspaceDesktop desktop = frame.workspacesPane.getActiveDesktop();
        boolean[] shown = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            ContentFrame f = desktop.addFrameById("Empty", null, false);
            f.setTitleBarVisible(false);
            desktop.getSettings().getProperty("Seconds before hide title").setValue(Double.valueOf(2.0));  // the others stay 1 s
            InternalFrameTitlePane bar = f.titleBar;
            FrameHoverListener edge = new FrameHoverListener(bar);
            EdgeScrollTask tick = new EdgeScrollTask(bar);
            synchronized (bar.frameLock) {  // the bar's own timer waits meanwhile
                edge.mouseEntered(null);
                for (int i = 0; i < 26; i++) tick.execute2();  // shown after 1.1 s, then used 1.5 s
                edge.mouseExited(null);
                tick.execute2();
                shown[0] = bar.expanded;
            }
            f.closeFrame("test", false);
        });
        assertTrue(shown[0], "hidden at once");
    }
}
