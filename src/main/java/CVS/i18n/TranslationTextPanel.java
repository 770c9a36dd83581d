/*
 * Editor panel that shows a stored string with its {lineSeparator} and {tab} markers turned into
 * real newlines and tabs, and converts edits back through getEncodedText. buildEditor runs once
 * from the constructor and queues a FocusTextAction so the text pane receives focus later. release
 * nulls the editor fields, so getEncodedText must not be called after it.
 */
package CVS.i18n;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;

public class TranslationTextPanel extends ComponentPanel {

   private StyledDocument doc;
   JTextPane textPane;
   JScrollPane scroller;
   private String text;
   private Font font;

   /**
    * text must be non-null, since buildEditor wraps it in a StringBuffer.
    */
   public TranslationTextPanel(String text, Font font) {

      this.text = text;
      this.font = font;

      buildEditor();
   }

   public void release() {
      textPane = null;
      doc = null;
      scroller = null;
      text = null;
   }

   private void buildEditor() {

      //Create the document.
      doc = new DefaultStyledDocument();

      //Create textPane.
      textPane = new JTextPane();
      textPane.setStyledDocument(doc);

      textPane.setFont(font);

      int index = -1;
      StringBuffer buf = new StringBuffer(text);
      // Each pass searches again from the start and replaces the first marker left, so
      // a{tab}b{lineSeparator}c ends up as a, tab, b, newline, c after both loops.
      while ((index = buf.toString().indexOf("{lineSeparator}")) >= 0) {
         buf.replace(index, index + "{lineSeparator}".length(), "\n");
      }

      index = -1;
      while ((index = buf.toString().indexOf("{tab}")) >= 0) {
         buf.replace(index, index + "{tab}".length(), "\t");
      }

      if (buf.toString().equals("")) {
         buf = new StringBuffer(text);
      }

      text = buf.toString();
      textPane.setText(text);

      // hard code panel size
      Dimension size = new Dimension(500, 150);
      // The text pane is pinned to 500 by 150 through all four size setters.
      textPane.setSize(size);
      textPane.setPreferredSize(size);
      textPane.setMinimumSize(size);
      textPane.setMaximumSize(size);

      scroller = new JScrollPane(textPane);

      this.setLayout(new BorderLayout());
      add(new JLabel("Translation:"), BorderLayout.NORTH);
      add(scroller, BorderLayout.CENTER);
      add(new JLabel("Note:  Use {param} substitution element to define parameters throughout the strings."), BorderLayout.SOUTH);

      ThreadSupport.invokeLater(new FocusTextAction(this));
   }

   public String getEncodedText() {


      // Inverse of the decoding in buildEditor: each newline becomes {lineSeparator} and each tab
      // becomes {tab}, so a, tab, b comes back as a{tab}b.
      String puc = textPane.getText();
      int index = -1;
      StringBuffer buf = new StringBuffer(puc);
      while ((index = buf.toString().indexOf("\n")) >= 0) {
         buf.replace(index, index + "\n".length(), "{lineSeparator}");
      }

      index = -1;
      while ((index = buf.toString().indexOf("\t")) >= 0) {
         buf.replace(index, index + "\t".length(), "{tab}");
      }

      if (buf.toString().equals("")) {
         buf = new StringBuffer(puc);
      }

      return buf.toString();
   }

}
