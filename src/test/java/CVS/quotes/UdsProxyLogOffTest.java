package CVS.quotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.CVSApplication;
import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Log off: the UDS proxy's listener leaves the order entry controller, which outlives the session. */
class UdsProxyLogOffTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void login() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.server.stop();
    }

    private static int gatewayListeners() throws Exception {
        Field f = OrderEntryController.class.getDeclaredField("accountListeners");
        f.setAccessible(true);
        ObjectList listeners = (ObjectList) f.get(OrderEntryController.getInstance());
        int n = 0;
        for (int i = 0; i < listeners.size(); i++) {
            n += listeners.get(i) instanceof GatewayListener ? 1 : 0;
        }
        return n;
    }

    @Test
    void theLogOffRemovesTheGatewayListener() throws Exception {
        for (int i = 0; i < 100 && gatewayListeners() == 0; i++) {
            Thread.sleep(100);  // the proxy binds once its poll finds the order entry API
        }
        assertEquals(1, gatewayListeners());
        // CVSApplication.logout: the order entry API released first, then the server API's logout
        Method loggingOut = CVSApplication.class.getDeclaredMethod("onLoggingOut");
        loggingOut.setAccessible(true);
        loggingOut.invoke(CVSApplication.getInstance());
        ServerAPI.getInstance().logout();
        assertEquals(0, gatewayListeners());
    }
}
