/*
 * Callback with no arguments that SpreadTemplates calls when templates change.
 */
package CVS.chart;

public abstract interface TemplateChangeListener
{
    public abstract void onChanged();
}
