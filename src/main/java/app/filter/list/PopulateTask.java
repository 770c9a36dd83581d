/*
 * Fills a CheckableListModel as a large operation: prepare shows the loading message, doWork
 * populates the model, and complete hides the message.
 */
package app.filter.list;

import CVS.util.LargeOperation;

class PopulateTask extends LargeOperation {

  private final CheckableListModel model;
  private final FilterList list;
  private final FilterEditPanel panel;

  public PopulateTask(FilterEditPanel panel, CheckableListModel model, FilterList list) {
    this.panel = panel;
    this.model = model;
    this.list = list;
  }

  @Override
  public void prepare() {
    panel.showLoading();
  }

  @Override
  public void doWork() {
    model.populate();
  }

  @Override
  public void complete() {
    panel.hideLoading();
    // The list gets the model only after doWork has filled it.
    list.setModel(model);
  }
}
