/*
 * Runs on a worker thread to unsubscribe a released CardModel from the news handler, by category
 * or by search as its type requires. It then clears the model's descriptor.
 */
package CVS.q.s.a.cards;

import CVS.news.ui.NewsGroup;
import CVS.quotes.ServiceLocator;
import CVS.util.WorkerThread;

import java.util.Objects;
import java.util.Vector;

class CardModelReleaser extends WorkerThread {
  
  final CardModel model;
  
  CardModelReleaser (CardModel model) {
    super();
    Objects.requireNonNull(model);
    this.model = model;
  }

  @Override
  protected void doWork() {
    Vector subscribeVector = new Vector(1);
    // The category id alone is passed in a one-element vector for both kinds of unsubscription.
    subscribeVector.addElement(model.descriptor.getCategoryId());
    
    if (model.descriptor.getSearchType() == NewsGroup.Category) {
      ServiceLocator.getInstance().getNewsHandler().unsubscribeCategory(model, subscribeVector);
    } else if (model.descriptor.getSearchType() == NewsGroup.Search) {
      ServiceLocator.getInstance().getNewsHandler().unsubscribeSearch(model, subscribeVector);
    }
    subscribeVector.clear();
    
    // Runs last, because the unsubscription calls above read the descriptor.
    model.descriptor = null;
  }

}
