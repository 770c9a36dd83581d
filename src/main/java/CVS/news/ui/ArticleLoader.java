package CVS.news.ui;

import CVS.quotes.AbstractDataset;
import CVS.util.HTMLDecode;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Reads the body of an article with the dialog's settings and shows it in the dialog, titled
 * with the plain text of the headline.
 */
class ArticleLoader extends RunnableTask {
   final NewsDialog dialog;
   final AbstractDataset article;

   ArticleLoader(NewsDialog dialog, AbstractDataset article) {
      super();
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
      this.article = article;
   }

   @Override
   protected void execute() {
      String body = this.dialog.getArticleBody(this.article);
      this.dialog.showArticle(body, HTMLDecode.HTMLTagStrip(this.article.getTitle()));
   }
}
