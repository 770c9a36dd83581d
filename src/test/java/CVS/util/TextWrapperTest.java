package CVS.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ComponentsV2.FallbackFont;
import CVS.collections.ObjectList;

import java.awt.Font;

import org.junit.jupiter.api.Test;

/**
 * The wrapping of a message window's text (as MessageWindow builds its lines from splitLines),
 * and of a news story's text on a chart (as ItemView lays out its lines).
 */
class TextWrapperTest {

    @Test
    void aWordTooWideForTheWindowComesAfterTheWordsBeforeIt() {
        Font font = new Font("Dialog", Font.PLAIN, 12);
        String path = "C:/Users/trader/settings/workspaces/default/layout.xml";
        ObjectList lines = TextWrapper.splitLines("Cannot read " + path, font, FallbackFont.getMetrics(font).stringWidth(path) - 1);
        assertEquals(2, lines.size());
        assertEquals("Cannot read", ((String) lines.get(0)).trim());
        assertEquals(path, ((String) lines.get(1)).trim());
    }

    @Test
    void aSentenceEndingJustBeforeTheBreakEndsTheLine() {
        java.awt.FontMetrics metrics = FallbackFont.getMetrics(new Font("Dialog", Font.PLAIN, 12));
        String[] lines = CVS.chart.details.TextWrapper.wrapTextKeepPunctuation("Stocks rose. Bonds fell sharply", metrics,
                metrics.stringWidth("Stocks rose. B"));
        assertEquals("Stocks rose.", lines[0]);
    }
}
