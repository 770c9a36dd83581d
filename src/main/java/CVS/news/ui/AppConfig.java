package CVS.news.ui;

import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Passes the Ok and Cancel buttons of a NewsCategoriesDialog to the dialog.
 */
class AppConfig implements StringActionListener {
   final NewsCategoriesDialog dialog;

   AppConfig(NewsCategoriesDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(String text) {
      dialog.handleButton(text);
   }
}
