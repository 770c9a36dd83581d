/*
 * Applies the saved multisplitter layout to the content split on request. A request does nothing
 * when the panel's canClose reports true.
 */
package CVS.news.ui;

class DeferredRefresh
{
  final NewsTabPanel window;
  private boolean pending;

  DeferredRefresh(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;

    this.pending = false;
  }

  public void requestRefresh() {
    this.pending = true;
    applyRefresh();
  }

  private void applyRefresh() {
    if (this.window.canClose()) {
      return;
    }
    // The flag is set just before this check and cleared here, so each request applies the layout
    // at most once.
    if (this.pending) {
      this.pending = false;
      if (this.window.contentSplit != null)
        this.window.contentSplit.applyLayout(this.window.settings.getMultisplitterXml());
    }
  }
}
