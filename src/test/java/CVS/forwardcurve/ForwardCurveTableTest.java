package CVS.forwardcurve;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.chart.export.PriceMatrix;
import CVS.contract.ExchangesData;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Forward Curve's table view (showCurveData's PriceMatrix) of two curves whose months differ, CL
 * three days ago (February) and ES today (March, June): a row for each month of either.
 */
class ForwardCurveTableTest {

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
    void theTableHasARowForEachMonthOfAnyCurve() {
        ForwardCurveDescriptorList curves = new ForwardCurveDescriptorList();
        curves.addCurve(new CurveDescriptor(ExchangesData.getInstance().getProductById("ES"), new ForwardCurveStartDate(), Color.GREEN, 2, true));
        curves.addCurve(new CurveDescriptor(ExchangesData.getInstance().getProductById("CL"), new ForwardCurveStartDate(3), Color.RED, 2, true));
        PriceMatrix table = new PriceMatrix(new ForwardCurveSession(curves));
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < table.getMaxPoints(); row++) {
            rows.add(String.valueOf(table.getPeriod(row)));
        }
        assertEquals(List.of("Feb-2027", "Mar-2027", "Jun-2027"), rows);
    }
}
