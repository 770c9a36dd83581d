package CVS.workspace;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.quotes.FileAccess;
import CVS.quotes.ServerAPI;
import CVS.util.FileUtils2;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings kept on local storage: a frame's file and the desktop, written into the working area
 * as the workspaces frame writes them, saved as Save Settings with local storage ticked saves them,
 * and brought back as the next login loads them; and an export read back by an import.
 */
class LocalSettingsTest {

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

    /** A Quote Monitor with its two contracts, and the desktop that names it. */
    private static void writeFrames(String first, String second) {
        ServerAPI api = ServerAPI.getInstance();
        XmlNode monitor = new XmlNode("monitor");
        monitor.addChild(new XmlNode(first));
        monitor.addChild(new XmlNode(second));
        api.writeSettings("Quote Monitor_0.xml", false, monitor);
        XmlNode desktop = new XmlNode("workspaces");
        desktop.setAttribute("frame", "Quote Monitor_0");
        api.sendCachedRequest("desktop.xml", desktop);
    }

    private static String settingsFile(String name) {
        XmlNode node = ServerAPI.getInstance().getCachedSetting(name);
        return node == null ? "" : node.toString();
    }

    @Test
    void saveOnLocalStorageThenLoadBringsTheFramesBack() throws Exception {
        writeFrames("ESH27", "NQH27");
        ServerAPI.getInstance().saveSettings(new FileAccess(false, true), percent -> { });
        String saved = workingFolder.resolve("settings").resolve("saved").toString();
        assertTrue(Files.readString(Path.of(saved, "files_tracker.xml")).contains("Quote Monitor_0.xml"));
        assertTrue(Files.readString(Path.of(saved, "desktop.xml")).contains("Quote Monitor_0"));

        writeFrames("GCG27", "CLG27");
        // as the next login with local storage chosen (SettingsLoader)
        ServerAPI.getInstance().loadSettings(false, percent -> { });
        assertTrue(settingsFile("Quote Monitor_0.xml").contains("NQH27"), settingsFile("Quote Monitor_0.xml"));
        assertTrue(settingsFile("desktop.xml").contains("Quote Monitor_0"));
    }

    @Test
    void exportThenImportBringsTheFramesBack() throws Exception {
        writeFrames("GCG27", "CLG27");
        OperationContext context = new OperationContext() {
            @Override public Component getComponent() { return null; }
            @Override public void finish() { }
        };
        File zip = workingFolder.resolve("export.zip").toFile();
        new SettingsExporter(context, zip).start();

        writeFrames("ESH27", "NQH27");
        FileUtils2.deleteFolder(workingFolder.resolve("settings").resolve("saved").toFile());
        new SettingsImporter(context, zip).start();
        assertTrue(settingsFile("Quote Monitor_0.xml").contains("CLG27"), settingsFile("Quote Monitor_0.xml"));
        assertTrue(settingsFile("desktop.xml").contains("Quote Monitor_0"));
    }
}
