package CVS.orderentry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;
import CVS.i18n.Messages;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A refused order ("BUY 0 ESH27" from the quick entry): the order ticket's error dialog reads its
 * text from the program's OrderEntry resource, as ErrorDialogTask joins it.
 */
class OrderRefusalTextTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void start() throws Exception {
        ProgramOnStandIn.start(workingFolder);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void aMissingQuantityReads() {
        assertEquals("Invalid order: The quantity is missing.",
                Messages.getMessage("OrderEntry", "invalid_order") + " " + Messages.getMessage("OrderEntry", "missing_quantity"));
    }
}
