/*
 * Popup content where the user picks one language from a combo, chooses categories to export, then
 * confirms. The combo model holds a LanguageItem for each AppVersion language, drawn by
 * LanguageCellRenderer, while SelectCategoriesPanel owns the two category lists. After Ok or
 * Cancel closes it, callers read isAccepted, getSelectedLanguage and getSelectedCategories.
 */
package CVS.translation.dialogs;

import CVS.AppVersion;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.Language;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;

public class LanguageSelectDialog extends PopupContent {

   private final JComboBox languageCombo;
   private final SelectCategoriesPanel categoryPanel;
   private final OkCancelPane buttonBar;
   private boolean accepted;

   public LanguageSelectDialog() {

      setTitle("Select Language and Categories");

      languageCombo = new JComboBox();
      categoryPanel = new SelectCategoriesPanel();
      buttonBar = new OkCancelPane(0, 10);
      buttonBar.setListener(getActionListener());

      LanguageCellRenderer renderer =
         new LanguageCellRenderer(new DefaultListCellRenderer());
      languageCombo.setRenderer(renderer);
      DefaultComboBoxModel cbm = new DefaultComboBoxModel();
      for (Language lang : AppVersion.getLanguages()) {
         cbm.addElement(new LanguageItem(lang));
      }
      languageCombo.setModel(cbm);

      layoutComponents();

      Font f = getFont();
      languageCombo.setFont(f);
      buttonBar.setFont(f);

      // Both buttons get the same width and height, each computed from the font size by
      // SwingUtils2.linearScale.
      int w = (int) SwingUtils2.linearScale(120, 300, getFont().getSize());
      int h = (int) SwingUtils2.linearScale(25, 55, getFont().getSize());
      buttonBar.setButtonSize("Ok", w, h);
      buttonBar.setButtonSize("Cancel", w, h);
   }

   @Override
   public void release() {
      if (canClose()) {
         return;
      }
      buttonBar.release();
      categoryPanel.release();
      super.release();
   }

   private void layoutComponents() {

      this.setLayout(new GridBagLayout());
      setBackground(Color.WHITE);

      GridBagConstraints c = new GridBagConstraints();
      // One column: the combo and the button bar fill horizontally at natural height, while the
      // category panel takes all extra vertical space through weighty 1.
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 0;
      add(languageCombo, c);
      c.weighty = 1;
      c.fill = GridBagConstraints.BOTH;
      add(categoryPanel, c);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weighty = 0;
      add(buttonBar, c);
      
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
   }

   @Override
   public Font getFont() {

      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      if (f == null) {
         return super.getFont();
      }
      return f;
   }

   @Override
   protected void onCommand(String cmd) {
      // Only Ok sets accepted; Cancel just requests close, so accepted stays false unless Ok
      // arrived.
      if (cmd.equals("Ok")) {
         accepted = true;
         requestClose();
      } else if (cmd.equals("Cancel")) {
         requestClose();
      } else {
         super.onCommand(cmd);
      }
   }

   public boolean isAccepted() {
      return accepted;
   }

   public Language getSelectedLanguage() {
      // JComboBox.getItemAt returns null for index -1, so with no selection this returns null
      // instead of throwing.
      int idx = languageCombo.getSelectedIndex();
      LanguageItem itm = (LanguageItem) languageCombo.getItemAt(idx);
      if (itm == null) {
         return null;
      }
      return itm.getLanguage();
   }

   public List getSelectedCategories() {
      // Category names currently in the panel's To Export list, in display order.
      return categoryPanel.getCommand();
   }

}
