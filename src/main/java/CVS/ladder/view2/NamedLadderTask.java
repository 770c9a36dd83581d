/*
 * Runs on a named worker thread and calls the ladder table's buildExcelSheet, passing the table's
 * own name.
 */
package CVS.ladder.view2;

class NamedLadderTask extends CVS.util.WorkerThread {

    final PriceLadderPane view;

    NamedLadderTask(PriceLadderPane view, String name) {
        super(name);
        this.view = view;
    }

    @Override
    public void doWork() {
        String instrumentName = view.ladderTable.getName();
        view.ladderTable.buildExcelSheet(instrumentName);
    }

}
