/*
 * Forwards filter-panel events into the pane's global filter and reloads the detail tables after
 * each change. A type key of exactly SHARIAH turns the shariah-only flag on; any other key,
 * including null, turns it off.
 */
package CVS.content.pane;

import CVS.filter2.FilterHandler;

import java.util.Objects;

class ContentPaneListener implements FilterHandler {

  final ContentPane pane;

  ContentPaneListener(final ContentPane pane) {
    Objects.requireNonNull(pane);
    this.pane = pane;
  }

  @Override
  public void onTypeSelected(final String typeKey) {
    pane.filter.setShariahOnly(Objects.equals("SHARIAH", typeKey));
    refreshDetail();
  }

  @Override
  public void onSortSelected(final String sortKey) {
    pane.filter.setDescriptionFilter(sortKey);
    refreshDetail();
  }

  @Override
  public void onFilterTextChanged(final String text) {
    pane.filter.setInstrumentFilter(text);
    refreshDetail();
  }

  private void refreshDetail() {
    pane.detailPanel.reload();
  }
}
