package CVS.chart;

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
     * Runs on a worker thread and replaces the placeholder with the loaded names.
     */
    @Override
    protected void doWork() {
        Vector result = this.owner.loadTemplateNames();
        this.owner.templateList.setListData(result);
    }
}
