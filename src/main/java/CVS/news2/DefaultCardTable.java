package CVS.news2;

import CVS.q.s.a.cards.CardDescriptor;

/**
 * Used by PreviewCard as the default for preview panels.
 */
class DefaultCardTable extends CardPanel {

  DefaultCardTable(CardDescriptor newsModel) {
    // The second argument is null. Rows are never updated, so they stay as ModelInitTask set them.
    super(newsModel, null);
  }

  @Override
  void updateRows() {
    // does nothing
  }
}
