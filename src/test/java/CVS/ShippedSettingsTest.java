package CVS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ExtensionsManager.ExtensionsManager.ITaskObserver;
import CVS.ExtensionsManager.Jobs.IJob;
import CVS.collections.ObjectList;
import CVS.contentpanes.HelpModel;
import CVS.language.ui.LanguageSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings that ship in src/main/resources, copied into the working folder as the README says, with the program
 * logged in to the stand-in: Help Topics, the Languages dialog's lists, the extensions manager.
 */
class ShippedSettingsTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        FileUtils.copyDirectory(new java.io.File("src/main/resources/settings"), workingFolder.resolve("settings").toFile());
        FileUtils.copyDirectory(new java.io.File("src/main/resources/help"), workingFolder.resolve("help").toFile());
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    /** The main menu's Help Topics ("Quotes Vendor"): its topics, the first page read from the working folder's help. */
    @Test
    void helpTopicsListTheShippedTopicsAndTheirPages() throws Exception {
        HelpModel help = new HelpModel("Quotes Vendor");
        help.startInit();
        for (int i = 0; i < 600 && !help.isAvailable(); i++) {
            Thread.sleep(50);
        }
        List<String> topics = new ArrayList<>();
        for (int i = 0; i < help.count(); i++) {
            topics.add(help.labelAt(i));
        }
        assertEquals(List.of("Getting Started", "Quote Monitor", "Quote Board", "Snapshot Quote", "News"), topics);
        assertEquals(0, help.size());
        assertTrue(Files.readString(Path.of(help.iconUrlAt(1).toURI())).contains("<h1>Quote Monitor</h1>"));
    }

    /** As the Languages dialog fills its lists: every language the terminal knows is available. */
    @Test
    void theLanguagesDialogListsTheShippedLanguages() throws Exception {
        java.lang.reflect.Method load = LanguageSettings.class.getDeclaredMethod("loadAvailableLanguages");
        load.setAccessible(true);
        ObjectList available = (ObjectList) load.invoke(new LanguageSettings());
        assertEquals(Language.values().length, available.size());
        assertEquals("DE", available.get(1).toString());
    }

    /** The extensions manager, pointed at the stand-in's catalogue, installs the add-in it offers. */
    @Test
    void theExtensionsManagerInstallsAnAddInOfTheCatalogue() throws Exception {
        int port = ProgramOnStandIn.server.startCatalogue(0);
        Path config = workingFolder.resolve("settings/config_extensions.xml");
        Files.writeString(config, Files.readString(config).replace("8967", String.valueOf(port)));
        ExtensionsManagerFacade extensions = ExtensionsManagerFacade.getInstance();
        assertTrue(extensions.isEnabled());
        CountDownLatch done = new CountDownLatch(1);
        List<String> failures = new ArrayList<>();
        extensions.install("roe_rtm", new ITaskObserver() {
            private IJob job;
            @Override public void taskStarted() {}
            @Override public void taskStopped() { done.countDown(); }
            @Override public void taskProgress(int value) {}
            @Override public void setTaskLength(int length) {}
            @Override public void operationStarted(int operationId, String message) {}
            @Override public void operationStopped(int operationId, String message) {}
            @Override public void operationFailed(int operationId, String message) { failures.add(message); }
            @Override public void setRestartText(String text) {}
            @Override public IJob getJob() { return job; }
            @Override public void setJob(IJob job) { this.job = job; }
            @Override public void cancel() {}
            @Override public boolean isCanceled() { return false; }
            @Override public void release() {}
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(List.of(), failures);
        assertEquals("1.2.0", Files.readString(workingFolder.resolve("addins/roe_rtm/version.txt")));
    }
}
