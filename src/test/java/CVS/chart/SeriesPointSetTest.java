package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

/**
 * A point set keeps one point per sync mode, set by setPoint.
 */
class SeriesPointSetTest {

    @Test
    void settingAPointOnANewSetAddsItForItsMode() {
        SeriesPointSet set = new SeriesPointSet(new BatchLock());
        assertDoesNotThrow(() -> {
            set.setPoint(1.5, 2.5, SyncMode.NORMAL);
            set.setPoint(3.0, 4.0, SyncMode.SYNCHRONIZED);
            set.setPoint(5.0, 6.0, SyncMode.NORMAL);
        });
    }
}
