/*
 * Worker thread that runs the chart view's wait-and-load step off the thread that created the
 * view.
 */
package CVS.H.algo.dialogs;

import CVS.util.WorkerThread;

class PopulateChartTask extends WorkerThread {

  final AdvancedPanel chartView;

  PopulateChartTask(AdvancedPanel view, String task) {
    super(task);
    this.chartView = view;
  }

  @Override
  public void doWork() {
    // load data to chart view
    chartView.loadWhenInitialised();
  }

}
