/*
 * Runs one strategies search for StrategiesPane as a LargeOperation, with the criteria captured
 * when the pane started it. prepare disables the pane's filter controls and selector, and doWork
 * queries a new StrategiesSearcher into results. complete loads the results into the selector,
 * reselects the pane's selectedContracts, re-enables the controls and republishes the selection.
 * results is set in doWork and read in complete, so complete relies on doWork having run first.
 */
package CVS.contract.lookup;

import CVS.collections.ObjectList;
import CVS.contract.lookup2.SearchType;
import CVS.contract.lookup2.StrategiesSearcher;
import CVS.util.LargeOperation;

class StrategiesSearchTask extends LargeOperation
{
  private ObjectList results;
  final SearchType mode;
  final String filter;
  final boolean includeFutures;
  final boolean includeOptions;
  final boolean includePacked;
  final boolean includeCovered;
  final StrategiesPane pane;

  StrategiesSearchTask(StrategiesPane pane, SearchType mode, String filter,
      boolean includeFutures, boolean includeOptions, boolean includePacked,
      boolean includeCovered)
  {
    this.mode = mode;
    this.filter = filter;
    this.includeFutures = includeFutures;
    this.includeOptions = includeOptions;
    this.includePacked = includePacked;
    this.includeCovered = includeCovered;
    this.pane = pane;
  }

  @Override
  public void prepare()
  {
    // The apply and lookup buttons are not disabled here.
    this.pane.searchModeBox.setEnabled(false);
    this.pane.contractsPanel.setEnabled(false);
    this.pane.futuresCheckBox.setEnabled(false);
    this.pane.optionsCheckBox.setEnabled(false);
    this.pane.packedCheckBox.setEnabled(false);
    this.pane.coveredCheckBox.setEnabled(false);
    this.pane.searchField.setEnabled(false);
  }

  @Override
  public void doWork()
  {
    StrategiesSearcher searcher = new StrategiesSearcher();
    this.results = searcher.searchStrategies(this.mode, this.filter,
        this.includeFutures, this.includeOptions, this.includePacked,
        this.includeCovered);
    // A null result becomes an empty list, so complete can always call getView and release on it.
    if (this.results == null)
      this.results = new ObjectList(0);
    // The searcher is released only after its results have been stored.
    searcher.release();
  }

  @Override
  public void complete()
  {
    this.pane.contractsPanel.setStrategies(this.results.getView());
    // Reapplies the pane's remembered selection to the freshly loaded rows.
    this.pane.contractsPanel.setSelectedStrategies(this.pane.selectedContracts
        .getView());
    this.results.release();
    this.pane.searchModeBox.setEnabled(true);
    this.pane.contractsPanel.setEnabled(true);
    this.pane.futuresCheckBox.setEnabled(true);
    this.pane.optionsCheckBox.setEnabled(true);
    this.pane.packedCheckBox.setEnabled(true);
    this.pane.coveredCheckBox.setEnabled(true);
    this.pane.searchField.setEnabled(true);
    this.pane.searchField.selectAll();
    this.pane.searchField.requestFocus();
    // Reads the selection back from the selector, so selectedContracts matches what the selector
    // actually selected among the new results.
    this.pane.refreshSelection();
    this.pane.notifySelectionChanged();
  }
}
