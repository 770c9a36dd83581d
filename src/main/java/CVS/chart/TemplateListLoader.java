package CVS.chart;

import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.util.Objects;
import java.util.Vector;

class TemplateListLoader extends WorkerThread
{
    final TemplateDialog owner;

    TemplateListLoader(TemplateDialog dialog)
    {
        super();
        Objects.requireNonNull(dialog);
        this.owner = dialog;
    }

    /**
     * Loads the names on a worker thread; the event thread replaces the placeholder with them.
     */
    @Override
    protected void doWork() {
        Vector result = this.owner.loadTemplateNames();
        SwingUtils.invokeLater(() -> this.owner.templateList.setListData(result));
    }
}
