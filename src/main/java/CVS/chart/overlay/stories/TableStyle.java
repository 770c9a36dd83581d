/*
 * Fonts, colours and alignments that StoriesTable fills in its constructor; the header values
 * style column 0 and the stories values style the rest.
 */
package CVS.chart.overlay.stories;

import java.awt.Color;
import java.awt.Font;

class TableStyle {
    int fontSize;
    Font plainFont;
    Font boldFont;
    Color headerBackground;
    Color headerForeground;
    Color storiesBackground;
    Color storiesForeground;
    TextAlign headerAlign;
    TextAlign storiesAlign;

    TableStyle() {
    }
}
