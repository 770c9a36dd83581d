package CVS.timesales;

import CVS.util.WorkerThread;

class RefreshThread extends WorkerThread {

    RefreshMonitor monitor;

    /**
     * Make this method visible to the outside class. 
     * @see WorkerThread#isFinished()
     */
    @Override
    public boolean isFinished() {
        return super.isFinished();
    }

    /**
     * Do the actual repainting of the rows inside the chart.
     */
    @Override
    protected void doWork() {
        // After running is cleared, the loop ends within one more sleep and pass.
        while (this.monitor.running) {
            try {
                WorkerThread.sleep(this.monitor.intervalMs);
            } catch (Exception e) {
            }
            // Checked after the sleep so that a finished thread does not paint again.
            if (isFinished()) {
                break;
            }
            // Rows are refreshed only while the model is updating, but the chart is repainted on
            // every pass.
            if (this.monitor.owner.chart != null && this.monitor.owner.tradeModel != null) {
                if (this.monitor.owner.chart.getModel().isUpdating()) {
                    this.monitor.owner.chart.refreshRows();
                }
            }
            // repaint the panel afterwards
            if (this.monitor.owner.chart != null) {
                this.monitor.owner.chart.invalidate();
                this.monitor.owner.chart.repaint();
            }
        }
    }
}
