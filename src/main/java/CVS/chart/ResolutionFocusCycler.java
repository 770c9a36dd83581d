/*
 * Moves keyboard focus among three targets of the new spread dialog: the formula or first-leg
 * field, the resolution type field and the resolution range field. Until advance is first called,
 * each focus request only records its target in step. advance marks the cycler active and replays
 * the recorded request, and after that every request moves focus at once. A failure while
 * preparing a field's contents is reported through ErrorReporter, and the focus request still
 * happens.
 */
package CVS.chart;

import CVS.ComponentsV2.editors.CVSEditor;

import java.util.Objects;

/** Moves the focus between the input fields of the
  * new spread dialog; until activated, it only remembers
  * which field was requested last.
  */ 
class ResolutionFocusCycler extends CVS.LifecycleObject
{
    /**
     * Step codes for the three targets. step starts at actionStep, so advance with no earlier
     * request focuses the formula or leg field.
     */
    private byte actionStep = 0;
    private byte typeStep   = 1;
    private byte rangeStep  = 2;
    /**
     * False until advance runs; nothing in this class sets it back to false.
     */
    private boolean active;
    private byte step       = actionStep;
    final NewSpreadDialog owner;

    public ResolutionFocusCycler( NewSpreadDialog owner )
    {
        super();
        Objects.requireNonNull( owner );
        this.owner = owner;
    }


    @Override
    public void release()
    {
        if( isReleased2() ) return;

        super.release();
    }


    public void focusAdvancedFormula()
    {
        if( active )
        {
            // In formula mode, the Advanced Formula editor gets focus after its text is
            // reselected; otherwise focus goes to the first leg field.
            if( owner.isFormula() )
            {
                try {
                    ((CVS.ComponentsV2.editors.EditorField)
                    owner.paramSet.getProperty( "Advanced Formula" )
                    .getOrCreateComponent())
                    .reselect();
                } 
                catch( Throwable t )
                {
                    CVS.util.ErrorReporter.report( t,
                                                   getClass(),
                                                   "new spread dialog: "
                                                   + "clear selection "
                                                   + "in resolution range field" );
                }

                owner.paramSet.getProperty( "Advanced Formula" ).getOrCreateComponent().requestFocus();
            }
            else
                owner.leg1Field.requestFocus();
        }
        else
            step = actionStep;
    }


    public void focusResType()
    {
        if( active )
            owner.paramSet.getProperty( "Res Type" ).getOrCreateComponent().requestFocus();
        else
            step = typeStep;
    }


    public void focusResRange( boolean clearExisting )
    {
        if( active )
        {
            try {
                CVSEditor rangeEditor =
                (CVSEditor) owner.paramSet.getProperty( "Res Range" ).getOrCreateComponent();

                // The editor is reset only when clearExisting is false, which is how advance calls
                // it; with true, the field keeps its contents.
                if( ! clearExisting )
                {
                    rangeEditor.reset();
                }
            }
            catch( Throwable t )
            {
                CVS.util.ErrorReporter.report( t,
                                               getClass(),
                                               "new spread dialog: "
                                               + "clear selection "
                                               + "in resolution range field" );
            }
            owner.paramSet.getProperty( "Res Range" ).getOrCreateComponent().requestFocus();
        }
        else
            step = rangeStep;
    }


    /**
     * Once active, focus requests no longer change step, so each further call repeats the target
     * recorded before activation.
     */
    public void advance()
    {
        active = true;

        if( step == actionStep )
        {
            focusAdvancedFormula();
        }
        else
        if( step == typeStep )
        {
            focusResType();
        }
        else
        if( step == rangeStep )
        {
            focusResRange( false );
        }
    }

}
