package CVS.A.logs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;
import CVS.quotes.AuthConfig;
import CVS.quotes.HashScheme;
import CVS.quotes.ServerAPI;
import CVS.util.LogManager2;

import io.netty.channel.Channel;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Log off: the logs server link is released while a close frame of the server is being handled. */
class LogOffLinkTest {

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
        String hash = PasswordManager.getInstance().encryptPassword("demo123", "demo", PasswordHashType.BCRYPTED);
        assertTrue(api.login(new AuthConfig(HashScheme.BCRYPTED, "CVS", "demo", hash, null), null).isSuccess());
        assertTrue(api.hasAccessRights(), "logs server not connected");
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    void aCloseFrameHandledDuringTheReleaseLogsNoError() throws Exception {
        LogsServerClient client = (LogsServerClient) field(field(null, LogsServer.class, "instance"), LogsServer.class, "connection");
        Channel channel = ((ChannelConnection) field(client, LogsServerClient.class, "connection")).getChannel();
        // the server's close frame (or its answer to the client's own close) read just before the log-off
        channel.eventLoop().execute(() -> channel.pipeline().fireChannelRead(new CloseWebSocketFrame()));
        Thread.sleep(300);
        LogsServer.disconnect();  // as CVSApplication.logout does
        Thread.sleep(2500);
        LogManager2.getInstance().flushLogs();
        Path errors;
        try (Stream<Path> all = Files.walk(Paths.get(LogManager2.getInstance().getCurrentDirectory()))) {
            errors = all.filter(p -> p.getFileName().toString().startsWith("GUI_errors")).findFirst().orElse(null);
        }
        assertNotNull(errors);
        assertFalse(Files.readString(errors).contains("LogsServerClient"), Files.readString(errors));
    }
}
