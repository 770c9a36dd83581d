/*
 * Carries tooltip text from the tooltip thread. The table's setToolTipText applies the text
 * directly once it is called on the event thread.
 */
package CVS.quotes;

import CVS.util.RunnableTask;

class ShowTooltipTask
    extends RunnableTask
{
    /**
     * Creates a new ShowTooltipTask object.
     */
    ShowTooltipTask(DataSourceTable table, String s)
    {
        super();


        this.text = s;
        this.table = table;
    }

    @Override
    public void execute()
    {
        table.setToolTipText(text);
    }
    final String text;
    final DataSourceTable table;
}
