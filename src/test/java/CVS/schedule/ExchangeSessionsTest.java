package CVS.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;

import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The exchanges' trading sessions and holidays as the login's exchanges data gives them: ESH27
 * trades on a Wednesday morning in Chicago, not on a Saturday, and Christmas is a holiday.
 */
class ExchangeSessionsTest {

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
    void aFutureHasItsSessionAndHolidays() {
        SessionSchedule schedule = ExchangesData.getInstance().getIconFor(ContractFactory.getInstance().findContract("ESH27").getInstrument());
        // 10:00 on the exchange's clock, as the client gives a schedule a contract's time (Contract.getElapsed)
        ZonedDateTime wednesday = ZonedDateTime.of(2027, 1, 6, 10, 0, 0, 0, ZoneId.systemDefault());
        assertEquals(TradingState.TRADING, schedule.stateAt(wednesday.toInstant().toEpochMilli()));
        assertEquals(TradingState.SETTLED, schedule.stateAt(wednesday.plusDays(3).toInstant().toEpochMilli()));
        assertTrue(schedule.isHoliday(wednesday.minusDays(12).toInstant().toEpochMilli()), "December 25th");
    }

    @Test
    void aSameDaySessionIsClosedFromItsClosingMinute() {
        SessionSchedule schedule = ExchangesData.getInstance().getIconFactory().getSession("US_EQUITIES");
        ZonedDateTime close = ZonedDateTime.of(2027, 1, 6, 16, 0, 0, 0, ZoneId.systemDefault());  // US equities close at 16:00
        assertEquals(PlacementStatus.CURRENT_SESSION, schedule.placementAt(close.minusMinutes(1).toInstant().toEpochMilli()));
        assertEquals(PlacementStatus.AFTER_CLOSE, schedule.placementAt(close.toInstant().toEpochMilli()));
    }
}
