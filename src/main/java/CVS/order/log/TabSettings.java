package CVS.order.log;

import java.awt.Toolkit;

/**
 * What a copy of a log table takes along: the tab or session shown, which trading events were
 * shown, the filter and the rows and columns. It builds the clipboard content once and puts it
 * on the system clipboard.
 */
class TabSettings {
    /** whether live and paper trading events were shown when the copy was made */
    final boolean showLive;
    final boolean showPaper;
    private ClipboardTransfer transfer;

    /**
     * A copy of a tab of the activity panel: tab 0 holds the live trading events, tab 1 the paper
     * ones (OrderActivityPanel's order); ClipboardTransfer heads tab 0 as paper, any other as live.
     */
    TabSettings(int tab, String filter, GridTableModel model, int[] rows, int[] columns) {
        this.showLive = tab == 0;
        this.showPaper = tab == 1;
        this.transfer = new ClipboardTransfer(this, showPaper ? 0 : 1, filter, model, rows, columns);
    }

    /**
     * A copy of an archived session.
     */
    TabSettings(String sessionName, boolean showLive, boolean showPaper, String filter, GridTableModel model, int[] rows, int[] columns) {
        this.showLive = showLive;
        this.showPaper = showPaper;
        this.transfer = new ClipboardTransfer(this, sessionName, filter, model, rows, columns);
    }

    void copyToClipboard() {
        if (transfer != null) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transfer, transfer);
        }
    }

    void export() {
        copyToClipboard();
    }

    /**
     * Drops this object's hold on the content; the clipboard keeps its own.
     */
    void release() {
        transfer = null;
    }
}
