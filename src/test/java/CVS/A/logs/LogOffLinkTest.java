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
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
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

    private static boolean handlingClose(Thread thread) {
        return thread != null && Arrays.stream(thread.getStackTrace()).anyMatch(f -> f.getMethodName().equals("handleClose"));
    }

    @Test
    void aCloseFrameHandledDuringTheReleaseLogsNoError() throws Exception {
        LogsServerClient client = (LogsServerClient) field(field(null, LogsServer.class, "instance"), LogsServer.class, "connection");
        Channel channel = ((ChannelConnection) field(client, LogsServerClient.class, "connection")).getChannel();
        // the server's close frame (or its answer to the client's own close) read just before the log-off
        AtomicReference<Thread> loop = new AtomicReference<>();
        channel.eventLoop().execute(() -> {
            loop.set(Thread.currentThread());
            channel.pipeline().fireChannelRead(new CloseWebSocketFrame());
        });
        for (int i = 0; i < 400 && !handlingClose(loop.get()); i++) {  // the frame in hand (it waits its second there)
            Thread.sleep(10);
        }
        LogsServer.disconnect();  // as CVSApplication.logout does
        // the release shuts the link's event loop down: it ends once the close frame's handling is done
        assertTrue(channel.eventLoop().terminationFuture().await(30, TimeUnit.SECONDS), "the link is released");
        LogManager2.getInstance().flushLogs();
        Path errors;
        try (Stream<Path> all = Files.walk(Paths.get(LogManager2.getInstance().getCurrentDirectory()))) {
            errors = all.filter(p -> p.getFileName().toString().startsWith("GUI_errors")).findFirst().orElse(null);
        }
        assertNotNull(errors);
        assertFalse(Files.readString(errors).contains("LogsServerClient"), Files.readString(errors));
    }
}
