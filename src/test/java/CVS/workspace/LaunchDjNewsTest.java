package CVS.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Launch DJ News (the desktop's item, which WorkspacesFrame.openContent hands to the window
 * manager) opens the DJ News link with its parameters. The page is asked of a proxy on this
 * machine, so no outside host is reached.
 */
class LaunchDjNewsTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.server.stop();
    }

    @Test
    void launchDjNewsOpensItsLinkWithItsParameters() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            proxy.setSoTimeout(30000);
            ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort())));
            TriggeringManager.getInstance().openWindow("Launch DJ News");
            String request;
            do {  // other pages of the program (https) come as CONNECT
                try (Socket page = proxy.accept()) {
                    request = new BufferedReader(new InputStreamReader(page.getInputStream())).readLine();
                }
            } while (request.startsWith("CONNECT"));
            assertEquals("GET http://www.djnewsplus.com/wsjra/servlet/WSJSingle?User=YOUR_DJ_USER&Password=YOUR_DJ_PASSWORD"
                    + "&save_wsjie_login=yes&T100=y&URI=http%3A%2F%2Fwww.djnewsplus.com%2Fenergy HTTP/1.1", request);
        }
    }
}
