package CVS.quotes;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.util.LogManager2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence declined (I DON'T AGREE): CVSApplication.login logs the session out before any order
 * entry API exists, and the UDS proxy's stop logs no error.
 */
class UdsProxyLicenceDeclineTest {

    @TempDir
    static Path workingFolder;

    @Test
    void theDeclinesLogOutLogsNoError() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        Thread.sleep(500);  // the proxy polls for the order entry API, which the decline never makes
        ServerAPI.getInstance().logout();  // as the decline's session.logout()
        ProgramOnStandIn.server.stop();
        LogManager2.getInstance().flushLogs();
        String errors = "";
        try (Stream<Path> all = Files.walk(Paths.get(LogManager2.getInstance().getCurrentDirectory()))) {
            for (Path p : (Iterable<Path>) all.filter(p -> p.getFileName().toString().startsWith("GUI_errors"))::iterator) {
                errors += Files.readString(p);
            }
        }
        assertFalse(errors.contains("UdsProxy"), errors);
    }
}
