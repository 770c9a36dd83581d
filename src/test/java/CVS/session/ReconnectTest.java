package CVS.session;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.quotes.BidAskMode;
import CVS.quotes.ConnectionState;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.quotes.ServerAPI;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server drops the connection: the program reconnects, logs in again, reloads and its quotes flow again. */
class ReconnectTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        // the server settings as a user has them, pointing at the stand-in: they are read again when the connection drops
        String settings = Files.readString(Path.of("src/main/resources/settings/server.cvs"));
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/server.cvs"),
                settings.replace("8966", String.valueOf(ProgramOnStandIn.server.getPort())));
        assertTrue(ProgramOnStandIn.login().isSuccess());
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void backToRunningWithQuotesFlowingAfterTheServerDropsTheConnection() throws InterruptedException {
        ServerAPI api = ServerAPI.getInstance();
        QuoteModel quote = new QuoteSession("test", BidAskMode.TOP_BID_ASK)
                .getQuote(ContractFactory.getInstance().findContract("ESH27"));
        await(() -> quote.getValueFor("ls") == 6125.25);
        ProgramOnStandIn.server.dropConnections();
        await(() -> api.getState() != ConnectionState.RUNNING);
        await(() -> api.getState() == ConnectionState.RUNNING);
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6133.75);
        await(() -> quote.getValueFor("ls") == 6133.75);
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), "connection " + ServerAPI.getInstance().getState());
    }
}
