/*
 * Popup content for editing one translation: the text to translate sits read-only above a
 * TranslationTextPanel in a vertical split, with an Ok/Cancel bar below. onCommand sets accepted
 * for Ok or Cancel and requests close, and the caller then reads isAccepted and getText. getText
 * must be called before release, because release has the panel clear its editor, after which
 * getEncodedText cannot read it.
 */
package CVS.i18n;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;

public class TranslationDialog extends PopupContent {

   private static final Dimension previewSize = new Dimension(400, 50);
   private OkCancelPane buttonBar;
   /**
    * The id passed to the constructor, kept package-visible.
    */
   String resourceKey;
   private TranslationTextPanel translationPanel;
   private boolean accepted;

   public TranslationDialog(String id, String text, String field, Font font) {
      super();

      // Single-entry parameter map that fills the field placeholder in the localized title.
      HashMap p = new HashMap(1);
      p.put("field", field);
      setTitle(Messages.getMessage("General", "id_extended_editor_title_param", p));
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      ComponentPanel tmpSource = createSourcePanel(text);

      resourceKey = id;

      // The editor is seeded with id, which becomes its initial text; the text argument only feeds
      // the read-only source pane.
      translationPanel = new TranslationTextPanel(id, font);

      //buttons
      buttonBar = new OkCancelPane(BoxLayout.X_AXIS, 10);
      buttonBar.addListener(getActionListener());

      this.setLayout(new BorderLayout(10, 10));
      ComponentPanel center = new ComponentPanel();
      center.setLayout(new BorderLayout(10, 10));    
      center.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, tmpSource, translationPanel), BorderLayout.CENTER);
      add(center, BorderLayout.CENTER);
      add(buttonBar, BorderLayout.SOUTH);

   }                                                                                           


   @Override
   public void release() {
      if (canClose()) { return; }

      translationPanel.release();

      buttonBar.removeListener(getActionListener());
      buttonBar.dispose();


      super.release();
   }  

   @Override
   protected void onCommand(String cmd) {

      if (cmd.equals("Ok")) {

         accepted = true;
         requestClose();
      }
      else if (cmd.equals("Cancel")) {
         accepted = false;
         requestClose();
      }
      else {
         super.onCommand(cmd);
      }
   }

   public boolean isAccepted() {
      return accepted;
   }

   /**
    * Returns the editor content with newlines and tabs turned back into {lineSeparator} and {tab}
    * markers.
    */
   public String getText() {
      return translationPanel.getEncodedText();
   }

   private ComponentPanel createSourcePanel(String text) {

      ComponentPanel result = new ComponentPanel();
      result.setLayout(new BorderLayout());

      JTextPane source = new JTextPane();
      source.setText(text);
      source.setEditable(false);
      // Fixed 400 by 50 size for the read-only pane, whose scroll pane always shows a vertical
      // scrollbar.
      applySize(source, previewSize);

      JScrollPane scroll = new JScrollPane(source,
                                           JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                           JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      JLabel lab = new JLabel(Messages.getMessage("General", "id_text_to_translate"));
      lab.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

      result.add(lab, BorderLayout.NORTH);
      result.add(scroll, BorderLayout.CENTER);

      return result;
   }

   /**
    * Sets preferred, minimum, maximum and current size to one value, so the size holds whichever
    * of these a layout manager consults.
    */
   private void applySize(JComponent c, Dimension size) {

      c.setPreferredSize(size);
      c.setMaximumSize(size);
      c.setMinimumSize(size);
      c.setSize(size);
   }

}
