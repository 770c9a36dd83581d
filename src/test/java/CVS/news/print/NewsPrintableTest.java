package CVS.news.print;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.news.look.Settings;
import CVS.util.WorkerThread;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The pages a printed story takes, as the printer asks for them. */
class NewsPrintableTest {

    @Test
    void aBodyThatFillsItsPagesExactlyGetsNoExtraPage() {
        Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        int line = g.getFontMetrics(FontFactory.getFontByFamily(FontFamily.FAMILY_MONOSPACED, 11, FontStyle.STYLE_PLAIN)).getHeight();
        NewsPrintable printable = new NewsPrintable("Title", "a\n".repeat(20), new Settings().getPrintSettings()) {
            @Override
            WorkerThread createPrintJob() {  // no printer here: countPages is asked below
                return new WorkerThread() {
                    @Override
                    protected void doWork() {
                    }
                };
            }
        };
        // a page of 14 lines: the headline's top line, the header block of 3, then 10 body lines
        assertEquals(2, printable.countPages(g, 500, line * 14));
    }
}
