package CVS.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.auth3.PasswordHashType;
import CVS.auth3.PasswordManager;
import CVS.quotes.ExtendedPriceParser;
import CVS.serverconfig.ServerSettings;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
import CVS.xml.XmlNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/**
 * The stand-in server's job, through the client's own connection (zlib streams, certificate
 * request, request ids, pushes): login, refusal, contracts, a quote snapshot and a pushed update.
 */
class StandInServerTest {

    @TempDir
    static Path workingFolder;

    private static StandInServer server;
    private static ServerConnection connection;
    private static final BlockingQueue<XmlNode> pushed = new LinkedBlockingQueue<>();

    @BeforeAll
    static void connect() throws Exception {
        server = new StandInServer("stubs/standin/server/standin-data.xml");
        server.start(0);
        // the shipped settings/server.cvs, pointed at the port the stand-in took
        Path settings = Files.createDirectories(workingFolder.resolve("settings"));
        String shipped = new String(Files.readAllBytes(Paths.get("src/main/resources/settings/server.cvs")),
                StandardCharsets.UTF_8);
        Path serverFile = settings.resolve("server.cvs");
        Files.write(serverFile, shipped.replace("8966", String.valueOf(server.getPort()))
                .getBytes(StandardCharsets.UTF_8));
        ServerSettings config = new ServerSettings(serverFile.toString());
        config.load();
        connection = new ServerConnection(config, LogManager2.getInstance().getLog(LogCategory.CBOX));
        connection.addCallback(new ValidationCallback() {
            @Override
            public void onValidated(XmlNode message) {
                pushed.add(message);
            }

            @Override
            public void onValidationWithContext(XmlNode message, ValidationContext context) {
                pushed.add(message);
            }
        });
        assertTrue(connection.open(), "connect to the stand-in");
    }

    @AfterAll
    static void disconnect() throws Exception {
        if (connection != null) {
            connection.close();
            connection.release();
        }
        if (server != null) {
            server.stop();
        }
    }

    private static XmlNode request(XmlNode command) {
        XmlNode request = new XmlNode("request");
        request.addChild(command);
        return connection.sendRequest(null, request);
    }

    private static XmlNode login(String user, String password) {
        XmlNode login = new XmlNode("login");
        login.setAttribute("userName", user);
        login.setAttribute("firmId", "CVS");
        XmlNode hash = new XmlNode("password");
        hash.setCdata(PasswordManager.getInstance().encryptPassword(password, user, PasswordHashType.MD5CRYPTED));
        hash.setAttribute("version", "1");
        login.addChild(hash);
        return request(login);
    }

    private static double price(XmlNode quote, String field) {
        ExtendedPriceParser parser = new ExtendedPriceParser();
        parser.parse(quote.getAttribute("PFI").charAt(0), quote.getAttribute(field));
        return parser.getPrice();
    }

    @Test
    void logsInListsContractsAndPushesQuotes() throws Exception {
        XmlNode refused = login("demo", "wrong");
        assertNotNull(refused, "an answer to a wrong password");
        assertEquals("error", refused.getAttribute("status"));
        assertEquals("1", refused.getChild("message").getAttribute("authentication_result"));
        assertEquals("error", request(new XmlNode("exchangesData")).getAttribute("status"),
                "nothing is served before a login");

        XmlNode granted = login("demo", "demo123");
        assertEquals("ok", granted.getAttribute("status"));
        assertEquals("1001", granted.getChild("message").getAttribute("userId"));
        assertNotNull(granted.getChild("features").getChild("desktopPlatform"));

        XmlNode exchanges = request(new XmlNode("exchangesData")).getChild("exchangesData").getChild("exchanges");
        List<String> contracts = new ArrayList<>();
        for (Object exchange : exchanges.getChildren()) {
            for (Object contract : ((XmlNode) exchange).getChildren()) {
                contracts.add(((XmlNode) exchange).getAttribute("name") + ":" + ((XmlNode) contract).getAttribute("id"));
            }
        }
        assertEquals(List.of("CME:ES", "CME:NQ", "CME:SR3", "CME:SR1", "NYMEX:CL", "COMEX:GC", "CBOT:ZC", "CBOT:ZW",
                "CMEEC:ECES", "CMEEC:ECNQ", "NASDAQ:AAPL", "NASDAQ:MSFT"), contracts);

        XmlNode added = new XmlNode("added");
        XmlNode q = new XmlNode("Q");
        q.setAttribute("I", "ESH27");
        q.setAttribute("level", "1");
        added.addChild(q);
        Vector snapshot = request(added).getChildren();
        assertEquals(1, snapshot.size());
        XmlNode quote = (XmlNode) snapshot.get(0);
        assertEquals("ESH27", quote.getAttribute("I"));
        assertEquals(6125.25, price(quote, "L"), 1e-9);
        assertEquals(6125.00, price(quote, "B"), 1e-9);

        server.setPrice("ESH27", "last", 6126.50);
        XmlNode update = pushed.poll(10, TimeUnit.SECONDS);
        assertNotNull(update, "a pushed update for the subscribed symbol");
        assertEquals("Q", update.getCode());
        assertEquals("ESH27", update.getAttribute("I"));
        ExtendedPriceParser last = new ExtendedPriceParser();
        last.parse(quote.getAttribute("PFI").charAt(0), update.getAttribute("L"));
        assertEquals(6126.50, last.getPrice(), 1e-9);
        assertEquals(2, last.getQuantity());
    }
}
