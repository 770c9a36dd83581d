/*
 * Shows a one-step filter popup prefilled with a field name and value, built around a single
 * ConditionPanel. The constructor sets the operator before the panel is refreshed, so refresh
 * shows the preselected operator and value. Finish, which is the relabelled Next button, commits
 * the term, flushes the model and closes with the finished flag set. Cancel just closes and leaves
 * finished false.
 */
package CVS.G.f.a.orderentry;

import CVS.G.b.a.editor.WizardStep;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.filter.manager.FilterException;
import CVS.G.filter.manager.FilterManager2;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import app.expr.model.ExpressionException;

public class QuickFilterWizard extends AbstractWizard
{
    /**
     * Package-visible so FocusOnFieldListener can reach the value input.
     */
    ConditionPanel conditionPanel;
    private WizardButtonBar buttonBar;
    
    public QuickFilterWizard( String fieldName , String value , FilterManager2 context , boolean showValueField ) throws FilterException
    {
        super( context );
        // The panel is created before the model is filled so that its value label can be
        // relabelled below; its layout is built later, by showStep.
        conditionPanel = new ConditionPanel( this , showValueField );

        try {
            // quick filter state initializer
            if (  context.getFilterType( fieldName ) == ValueType.STRING && ! showValueField ) {
                filterModel.setOperator( Operator.STARTS_WITH );
                conditionPanel.getValueLabel().setText( Messages.getMessage("General",
                                                                            "id_begins_with") + ":" );
            } else if ( ! showValueField ) {
                conditionPanel.getValueLabel().setText( "Equals With:" );
                filterModel.setOperator( Operator.EQUALS );
            } else {
                filterModel.setOperator( Operator.EQUALS );
            }

            // If any setter throws ExpressionException, the setters after it are skipped and the
            // wizard is still built with the model as far as it got.
            filterModel.setName( fieldName );
            filterModel.setValue( value );
            // The EOF modifier marks this condition as ended, as NewFilterWizard does when a
            // condition is finished.
            filterModel.setModifier( Operator.EOF );
        } catch ( ExpressionException exception ) {
            // ignore
        }

        // quick filter : build the interface
        buttonBar = new WizardButtonBar();
        buttonBar.addListener( getActionListener() );
        buttonBar.setBorder( BorderFactory.createEmptyBorder( 0 , 10 , 10 , 10 ) );
        showStep( WizardStep.QUICK_FILTER );
        setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );
    }

    public void showStep( WizardStep step )
    {
        this.step = step;
        removeAll();
        setLayout( new BorderLayout() );
        // Back stays disabled because there is no earlier step, and Next is relabelled Finish.
        buttonBar.disableControl( WizardButtonBar.BACK );
        buttonBar.renameControl( WizardButtonBar.BACK , Messages.getMessage( "General",
                                                                             "Back" ) );
        buttonBar.enableControl( WizardButtonBar.NEXT );
        buttonBar.renameControl( WizardButtonBar.NEXT , Messages.getMessage( "General" ,
                                                                             "Finish" ) );
        buttonBar.enableControl( WizardButtonBar.CANCEL );
        buttonBar.renameControl( WizardButtonBar.CANCEL ,
                                 Messages.getMessage( "General" , "Cancel" ) );
        buttonBar.onAction();
        // refresh builds the input field and operator list from the model filled in the
        // constructor.
        conditionPanel.refresh();
        add( buttonBar , BorderLayout.SOUTH );
        add( conditionPanel , BorderLayout.CENTER );
        setTitle( Messages.getMessage( "General" , "id_quick_filter" ) );
        invalidate();
        updateUI();
        repaint();
        // The added listener moves focus into the value input when its onBegin fires.
        addListener( new FocusOnFieldListener( this ) );
    }

    @Override
    public void updateDescription()
    {
        // not implemented
    }

    @Override
    public WizardButtonBar getButtonBar()
    {
        return buttonBar;
    }

    @Override
    protected void onCommand( String command )
    {
        if ( command.equals( WizardButtonBar.CANCEL ) ) {
            requestClose(); // close the quick filter wizard
        } else if ( command.equals( WizardButtonBar.NEXT ) ) {
            // finished is set before the model is committed and flushed, so callers see a finished
            // wizard once the popup closes.
            finished = true; // flag quick filter as finished
            filterModel.commitTerm(); // continuing current condition
            filterModel.flush(); // reset filter state
            requestClose(); // close the quick filter wizard
        } else {
            super.onCommand( command );
        }
    }
}
