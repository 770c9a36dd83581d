package CVS.M.staticworkspace;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;
import CVS.quotes.AuthConfig;
import CVS.quotes.HashScheme;
import CVS.quotes.ServerAPI;
import CVS.xml.XmlNode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The static workspace of settings/config_static_workspace.xml (its users "pw", its view "wp"): the
 * view that an authorized user saves is the one that the next login reads, from the logs server's
 * common files.
 */
class StaticWorkspaceTest {

    @TempDir
    static Path workingFolder;

    @TempDir
    static Path store;

    @BeforeAll
    static void login() throws Exception {
        System.setProperty("standin.logs", store.toString());
        ProgramOnStandIn.start(workingFolder);
        ServerAPI api = ServerAPI.getInstance();
        assertTrue(api.loginWithCurrentCredentials());
        // the logs server takes the password's bcrypt hash only, as the login window sends it
        String hash = PasswordManager.getInstance().encryptPassword("demo123", "demo", PasswordHashType.BCRYPTED);
        assertTrue(api.login(new AuthConfig(HashScheme.BCRYPTED, "CVS", "demo", hash, null), null).isSuccess());
        Files.writeString(workingFolder.resolve("settings").resolve("config_static_workspace.xml"),
                "<config enabled=\"true\" title=\"Static Desk\"><file type=\"pw\" name=\"static/users.xml\"/>"
                + "<file type=\"wp\" name=\"static/workspace.xml\"/></config>");
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void theSavedViewIsTheOneReadAtTheNextLogin() throws Exception {
        StaticWorkspace staticWorkspace = StaticWorkspace.getInstance();
        staticWorkspace.loadConfig();
        assertTrue(staticWorkspace.isAuthorized());
        XmlNode view = new XmlNode("workspace");
        XmlNode frames = new XmlNode("internalFrames");
        XmlNode frame = new XmlNode("frame");
        frame.setAttribute("id", "Quote Monitor_0");
        frames.addChild(frame);
        view.addChild(frames);
        staticWorkspace.saveViewSettings(ViewType.WORKSPACE, view);
        String read = "";
        for (int i = 0; i < 150 && !read.contains("Quote Monitor_0"); i++) {
            Thread.sleep(200);
            read = String.valueOf(staticWorkspace.getViewSettings(ViewType.WORKSPACE));
        }
        assertTrue(read.contains("Quote Monitor_0"), read);
    }
}
