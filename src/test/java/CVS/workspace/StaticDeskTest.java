package CVS.workspace;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.CVSApplication;
import CVS.ProgramOnStandIn;
import CVS.M.staticworkspace.StaticWorkspace;
import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;
import CVS.orderentry.OrderEntryAPI;
import CVS.quotes.AuthConfig;
import CVS.quotes.HashScheme;
import CVS.quotes.ServerAPI;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Static Desk (settings/config_static_workspace.xml) at a login: a frame of its saved view comes back
 * with the settings that Save Static Workspace kept under the frame's id (static/ID.xml, a common file of
 * the logs server).
 */
class StaticDeskTest {

    @TempDir
    static Path workingFolder;

    @TempDir
    static Path store;

    static WorkspacesFrame frame;

    @BeforeAll
    static void login() throws Exception {
        System.setProperty("standin.logs", store.toString());
        // as Save Static Workspace left them: the view, and the Quote Monitor's settings under its id
        Path saved = Files.createDirectories(store.resolve("common").resolve("static"));
        Files.writeString(saved.resolve("workspace.xml"), "<workspace><internalFrames><frame id=\"Quote Monitor_0\""
                + " type=\"Quote Monitor\" title=\"Quote Monitor 1\" x=\"0\" y=\"0\" width=\"600\" height=\"300\" visible=\"true\"/></internalFrames></workspace>");
        Files.writeString(saved.resolve("Quote Monitor_0.xml"), "<settings Selected_Tab=\"0\" showTabs=\"true\"><Tab Name=\"Table 1\">"
                + "<Rows><Row text=\"ESH27\" type=\"contract\"/><Row text=\"CLG27\" type=\"contract\"/></Rows></Tab></settings>");
        ProgramOnStandIn.start(workingFolder);
        ServerAPI api = ServerAPI.getInstance();
        assertTrue(api.loginWithCurrentCredentials());
        // the logs server takes the password's bcrypt hash only, as the login window sends it
        String hash = PasswordManager.getInstance().encryptPassword("demo123", "demo", PasswordHashType.BCRYPTED);
        assertTrue(api.login(new AuthConfig(HashScheme.BCRYPTED, "CVS", "demo", hash, null), null).isSuccess());
        Files.writeString(workingFolder.resolve("settings").resolve("config_static_workspace.xml"),
                "<config enabled=\"true\" title=\"Static Desk\"><file type=\"pw\" name=\"static/users.xml\"/>"
                + "<file type=\"wp\" name=\"static/workspace.xml\"/></config>");
        // as CVSApplication.onLoggedIn does
        OrderEntryAPI.createInstance();
        StaticWorkspace.getInstance().loadConfig();
        // as LoggedInTask opens the main window
        Method show = CVSApplication.class.getDeclaredMethod("showWorkspacesFrame", boolean.class);
        show.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                show.invoke(CVSApplication.getInstance(), true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        frame = CVSApplication.getInstance().getWorkspacesFrame();
    }

    @AfterAll
    static void stop() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void theQuoteMonitorComesBackWithItsContracts() throws Exception {
        AbstractContentPane monitor = null;
        for (int i = 0; i < 120 && (monitor == null || !monitor.isActionsEnabled()); i++) {
            Thread.sleep(500);
            WorkspaceDesktop desk = frame.workspacesPane.getWorkspaceAt(0);
            if (desk instanceof WorkspaceDesktop2 && desk.getFrameCount() > 0) {
                monitor = ((ContentFrame) desk.copyFrames().get(0)).getContent();
            }
        }
        String rows = String.valueOf(monitor.createPublishData());
        assertTrue(rows.contains("ESH27") && rows.contains("CLG27"), rows);
    }
}
