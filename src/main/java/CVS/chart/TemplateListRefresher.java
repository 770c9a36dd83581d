/*
 * Template change listener that reloads the dialog's template list from loadTemplateNames and
 * repaints the dialog on each change.
 */
package CVS.chart;

import java.util.Objects;

class TemplateListRefresher implements TemplateChangeListener
{
    final NewSpreadDialog owner;

    TemplateListRefresher(
        NewSpreadDialog owner )
    {
        Objects.requireNonNull( owner );
        this.owner = owner;
    }


    @Override
    public void onChanged()
    {
        owner.templateList.setListData( owner.loadTemplateNames() );
        owner.repaint();
    }

}
