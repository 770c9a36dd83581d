package CVS.k.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The spreadsheet link server, behind the liveLinkToExcel grant (the demo account lacks it; the
 * test starts the server as the login does once the grant is passed): a spreadsheet's requests on
 * its local socket are answered with the topics' values, and follow the quote.
 */
class QelServerTest {

    @TempDir
    static Path workingFolder;

    private static final Map<String, String> values = new ConcurrentHashMap<>();
    private static Socket socket;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        Files.createDirectories(workingFolder.resolve("settings"));
        Files.writeString(workingFolder.resolve("settings/config_paper_trading.xml"), "<config host=\"localhost\" port=\""
                + ProgramOnStandIn.server.getPaperTradingPort() + "\"><connection ssl=\"false\"/></config>");
        ProgramOnStandIn.login();
        QelServer.getInstance().startServer();
        // the port its acceptor bound, the first free one from 27015 (another program may hold one)
        for (int i = 0; i < 300 && QelServer.getInstance().serverSocket == null; i++) {
            Thread.sleep(100);
        }
        socket = new Socket("localhost", QelServer.getInstance().serverSocket.getLocalPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        Thread reader = new Thread(() -> {
            try {
                // "#f=upd" SOH ... SOH "topic=value"
                for (String line; (line = in.readLine()) != null; ) {
                    for (String field : line.split("\u0001")) {
                        int eq = field.lastIndexOf('=');
                        if (eq > 0 && !field.startsWith("#")) {
                            values.put(field.substring(0, eq), field.substring(eq + 1));
                        }
                    }
                }
            } catch (IOException e) {
                // closed at the end
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    @AfterAll
    static void stop() throws Exception {
        socket.close();
        QelServer.getInstance().stopServer();
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    private static String request(String topic) throws Exception {
        OutputStream out = socket.getOutputStream();
        out.write(("#f=req\u0001" + topic + "\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        for (int i = 0; i < 400 && values.get(topic) == null; i++) {
            Thread.sleep(50);
        }
        return values.get(topic);
    }

    @Test
    void bothQuoteFormsAnswerTheFieldAndFollowTheQuote() throws Exception {
        assertEquals("6125.25", request("quote(ESH27, ls)"));
        assertEquals("6125.25", request("quote!ESH27!ls"));
        assertEquals("Invalid field 'zz'", request("quote!ESH27!zz"));
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6130.50);
        for (int i = 0; i < 400 && !"6130.50".equals(values.get("quote!ESH27!ls")); i++) {
            Thread.sleep(50);
        }
        assertEquals("6130.50", values.get("quote!ESH27!ls"));
    }

    @Test
    void histoAnswersAPastSessionsCloseByDateAsByDaysBack() throws Exception {
        // two weekdays back on the exchange's clock, whose days the bars are dated in, written as a
        // spreadsheet writes it, with spaces after the commas
        java.util.Calendar day = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("America/Chicago"));
        for (int back = 0; back < 2; ) {
            day.add(java.util.Calendar.DAY_OF_MONTH, -1);
            int weekday = day.get(java.util.Calendar.DAY_OF_WEEK);
            back += weekday == java.util.Calendar.SATURDAY || weekday == java.util.Calendar.SUNDAY ? 0 : 1;
        }
        String byDate = request("histo(ESH27, cl, " + (day.get(java.util.Calendar.MONTH) + 1) + ", "
                + day.get(java.util.Calendar.DAY_OF_MONTH) + ", " + day.get(java.util.Calendar.YEAR) + ")");
        assertTrue(byDate.matches("\\d+\\.\\d+"), byDate);
        assertEquals(request("histo(ESH27, cl, 2)"), byDate);
        assertEquals("Invalid month: 13", request("histo(ESH27, cl, 13, 11, 2026)"));
    }

    @Test
    void nrOfPositionsCountsTheInstrumentsNetPositionAndItsFills() throws Exception {
        Account paper = OrderEntryAPI.createInstance().getBookForMode(TradingMode.PAPER);
        if (paper.getAccountSettings() == null) {
            paper.addAccount(OrderEntryUtilities.buildConnectionParams());  // the console build has no default connection
        }
        OrderEntryAPI.getInstance().getPaperBook();
        AccountDescription account = (AccountDescription) paper.getAccounts().get(0);
        MultiLegOrder ticket = new MultiLegOrder(1);
        ticket.setCurrentLegSecurity(ContractFactory.getInstance().findContract("ESH27"));
        ticket.setCurrentLegInstrument(Side.BUY);
        ticket.setCurrentLegQuantity(2);
        ticket.setOrderType(OrderType.MKT);
        ticket.setTimeInForce(TimeInForce.DAY);
        ticket.setPricing((Security) account.getDescriptor());
        paper.getOrdersManager().placeOrder(account, ticket, new OrderEvent(account.getDescriptor(), "test", "user action", "QEL test"), null);
        String topic = "nrOfPositions(" + account.getDescriptor().getAccount().name() + "|" + account.getDescriptor().getDescription() + "|ESH27|";
        request(topic + "net)");
        request(topic + "fills)");
        for (int i = 0; i < 400 && !("1".equals(values.get(topic + "net)")) && "1".equals(values.get(topic + "fills)"))); i++) {
            Thread.sleep(50);
        }
        assertEquals("1", values.get(topic + "fills)"), topic + "fills)");
        assertEquals("1", values.get(topic + "net)"), topic + "net)");
    }
}
