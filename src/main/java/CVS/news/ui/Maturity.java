package CVS.news.ui;

import CVS.quotes.AbstractDataset;

import java.util.Objects;
import java.util.Vector;

/**
 * Listens to the news model of a NewsDialog: when the shown article is received again or updated,
 * the dialog shows its new content.
 */
class Maturity implements NewsListener {
   final NewsDialog dialog;

   Maturity(NewsDialog dialog) {
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
   }

   @Override
   public void newsReceived(AbstractDataset item) {
      // refreshArticle ignores every item but the dialog's own article.
      this.dialog.refreshArticle(item);
   }

   @Override
   public void newsUpdated(AbstractDataset item) {
      this.dialog.refreshArticle(item);
   }

   @Override
   public void newsCategoriesSetChanged(Vector items) {
      // The category set does not change the article shown.
   }
}
