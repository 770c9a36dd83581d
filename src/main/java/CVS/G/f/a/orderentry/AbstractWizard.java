/*
 * Holds the state that every filter wizard popup shares: the filter compiler context, the
 * expression being built, the filter name, the current step and a completion flag. Subclasses lay
 * out their steps and react to button commands in onCommand. They report the result through
 * isFinished and getFilterModel once the popup closes.
 */
package CVS.G.f.a.orderentry;

import CVS.G.b.a.editor.WizardStep;
import CVS.ComponentsV2.PopupContent;
import CVS.G.filter.manager.FilterException;
import CVS.G.filter.manager.FilterManager2;
import app.expr.model.Expression;

/**
 * Filter wizard abstraction
 */

public abstract class AbstractWizard extends PopupContent
{
    protected WizardStep step; // current filter creation state / step
    protected boolean finished; // wizard completion flag
    protected FilterManager2 context; // filter compiler context
    protected Expression filterModel; // attribute / operator / value model
    protected String filterName; // filter name model
    
    protected AbstractWizard( FilterManager2 context ) throws FilterException
    { // validate filter compiler context
        // A null context is rejected before any field is set, because the expression model is
        // built from it and ConditionPanel later asks it for field types.
        if ( context == null ) {
            throw new FilterException( "Wizard dialog cannot be created !" );
        }
        this.context = context;
        finished = false;
        filterModel = new Expression( context );
        filterName = null;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public Expression getFilterModel()
    {
        return filterModel;
    }

    public String getFilterText()
    {
        return filterModel.toString();
    }

    public String getFilterName()
    {
        return filterName;
    }

    public void setFilterName( String filterName )
    {
        this.filterName = filterName;
    }

    public WizardStep getStep()
    {
        return step;
    }

    public FilterManager2 getContext()
    {
        return context;
    }

    /**
     * Sends the NEXT command through onCommand just as a button press would, so the subclass's
     * validation and step change run.
     */
    public void pressNext()
    {
        onCommand( WizardButtonBar.NEXT );
    }

    public abstract void updateDescription();

    public abstract WizardButtonBar getButtonBar();
}
