package CVS.rfq;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Worker task that registers the given contracts' quotes at the quote server.
 */
class OrderHelper extends RunnableTask {
  final QuoteRegistry owner;
  private final ObjectList quotes;

  OrderHelper(QuoteRegistry owner, ObjectList quotes) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
    this.quotes = quotes;
  }

  @Override
  protected void execute() {
    owner.subscribe(quotes.getView());
  }
}
