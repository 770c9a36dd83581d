package CVS.news.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.collections.ObjectList;

import java.awt.Color;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/** A story's keywords highlighted in whole-word mode (3), as NewsDialog.highlightKeywords asks. */
class KeywordsHighlightPainterTest {

    @Test
    void wholeWordModeSkipsAKeywordInsideTheFirstOrLastWord() {
        JTextArea text = new JTextArea("category cat tomcat");
        ObjectList keywords = new ObjectList();
        keywords.add("cat");
        new KeywordsHighlightPainter(Color.YELLOW, text).highlight(keywords, 3);
        assertEquals(1, text.getHighlighter().getHighlights().length);
        assertEquals(9, text.getHighlighter().getHighlights()[0].getStartOffset());
    }
}
