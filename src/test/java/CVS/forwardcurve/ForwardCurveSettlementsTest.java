package CVS.forwardcurve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ExchangesData;
import CVS.util.DateTime;

import java.nio.file.Path;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Forward Curve: a curve of a past day takes the stand-in's settlements of the product's months on that day. */
class ForwardCurveSettlementsTest {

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

    private static Map<String, Double> curve(String product, int year, int month, int day) {
        Calendar noon = Calendar.getInstance();
        noon.set(year, month - 1, day, 12, 0, 0);
        Map<String, Double> points = new TreeMap<>();
        new FixedDateCurve(ExchangesData.getInstance().getProductById(product), new DateTime(noon.getTimeInMillis()))
                .populate((contract, value, time) -> points.put(contract.toString(), value));
        return points;
    }

    @Test
    void aPastDaysCurveTakesThatDaysSettlements() {
        assertEquals(Map.of("ESH27", 6105.75, "ESM27", 6161.50), curve("ES", 2026, 12, 9));
        assertEquals(Map.of("NQH27", 21757.00), curve("NQ", 2026, 12, 10));
        assertTrue(curve("ES", 2026, 12, 1).isEmpty());  // before the first settlement day
    }
}
