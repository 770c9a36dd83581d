package CVS.algo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An algo's log lines reach the loggers attached to its session logger, as the algo's log panel attaches.
 */
class AlgoLoggerTest {

    @Test
    void aLogLineReachesTheAttachedLoggers() {
        List<String> all = new ArrayList<>();
        List<String> panel = new ArrayList<>();
        AlgoLogger2 manager = new AlgoLogger2();
        manager.addListener(all::add);
        AlgoLogger logger = new AlgoLogger(manager, new TradingId("Try Algo", "paper", 1));
        logger.addLogger(panel::add);
        logger.log("order sent");
        logger.release();
        assertEquals(List.of("order sent"), all);
        assertEquals(List.of("order sent"), panel);
    }
}
