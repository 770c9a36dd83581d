package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** An info box's title row, painted as the info box paints it at the widths its layout gives. */
class InfoBoxSeparatorTest {

    private static void paint(InfoBoxSeparator title) {
        Graphics2D g = new BufferedImage(400, 20, BufferedImage.TYPE_INT_RGB).createGraphics();
        title.paint(g, InteractionMode.DEFAULT, false);
        g.dispose();
    }

    @Test
    void aTitleCutInANarrowBoxIsShownWholeOnceTheBoxWidens() {
        InfoBoxSeparator title = new InfoBoxSeparator();
        title.setBoldFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
        title.setText("Crude Oil Light Sweet Futures");
        title.setBounds(0, 0, 60, 15);
        paint(title);
        title.setBounds(0, 0, 380, 15);
        paint(title);
        // the whole title shows, so hovering it opens no tooltip
        assertFalse(title.updateHover(10, 5));
    }
}
