/*
 * Highlight painter of a given colour. Its own type lets NewsDialog.clearHighlights pick out the
 * dialog's highlights; the dialog argument is not kept.
 */
package CVS.news.ui;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

class NewsHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
   public NewsHighlightPainter(NewsDialog newsDialog, Color color) {
      super(color);
   }
}
