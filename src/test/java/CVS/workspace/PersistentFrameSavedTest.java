package CVS.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.CVSApplication;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.ProgramOnStandIn;
import CVS.orderentry.OrderEntryAPI;
import CVS.quotes.FileAccess;
import CVS.quotes.ServerAPI;
import CVS.quotes.TempDirManager;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A frame switched to persistent, Log off > Yes and a new login: the new main window has it persistent again. */
class PersistentFrameSavedTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void openMainWindow() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
        // the screens, which the console build leaves unknown, as the window build has them: the saved desktop is placed on them
        Field screens = ScreenHelper.class.getDeclaredField("environment");
        screens.setAccessible(true);
        screens.set(ScreenHelper.getInstance(), GraphicsEnvironment.getLocalGraphicsEnvironment());
        SwingUtilities.invokeAndWait(() -> call("showWorkspacesFrame", true));  // as LoggedInTask does
        for (int i = 0; i < 120 && !CVSApplication.getInstance().getWorkspacesFrame().isVisible(); i++) {
            Thread.sleep(500);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        SwingUtilities.invokeAndWait(CVSApplication.getInstance().getWorkspacesFrame()::dispose);
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static void call(String name, Object... args) {
        try {
            Method m = CVSApplication.class.getDeclaredMethod(name, args.length == 0 ? new Class[0] : new Class[] {boolean.class});
            m.setAccessible(true);
            m.invoke(CVSApplication.getInstance(), args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean frameFilledAndBackedUp(ContentFrame frame) {
        AbstractContentPane content = frame.getContent();
        return content != null && content.getFrame() == frame
                && Files.exists(Paths.get(TempDirManager.getInstance().getTempDir(), content.getSettings().getFileName()));
    }

    @Test
    void thePersistentFrameComesBackPersistentAtTheNextLogin() throws Exception {
        WorkspacesFrame frame = CVSApplication.getInstance().getWorkspacesFrame();
        ContentFrame[] monitor = new ContentFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            monitor[0] = frame.workspacesPane.getActiveDesktop().addFrameById("Quote Monitor", null, false);
            monitor[0].onFrameDetached(monitor[0]);  // the frame menu's Switch to persistent frame
        });
        // the program fills the new frame and backs it up for Undo on threads of its own, the backup
        // writing the frame's file into the settings' working area: Log off once both are done, as a
        // user would (a file first written during the save ended the save's file list early)
        for (int i = 0; i < 120 && !frameFilledAndBackedUp(monitor[0]); i++) {
            Thread.sleep(500);
        }
        // Log off > Yes: the settings saved (here into the local saved folder) and the main window closed
        frame.saveSettingsOnRequest();
        ServerAPI.getInstance().saveSettings(new FileAccess(false, true), percent -> { });
        call("hideWorkspacesFrame");
        SwingUtilities.invokeAndWait(() -> call("showWorkspacesFrame", false));  // the next login, from the local settings
        // as at the first login: the main window shows once the login has loaded the settings; the frame
        // count is read again while waiting, as a starved run showed the window before the frame
        WorkspacesFrame next = CVSApplication.getInstance().getWorkspacesFrame();
        for (int i = 0; i < 120 && !(next.isVisible() && next.workspacesPane.getFrameCount() > 0); i++) {
            Thread.sleep(500);
        }
        WorkspacesPane pane = next.workspacesPane;
        assertEquals(1, pane.getFrameCount());
        assertEquals(monitor[0].getContentId(), pane.getFrames()[0].getContentId());
        assertEquals("persistent", pane.getFrames()[0].getFrameType());
    }
}
