/*
 * Panel that shows a scrolling FilterList for a FilterModel. It starts filling the list at
 * construction and again after each search. Filling runs as a large operation through a
 * PopulateTask.
 */
package app.filter.list;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.G.condition.ui.LoadingOverlay;
import CVS.table.filter.header.FilterModel;
import CVS.G.f.c.expression.Variable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

class FilterEditPanel extends ComponentPanel {

  private final FilterList list;
  private final LoadingOverlay loadingPanel;
  private final FilterModel context;

  public FilterEditPanel(FilterModel context) {
    this.context = context;
    this.list = new FilterList(context);
    JScrollPane pane = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    loadingPanel = new LoadingOverlay();
    setLayout(new BorderLayout(5, 5));
    add(pane, BorderLayout.CENTER);
    startPopulate(context.getField(), context.getPossibleValues(), context.getSelectedValues());
  }

  @Override
  public void dispose() {
    // Disposal is skipped whenever canClose() returns true.
    if (canClose()) {
      return;
    }
    list.dispose();
    super.dispose();
  }

  public void showLoading() {
    loadingPanel.showMessage("Loading..");
    loadingPanel.setBackground(Color.WHITE);
    loadingPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
  }

  public void hideLoading() {
    loadingPanel.hideOverlay();
  }

  /**
   * Narrows the model's possible values to those matching the search text, then repopulates with
   * the current selections kept.
   */
  public void loadValues(String search) {
    try {
      Vector possibleValues = context.filterValues(FilterModel.matchesText(search));
      startPopulate(context.getField(), possibleValues, context.getSelectedValues());
    } catch (Throwable e) {
      // Any failure, errors included, is reported and not rethrown, and the list keeps its old
      // model.
      ErrorReporter.report(e, getClass(), "FilterEditPanel - filterPossibleValues() - ");
    }
  }

  private void startPopulate(Variable field, Vector possibleValues, Vector selectedValues) {
    // A new model is built on each call, so the list keeps showing the old one until the task
    // installs this one.
    CheckableListModel lmodel = new CheckableListModel(field, possibleValues, selectedValues);
    ThreadSupport.runLargeOperationAsync(new PopulateTask(this, lmodel, list));
  }

}
