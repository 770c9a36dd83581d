/*
 * Only id 0 acts: it moves a divider of whichever split exists, with contentSplit taking
 * precedence over secondarySplit.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.IndexedValueListener;

class PreviousRowHandler
  implements IndexedValueListener
{
  final NewsTabPanel window;

  PreviousRowHandler(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void onItemChanged(int id, Object newValue) {
    switch (id) {
    case 0:
      if (this.window.contentSplit != null) {
        // The two branches differ: contentSplit gets the negated location of divider 2, while
        // secondarySplit gets divider 1's location with -1 as the second argument.
        this.window.contentSplit.moveDivider(-this.window.contentSplit.getDividerLocation(2), 1, 1);
      }
      else if (this.window.secondarySplit != null) {
        this.window.secondarySplit.moveDivider(this.window.secondarySplit.getDividerLocation(1), -1, 1);
      }
      break;
    }
  }
}
