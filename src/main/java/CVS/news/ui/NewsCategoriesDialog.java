/*
 * Popup for choosing news categories. The constructor copies the available and selected vectors,
 * removes the selected categories from the available copy, and gives both to a GroupListPanel for
 * display. When handleButton receives "Ok", the panel's displayed items become the selection and
 * okPressed is set; "Cancel" clears the flag. Both close the popup, after which callers read
 * isOkPressed and getSelectedCategories.
 */
package CVS.news.ui;

import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;

class NewsCategoriesDialog extends PopupContent {
   private CVS.ComponentsV2.panes.OkCancelPane buttons;
   private boolean okPressed;
   private GroupListPanel categoryPanel;
   private Vector allCategories;
   private Vector selectedCategories;
   private AppConfig buttonListener;

   public NewsCategoriesDialog(Vector allItems, Vector selected) {
      setTitle(Messages.getMessage("News", "News Categories"));
      // Copies are made so the removals below and the panel's edits leave the caller's vectors
      // untouched.
      this.selectedCategories = new Vector(selected);
      Vector allCopy = new Vector(allItems);
      this.allCategories = allCopy;
      synchronized(allCopy) {
         // drop every already selected category from the list of available ones
         for(int i = 0; i < selected.size(); ++i) {
            NewsItem item = (NewsItem)selected.elementAt(i);

            for(int j = 0; j < this.allCategories.size(); ++j) {
               NewsItem newsItem = (NewsItem)this.allCategories.get(j);
               // An item matches when the names are equal (each new group takes an id of its own).
               // Only the first match is removed, so a duplicate in allItems stays available.
               if (item.getName().equals(newsItem.getName())) {
                  this.allCategories.remove(newsItem);
                  break;
               }
            }
         }

      }

      this.okPressed = false;
      // The button listener is kept in a field so dispose can remove the same instance.
      this.buttonListener = new AppConfig(this);
      this.buttons = new CVS.ComponentsV2.panes.OkCancelPane(0, 10);
      this.buttons.addButtonListener(this.buttonListener);
      this.buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      this.categoryPanel = new GroupListPanel(this.selectedCategories, this.allCategories);
      this.layoutComponents();
   }

   @Override
   public void dispose() {
      // The listener is removed before the pane is disposed, then the panel and the superclass are
      // disposed.
      this.buttons.removeButtonListener(this.buttonListener);
      this.buttons.dispose();
      this.categoryPanel.dispose();
      super.dispose();
   }

   public boolean isOkPressed() {
      return this.okPressed;
   }

   public Vector getSelectedCategories() {
      return this.selectedCategories;
   }

   void handleButton(String text) {
      // Any other text is ignored and leaves the popup open.
      if (text.equals("Ok")) {
         this.okPressed = true;
         // After Ok the selection is whatever the panel shows. After Cancel, getSelectedCategories
         // still returns the copy made in the constructor.
         this.selectedCategories = this.categoryPanel.getDisplayedItems();
         this.handleClose();
      } else if (text.equals("Cancel")) {
         this.okPressed = false;
         this.handleClose();
      }

   }

   private void layoutComponents() {
      this.setLayout(new BorderLayout());
      this.categoryPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      this.add(this.categoryPanel, "Center");
      this.add(new CVS.ComponentsV2.LabeledControlPanel(this.buttons, "CVS.Modules.News.NewsCategoriesDialog"), "South");
   }

   @Override
   protected void beforeShow() {
      this.requestFocusInWindow();
   }
}
