package CVS.account.risk.monitor;

import java.util.Objects;

/**
 * Runs the risk monitor table's exports. An export asked for while the table has no rows yet is
 * kept and written on the next refresh; an email export is then queued for mailing. Nothing is
 * exported once the table is released.
 */
class LegQuote {
    final AccountTable2 table;
    private ExportRequest pending;
    private boolean finished;

    LegQuote(AccountTable2 owner) {
        super();
        table = Objects.requireNonNull(owner);
    }

    synchronized void export(ExportRequest request) {
        if (finished || request == null)
            return;
        if (table.getRowCount() == 0) {
            pending = request;
            return;
        }
        write(request);
    }

    /** The table's rows changed: a kept export is written now. */
    synchronized void refresh() {
        if (finished || pending == null || table.getRowCount() == 0)
            return;
        ExportRequest request = pending;
        pending = null;
        write(request);
    }

    /** The table is released: a kept export is dropped. */
    synchronized void markFinished() {
        finished = true;
        pending = null;
    }

    private void write(ExportRequest request) {
        table.exportToXls(request);
        if (request.getDestination() == ExportDestination.EMAIL) {
            DelayedEmailQueue.getInstance().enqueue(request.getRecipients(), request.getSheetName(), request.getFilePath());
        }
    }
}
