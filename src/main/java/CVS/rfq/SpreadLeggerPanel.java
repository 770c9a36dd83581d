package CVS.rfq;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Worker task that releases the given contracts' quotes at the quote server; a silent release
 * fires no trigger.
 */
class SpreadLeggerPanel extends RunnableTask {
  final QuoteRegistry owner;
  private final ObjectList quotes;
  private final boolean silently;

  SpreadLeggerPanel(QuoteRegistry owner, ObjectList quotes, boolean silently) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.quotes = quotes;
    this.silently = silently;
  }

  @Override
  protected void execute() {
    owner.unsubscribe(quotes.getView(), !silently);
  }
}
