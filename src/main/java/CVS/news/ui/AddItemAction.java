package CVS.news.ui;

public class AddItemAction
  implements Closeable
{
  private NewsSearchPanel2 item;
  final NewsTabPanel window;

  public AddItemAction(NewsTabPanel newsTabPanel, NewsSearchPanel2 item)
  {
    this.window = newsTabPanel;

    this.item = item;
  }

  @Override
  public void addItem()
  {
    NewsGroup2 pendingSearch;
    // A pending search becomes a new tab just after the selected one, e.g. selected index 2 gives
    // index 3.
    if ((pendingSearch = this.item.getPendingSearch()) != null) {
      this.window.toolbar.insertTab(this.window.toolbar.getSelectedIndex() + 1, pendingSearch);
      this.window.toolbar.empty = false;
    }
    // Detaches before destroying the item.
    this.item.removeListener(this);

    this.item.destroy();
  }
}
