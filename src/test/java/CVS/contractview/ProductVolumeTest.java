package CVS.contractview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import CVS.ProgramOnStandIn;
import CVS.collections.ObjectList;
import CVS.contract.ContractFactory;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Data Pages' Product Volume: the months that the page hands the label, in a list it releases at
 * once (as FuturesQuotePanel and QuoteView do), give the sum of their volumes.
 */
class ProductVolumeTest {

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
    void theProductVolumeSumsTheMonthsVolumes() throws Exception {
        VolumeLabel label = new VolumeLabel(new LookSettings());
        ObjectList months = new ObjectList(2);
        months.add(ContractFactory.getInstance().findContract("ESH27"));
        months.add(ContractFactory.getInstance().findContract("ESM27"));
        label.subscribe(months.getView());
        months.release();
        for (int i = 0; i < 200 && !label.getText().equals("1272530"); i++) {
            Thread.sleep(100);
        }
        assertEquals("1272530", label.getText());  // ESH27 1254310 + ESM27 18220
    }

    @Test
    void theNameOverANarrowBookWithNoContractIsPaintedAtOnce() {
        TextOverlay overlay = new TextOverlay(null);
        overlay.setText(null);
        overlay.setTextVisible(true);
        BufferedImage image = new BufferedImage(10, 40, BufferedImage.TYPE_INT_ARGB);
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> overlay.paintText(image.createGraphics(), new Rectangle(0, 0, 10, 40)));
    }
}
