/*
 * For id 0, moves contentSplit's divider 1 from its current location with both extra arguments 1;
 * contentSplit must be non-null when this runs.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.IndexedValueListener;

class SecondRowHandler
  implements IndexedValueListener
{
  final NewsTabPanel window;

  SecondRowHandler(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void onItemChanged(int id, Object newValue) {
    switch (id) {
    case 0:
      this.window.contentSplit.moveDivider(this.window.contentSplit.getDividerLocation(1), 1, 1);
      break;
    }
  }
}
