package CVS.q.s.a.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Font;
import java.awt.FontMetrics;
import java.time.Duration;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * A news card's title is wrapped to the card's width; before the card is laid out that width is 0.
 */
class NewsModelTest {

    @Test
    void aTitleIsKeptWholeWhileTheCardHasNoWidth() {
        FontMetrics metrics = new JLabel().getFontMetrics(new Font(Font.DIALOG, Font.BOLD, 12));
        List lines = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> NewsModel.splitLines("Fed holds rates steady", metrics, 0));
        assertEquals(1, lines.size());
        assertEquals("Fed holds rates steady", lines.get(0));
    }
}
