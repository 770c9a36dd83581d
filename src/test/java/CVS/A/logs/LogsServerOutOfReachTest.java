package CVS.A.logs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import CVS.ProgramOnStandIn;
import CVS.quotes.ServerAPI;
import CVS.xml.XmlNode;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A login whose answer names a logs server that cannot be reached (the server is down). */
class LogsServerOutOfReachTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void start() throws Exception {
        ProgramOnStandIn.start(workingFolder);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void theProgramGoesOnWithoutTheLogsServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        XmlNode answer = new XmlNode("response");
        XmlNode logging = new XmlNode("logging_server");
        logging.setAttribute("host", "localhost");
        logging.setAttribute("port", String.valueOf(port));
        answer.addChild(logging);
        LogsServer server = LogsServer.acquire();
        try {
            // as ServerAPI.handleLoginResponse does with the login answer
            server.init(answer, ProgramOnStandIn.credentials("demo", "demo123"));
            server.flushLogs();
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertFalse(ServerAPI.getInstance().hasAccessRights()));
        } finally {
            LogsServer.releaseInstance(server);
        }
    }
}
