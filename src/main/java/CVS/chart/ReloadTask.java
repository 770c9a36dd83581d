/*
 * Each timer firing starts a new worker thread that reloads the owning scheduler's chart.
 */
package CVS.chart;

import CVS.AppContext;

class ReloadTask extends AppContext.ScheduledTask {
 final ReloadScheduler owner;

 ReloadTask(ReloadScheduler owner) {
  super();
  this.owner = owner;
 }

 @Override
 public void execute() {
  new ReloadThread(this, "Chart - reload").start();
 }

}
