package CVS.browser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.ResourceDescriptor;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Live Help, with the shipped settings copied into the working folder: its frame opens the chat on this machine. */
class LiveHelpTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        FileUtils.copyDirectory(new java.io.File("src/main/resources/settings"), workingFolder.resolve("settings").toFile());
        ProgramOnStandIn.start(workingFolder);
        int port = ProgramOnStandIn.server.startCatalogue(0);
        Path config = workingFolder.resolve("settings/config_live_help.xml");
        Files.writeString(config, Files.readString(config).replace("8967", String.valueOf(port)));
        assertTrue(ProgramOnStandIn.login().isSuccess());
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void liveHelpOpensTheChatOnThisMachine() throws Exception {
        // as CVSModulesFactory.createFrame builds the Live Help frame, its settings then applied
        BrowserContentPane pane = LinkLauncher.openLink(LinkType.LIVE_HELP, new ResourceDescriptor("Live Help_0", "Live Help"),
                CVSModulesFactory.getInstance());
        pane.waitForInit();
        pane.setupContent();
        String content = "";
        for (int i = 0; i < 200 && !content.contains("Live Help"); i++) {
            Thread.sleep(100);
            content = String.valueOf(pane.getBrowser().getContent());
        }
        assertTrue(content.contains("<h2>Live Help</h2>"), pane.getBrowser().getURL() + ": " + content);
    }
}
