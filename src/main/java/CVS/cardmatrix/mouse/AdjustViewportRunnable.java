package CVS.cardmatrix.mouse;

import CVS.news2.NewsCard;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Brings a dropped card into view once the layout has settled.
 */
class AdjustViewportRunnable extends RunnableTask {

  final CardMatrixMouseAdapter owner;

  final NewsCard card;

  AdjustViewportRunnable(CardMatrixMouseAdapter owner, NewsCard card) {
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.card = card;
  }

  @Override
  protected void execute() {
    try {
      owner.adjustViewport(card);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.AdjustViewportRunnable.execute() - ");
    }
  }
}
