/*
 * Popup content where the user picks a message category and a language, then confirms or cancels
 * with the button bar. The constructor builds a two-by-two grid of labels and combos, fills the
 * category combo from Messages.getAllKeys() and preselects the initial category. The language
 * combo is package-visible and is filled only by loadLanguages, which the constructor does not
 * call. onCommand records Ok or Cancel in accepted and requests close, after which callers read
 * isAccepted, getCategory and getLanguage.
 */
package CVS.i18n;

import CVS.CVSApplication;
import CVS.AppVersion;
import CVS.Language;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Dialog for selecting the internationalization category and language to edit.
 */
class LoadCategoryDialog extends PopupContent {
   
   private TextComboBox categoryBox;
   TextComboBox languageBox;

   private OkCancelPane buttonBar;
   private boolean accepted;

   private static final String resourcePath = CVSApplication.getWorkingFolder() + "resources" +
         File.separatorChar + "I18N.xml";
   /**
    * Optional preselections from the constructor; a null language means the current application
    * language is selected instead.
    */
   private String initialCategory, initialLanguage;

   /**
    * Kept as fields so release can detach the exact instances that were registered; the one key
    * handler is shared by both combos.
    */
   private CategoryKeyHandler keyHandler;
   private CategoryActionListener categoryAction;
   
   public LoadCategoryDialog(String category, String language) {
      this.initialCategory = category;
      this.initialLanguage = language;

      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);  

      setTitle(Messages.getMessage("General", "Load Category"));

      categoryAction = new CategoryActionListener(this);
      keyHandler = new CategoryKeyHandler(this);

      //categories
      categoryBox = new TextComboBox("Category");
      languageBox = new TextComboBox("Language");
      languageBox.applyWidth(130);
      
      categoryBox.addComboListener(categoryAction);
      categoryBox.addKeyListener(keyHandler);

      //languages
      LanguageRenderer langRenderer = new LanguageRenderer(this);
      languageBox.setRenderer(langRenderer);

      languageBox.addKeyListener(keyHandler);

      //buttons
      buttonBar = new OkCancelPane(BoxLayout.X_AXIS, 10, "Load", "Cancel");
      buttonBar.addListener(getActionListener());

      //layout
      ComponentPanel content = new ComponentPanel();
      content.setLayout(new GridLayout(2, 2, 10, 10));

      JLabel lab = new JLabel(Messages.getMessage("General", "Category"));
      lab.setFont(font);
      content.add(lab);
      content.add(categoryBox);

      lab = new JLabel(Messages.getMessage("General", "id_settings_language"));
      lab.setFont(font);
      content.add(lab);
      content.add(languageBox);
      
      setLayout(new BorderLayout(10, 10));
      add(content);
      add(buttonBar, BorderLayout.SOUTH);
      
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      loadCategories();
   }

   @Override
   public void release() {
      if (canClose()) { return; }

      // Removes the listeners registered in the constructor before the components are disposed,
      // then lets the superclass finish.
      buttonBar.removeListener(getActionListener());
      buttonBar.dispose();

      languageBox.removeKeyListener(keyHandler);
      categoryBox.removeKeyListener(keyHandler);
      categoryBox.removeComboListener(categoryAction);

      categoryBox.dispose();
      languageBox.dispose();

      super.release();
   }


   @Override
   protected void onCommand(String cmd) {

      // Ok sets accepted to true and Cancel sets it to false, and both request close; any other
      // command goes to the superclass.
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
    * Calls toString on the selected item directly, so a selection must exist; the same holds for
    * getLanguage.
    */
   public String getCategory() {
      return categoryBox.getSelectedItem().toString();
   }

   public String getLanguage() {
      return languageBox.getSelectedItem().toString();
   }
   
   private void loadCategories() {
      Enumeration en;
      
      // Any Throwable while reading keys is reported and swallowed; categories added before the
      // failure stay in the combo, and the initial selection below is still applied.
      try {
         en = Messages.getAllKeys();

         while (en.hasMoreElements()) {
            // Each key from Messages.getAllKeys() is used as a category name and must be a String,
            // or the cast fails into the catch below.
            String category =(String) en.nextElement();
            categoryBox.addItem(category);
         }

      }
      catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "I18N - load categories in combo");
      }
      
      if (initialCategory != null) {
         categoryBox.setSelectedItem(initialCategory);
      }
   }
   
   /**
    * Adds each application language by its toString text, then selects initialLanguage, or the
    * current AppVersion language when none was given.
    */
   void loadLanguages(String category) {
      for (Language l : AppVersion.getLanguages()) {
         languageBox.addItem(l.toString());
      }
      if (initialLanguage != null) {
         languageBox.setSelectedItem(initialLanguage);
      } else {
         languageBox.setSelectedItem(AppVersion.getLanguage().toString());
      }
   }

}
