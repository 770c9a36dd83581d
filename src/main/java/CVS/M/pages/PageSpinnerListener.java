/*
 * Connects the page spinner of a PagesDialog to its page manager. On Enter, or on an action
 * carrying the dialog's editor id, it reads the spinner value. When that value differs from the
 * dialog's current page, it records the value and shows that page.
 */
package CVS.M.pages;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class PageSpinnerListener implements StringActionListener, StartStopListener {
    final PagesDialog dialog;

    PageSpinnerListener(final PagesDialog dialog) {
        super();
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(final String id) {
        // Reacts only to the id the dialog gave its spinner; other ids are ignored.
        if ("Page_Editor".equals(id)) {
            final int sel = this.dialog.pageSpinner.getValue();
            if (sel != this.dialog.currentPage) {
                this.dialog.currentPage = sel;
                this.dialog.pageEditor.showPage(this.dialog.currentPage);
            }
        }
    }

    /** Enter in the page editor shows the page it holds. */
    @Override
    public void onStart() {
        actionPerformed("Page_Editor");
    }

    /** Escape leaves the current page as it is. */
    @Override
    public void onStop() {
    }
}
