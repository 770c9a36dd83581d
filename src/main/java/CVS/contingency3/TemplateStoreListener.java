/*
 * Callback contract for changes to a template store: a template added, a template removed, or a
 * full refresh.
 */
package CVS.contingency3;

public abstract interface TemplateStoreListener
{
    //          -------- methods ----------

    public abstract void onTemplateAdded(ContingencyTemplate2 template);

    public abstract void onTemplateRemoved(ContingencyTemplate2 template);

    public abstract void onRefresh();
}
