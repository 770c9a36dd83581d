package CVS.orders.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export to Excel of the Orders & Positions Monitor: a timed order's Active At cell (the date that
 * writeDateTime takes from the order's toTimeStamp in exchange time, which the sheet shows in this
 * machine's zone) reads as the monitor's Active At column (formatGoodTill) does.
 */
class ActiveAtExportTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void theExportedActiveAtReadsAsTheMonitorShowsIt() {
        for (String symbol : new String[] {"ESH27", "CLG27"}) {
            CVSOrder order = new CVSOrder();
            order.setContract(ContractFactory.getInstance().findContract(symbol));
            order.setTimedTime(1800000000000L);
            Date cell = new Date(order.toTimeStamp().getLocalTime());
            assertEquals(order.formatGoodTill(), new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(cell), symbol);
        }
    }
}
