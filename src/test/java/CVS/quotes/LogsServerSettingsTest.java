package CVS.quotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;
import CVS.collections.ObjectList;
import CVS.xml.XmlNode;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Settings kept on the logs server (the stand-in's, reached over TLS through the address that the
 * login answer gives): saved through the program's SettingsManager, read back once the working
 * area is emptied, and the save before the last one brought back as the backup; and the order fills
 * kept in the working area while it is off line.
 */
class LogsServerSettingsTest {

    @TempDir
    static Path workingFolder;

    @TempDir
    static Path store;

    private static final IntListener progress = value -> { };

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("standin.logs", store.toString());
        ProgramOnStandIn.start(workingFolder);
        login();
    }

    static void login() {
        ServerAPI api = ServerAPI.getInstance();
        assertTrue(api.loginWithCurrentCredentials());
        // the logs server takes the password's bcrypt hash only, as the login window sends it
        String hash = PasswordManager.getInstance().encryptPassword("demo123", "demo", PasswordHashType.BCRYPTED);
        assertTrue(api.login(new AuthConfig(HashScheme.BCRYPTED, "CVS", "demo", hash, null), null).isSuccess());
        assertTrue(api.hasAccessRights(), "logs server not connected");
        // settings from the server repository, as chosen at login
        api.loadSettings(true, progress);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static void saveOnServer(String file, String contract) {
        XmlNode frame = new XmlNode("frame");
        frame.setAttribute("contract", contract);
        ServerAPI.getInstance().sendCachedRequest(file, frame);
        ServerAPI.getInstance().saveSettings(new FileAccess(true, false), progress);
    }

    @Test
    void settingsSavedOnTheServerAreReadBackIntoAnEmptiedWorkingArea() {
        saveOnServer("Quote Monitor_7.xml", "ESH27");
        ServerAPI api = ServerAPI.getInstance();
        api.loadSettings(true, progress);
        XmlNode back = api.getCachedSetting("Quote Monitor_7.xml");
        assertNotNull(back);
        assertEquals("ESH27", back.getAttribute("contract"));
    }

    @Test
    void afterALogOffTheNextLoginSavesItsSettingsToo() {
        ServerAPI api = ServerAPI.getInstance();
        api.logout();  // as Log off does
        api.disconnect();
        login();
        saveOnServer("Quote Monitor_8.xml", "CLG27");
        assertTrue(Files.exists(store.resolve("users/demo/Quote Monitor_8.xml")));
    }

    @Test
    void loadBackupSettingsBringsBackTheSaveBeforeTheLast() {
        saveOnServer("Quote Board_7.xml", "GCG27");
        saveOnServer("Quote Board_7.xml", "CLG27");
        ServerAPI api = ServerAPI.getInstance();
        assertTrue(api.hasSettings());
        api.loadSettingsDefault(progress);
        assertEquals("GCG27", api.getCachedSetting("Quote Board_7.xml").getAttribute("contract"));
    }

    /** Fills kept while the logs server was off line, and the program started again: new fills join them. */
    @Test
    void fillsKeptOffLineStayWhenTheNextRunKeepsMore() throws Exception {
        Constructor<OrderFillLogger> logger = OrderFillLogger.class.getDeclaredConstructor();
        logger.setAccessible(true);
        OrderFillLogger owner = logger.newInstance();
        ObjectList fills = new ObjectList();
        fills.add(new XmlNode("fill"));
        new FillFileWriter(owner).append(fills.getView());
        FillFileWriter nextRun = new FillFileWriter(owner);
        fills.clear();
        fills.add(new XmlNode("fill"));
        nextRun.append(fills.getView());
        assertEquals(2, nextRun.flush().getChildCount());
    }
}
