package CVS.news.ui;

/**
 * Told when a search of the search panel has finished: in new-tab mode the pending search becomes
 * a tab of the headlines, and the panel is then closed.
 */
public class AddItemAction
  implements SearchFinishedListener
{
  private NewsSearchPanel2 item;
  final NewsTabPanel window;

  public AddItemAction(NewsTabPanel newsTabPanel, NewsSearchPanel2 item)
  {
    this.window = newsTabPanel;

    this.item = item;
  }

  @Override
  public void searchFinished()
  {
    NewsGroup2 pendingSearch;
    // A pending search becomes a new tab just after the selected one, e.g. selected index 2 gives
    // index 3.
    if ((pendingSearch = this.item.getPendingSearch()) != null) {
      this.window.toolbar.addHeadline(this.window.toolbar.getSelectedIndex() + 1, pendingSearch);
    }
    // Detaches before destroying the item.
    this.item.removeSearchListener(this);

    this.item.dispose();
  }
}
