package CVS.G.email;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Sends through a local SMTP server that answers EHLO without offering STARTTLS.
 */
class SmtpEmailSenderTest {

    @AfterEach
    void dropConfig() {
        SmtpConfig.resetInstance();
    }

    @Test
    void starttlsSendStopsWhenTheServerOffersNoUpgrade() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serving = new Thread(() -> serve(server, received));
            serving.setDaemon(true);
            serving.start();

            SmtpConfig config = SmtpConfig.getInstance();
            config.setHost(server.getInetAddress().getHostAddress());
            config.setPort(server.getLocalPort());
            config.setSecurity(SmtpSecurity.STARTTLS);
            config.setUsername("user");
            config.setPassword("secret");
            config.setUseDefaultSender(false);
            config.setUseDefaultRecipient(false);
            config.setSenderEmail("sender@example.com");
            config.setRecipientEmail("recipient@example.com");

            boolean sent = SmtpEmailSender.sendEmail(config, "Subject", "Body", (String) null);
            serving.join(5000);

            assertFalse(sent, "mail went out over a connection that was never encrypted");
            assertTrue(config.hasSendFailed(), "the failed send is not recorded");
            assertFalse(received.stream().anyMatch(l -> l.startsWith("AUTH") || l.startsWith("MAIL")),
                    "credentials or mail sent in clear: " + received);
        }
    }

    private static void serve(ServerSocket server, List<String> received) {
        try (Socket socket = server.accept()) {
            socket.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.print("220 localhost ESMTP\r\n");
            out.flush();
            boolean data = false;
            String line;
            while ((line = in.readLine()) != null) {
                if (data) {
                    if (line.equals(".")) {
                        data = false;
                        out.print("250 queued\r\n");
                    }
                } else {
                    received.add(line);
                    String verb = line.toUpperCase();
                    if (verb.startsWith("EHLO")) {
                        out.print("250-localhost\r\n250 AUTH PLAIN LOGIN\r\n");
                    } else if (verb.startsWith("AUTH")) {
                        out.print("235 accepted\r\n");
                    } else if (verb.startsWith("DATA")) {
                        data = true;
                        out.print("354 go on\r\n");
                    } else if (verb.startsWith("QUIT")) {
                        out.print("221 bye\r\n");
                        out.flush();
                        return;
                    } else {
                        out.print("250 ok\r\n");
                    }
                }
                out.flush();
            }
        } catch (Exception ignored) {
            // the client closed the connection
        }
    }
}
