/*
 * Popup dialog for editing the list of forward curves, with one CurveSettingsPanel row per curve
 * laid out side by side. Rows come from the given descriptor list or, when it supplies none, from
 * four built-in defaults. Every row reports toggles to this panel and text edits through the
 * shared document listener, and both paths re-run the Ok check. Insert adds at the end and remove
 * takes the last row, after which the rows panel is rebuilt from scratch. After closing, callers
 * read isAccepted and getCurves to obtain a fresh descriptor list.
 */
package CVS.forwardcurve;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class ForwardCurvePanel extends PopupContent implements StartStopListener, CurveEnabledListener {

    /**
     * Also the first palette entry, so the first default row and the first inserted colour slot
     * use it.
     */
    public static final java.awt.Color firstCurveColor = Color.GREEN;

    private ForwardCurveDocumentListener documentListener;

    /**
     * Set only by the Ok and Cancel commands and read through isAccepted after closing.
     */
    private boolean okPressed;

    private OkCancelPane buttonBar;

    /**
     * Settings rows, one per curve
     */
    private ObjectList curveRows;

    /**
     * Holds the settings rows side by side
     */
    private ComponentPanel rowsPanel;
    private IconButton insertButton;
    private IconButton removeButton;
    private AutoSizeLabel headerLabel;

    /**
     * Row palette, which also caps the row count: insert stays enabled only while there are fewer
     * rows than colours here (six).
     */
    private Color curveColors[] = new Color[] { firstCurveColor, Color.RED, new Color(0x3333FF), new Color(0xFF00CC), Color.YELLOW, Color.ORANGE };

    public ForwardCurvePanel( ForwardCurveDescriptorList settings ) {

        super();

        setTitle( Messages.getMessage( "General", "Curves" ) );

        buttonBar = new OkCancelPane( BoxLayout.X_AXIS, 10 );
        buttonBar.disableControl( "Ok" );

        insertButton = new IconButton( "insert_before", IconLoader.loadIconPixels( "plus", 25, 25 ) );
        removeButton = new IconButton( "remove", IconLoader.loadIconPixels( "minus", 25, 25 ) );

        headerLabel = new AutoSizeLabel( Messages.getMessage( "General", "id_roots_for_forward_curve_question" ) );

        // Initial capacity is the number of stored descriptors, or one when there are no settings.
        curveRows = new ObjectList( settings == null ? 1 : settings.getCurves().size() );

        documentListener = new ForwardCurveDocumentListener( this );

        // Each stored descriptor gets its own row wired to both listeners before Ok is evaluated,
        // so Ok starts enabled if any restored row is enabled and has a security.
        if( settings != null ) {
            ObjectListView curveSettings = settings.getCurves();
            for( int i = 0; i < curveSettings.size(); i++ ) {
                CurveDescriptor curve = (CurveDescriptor)curveSettings.get( i );

                CurveSettingsPanel curveRow = new CurveSettingsPanel( this );
                curveRow.setCurve( curve );

                curveRow.addValueListener( this );
                curveRow.addDocumentListener( documentListener );

                curveRows.add( curveRow );
            }

            updateOkButton();
        }

        // An empty result, from null or empty settings, is replaced by the default rows. Ok is not
        // re-evaluated after that, so it keeps its earlier state until a listener or onStart
        // refreshes it.
        if( curveRows.size() == 0 ) {
            ObjectListView defaultCurves = createDefaultCurves();
            curveRows.addAll( defaultCurves );
        }

        rowsPanel = new ComponentPanel();
        populateRows();

        buildUi();
        updateButtonStates();

        // The action listeners are attached after the layout exists, and destroy detaches the same
        // getActionListener() instances.
        buttonBar.addListener( getActionListener() );

        insertButton.addFireListener( getActionListener() );
        removeButton.addFireListener( getActionListener() );
    }

    @Override
    public void destroy() {
        if( canClose() ) {
            return;
        }

        insertButton.removeFireListener( getActionListener() );
        removeButton.removeFireListener( getActionListener() );

        buttonBar.removeListener( getActionListener() );

        // Each row is unhooked from both listeners before it is destroyed, and then the row list
        // itself is released.
        for( int i = 0; i < curveRows.size(); i++ ) {
            CurveSettingsPanel curveRow = (CurveSettingsPanel)curveRows.get( i );

            curveRow.removeValueListener( this );
            curveRow.removeDocumentListener( documentListener );
            curveRow.destroy();
        }

        curveRows.release();
        documentListener = null;

        rowsPanel.destroy();
        insertButton.dispose();
        removeButton.dispose();
        buttonBar.destroy();

        super.destroy();
    }

    /**
     * Places the header label centred at the top, the rows plus a vertical insert/remove column in
     * the centre, and the Ok/Cancel bar at the bottom.
     */
    private void buildUi() {

        insertButton.moveBy( 40, 40 );
        removeButton.moveBy( 40, 40 );

        buttonBar.setBorder( BorderFactory.createEmptyBorder( 7, 5, 5, 5 ) );

        ComponentPanel buttonsPanel = new ComponentPanel();
        buttonsPanel.setLayout( new BoxLayout( buttonsPanel, BoxLayout.Y_AXIS ) );

        buttonsPanel.add( Box.createVerticalGlue() );
        buttonsPanel.add( insertButton );
        buttonsPanel.add( Box.createVerticalStrut( 5 ) );
        buttonsPanel.add( removeButton );
        buttonsPanel.add( Box.createVerticalGlue() );

        // The button column is given the insert button's preferred width.
        buttonsPanel.setWidth2( insertButton.getPreferredSize().width );

        ComponentPanel centerPanel = new ComponentPanel();
        centerPanel.setLayout( new BoxLayout( centerPanel, BoxLayout.X_AXIS ) );
        centerPanel.add( rowsPanel );
        centerPanel.add( buttonsPanel );

        ComponentPanel headerPanel = new ComponentPanel();
        headerPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        headerPanel.setLayout( new BoxLayout( headerPanel, BoxLayout.X_AXIS ) );
        headerPanel.add( Box.createHorizontalGlue() );
        headerPanel.add( Box.createHorizontalStrut( 5 ) );
        headerPanel.add( headerLabel );
        headerPanel.add( Box.createHorizontalStrut( 5 ) );
        headerPanel.add( Box.createHorizontalGlue() );

        setLayout( new BorderLayout( 10, 10 ) );
        add( headerPanel, BorderLayout.NORTH );
        add( centerPanel, BorderLayout.CENTER );
        add( buttonBar, BorderLayout.SOUTH );

        setBorder( BorderFactory.createEmptyBorder( 10, 5, 5, 5 ) );
    }

    /**
     * Appends each row followed by a 5-pixel gap, a vertical separator and another gap, so a
     * separator also follows the last row. Callers must call removeAll first when repopulating, or
     * the gaps and separators pile up.
     */
    private void populateRows() {
        rowsPanel.setLayout( new BoxLayout( rowsPanel, BoxLayout.X_AXIS ) );
        for( int i = 0; i < curveRows.size(); i++ ) {
            CurveSettingsPanel curveRow = (CurveSettingsPanel)curveRows.get( i );

            rowsPanel.add( curveRow );
            rowsPanel.add( Box.createHorizontalStrut( 5 ) );
            rowsPanel.add( new ToolsBarSeparator( Orientation.VERTICAL ) );
            rowsPanel.add( Box.createHorizontalStrut( 5 ) );
        }
    }

    /**
     * Builds four rows coloured with the first four palette entries, and only the first starts
     * enabled. The second gets line width 7, and the third and fourth get line styles from
     * ChartUtils.monthsAgo with 1 and 3. The rows are wired to both listeners here because they
     * bypass the settings loop.
     */
    private ObjectListView createDefaultCurves() {

        ObjectList defaultCurves = new ObjectList();

        CurveSettingsPanel r1 = new CurveSettingsPanel( this );
        r1.setColor( curveColors[ 0 ] );
        r1.addValueListener( this );
        r1.addDocumentListener( documentListener );
        r1.setCurveEnabled( true );
        defaultCurves.add( r1 );

        CurveSettingsPanel r2 = new CurveSettingsPanel( this );
        r2.setColor( curveColors[ 1 ] );
        r2.addValueListener( this );
        r2.addDocumentListener( documentListener );
        r2.setCurveEnabled( false );
        r2.setLineWidth( 7 );
        defaultCurves.add( r2 );

        CurveSettingsPanel r3 = new CurveSettingsPanel( this );
        r3.setColor( curveColors[ 2 ] );
        r3.addValueListener( this );
        r3.addDocumentListener( documentListener );
        r3.setCurveEnabled( false );
        r3.setLineStyle( ChartUtils.monthsAgo( 1 ) );
        defaultCurves.add( r3 );

        CurveSettingsPanel r4 = new CurveSettingsPanel( this );
        r4.setColor( curveColors[ 3 ] );
        r4.addValueListener( this );
        r4.addDocumentListener( documentListener );
        r4.setCurveEnabled( false );
        r4.setLineStyle( ChartUtils.monthsAgo( 3 ) );
        defaultCurves.add( r4 );

        return defaultCurves.getView();
    }

    /**
     * With six colours, one row disables remove and six rows disable insert. For example, three
     * rows leave both enabled.
     */
    private void updateButtonStates() {
        insertButton.setEnabled( curveRows.size() < curveColors.length );
        removeButton.setEnabled( curveRows.size() > 1 );
    }

    public boolean isAccepted() {
        return okPressed;
    }

    /**
     * Builds a new descriptor list from each row's current descriptor, skipping rows that yield
     * none. If no row yields one, the empty list is released and null is returned, so callers must
     * handle null.
     */
    public ForwardCurveDescriptorList getCurves() {

        ForwardCurveDescriptorList curves = new ForwardCurveDescriptorList();
        for( int i = 0; i < curveRows.size(); i++ ) {
            CurveDescriptor curve = ( (CurveSettingsPanel)curveRows.get( i ) ).getCurve();
            if( curve != null ) curves.addCurve( curve );
        }

        if( curves.getCurves().size() == 0 ) {
            curves.release();
            return null;
        }

        return curves;
    }

    @Override
    protected void beforeShow() {
        onAction();
    }

    @Override
    protected void onCommand( String command ) {
        // Ok and Cancel both close the popup and differ only in the accepted flag.
        if( command.equals( "Ok" ) ) {
            okPressed = true;

            requestClose();

        }
        else if( command.equals( "Cancel" ) ) {
            okPressed = false;

            requestClose();

        }
        else if( command.equals( "insert_before" ) ) {
            CurveSettingsPanel row = new CurveSettingsPanel( this );

            // the new row starts from the curve of the last row
            CurveSettingsPanel clipRow = (CurveSettingsPanel)curveRows.last();
            if( clipRow != null ) {
                CurveDescriptor clipCurve = clipRow.getCurve();
                if( clipCurve != null ) row.setCurve( clipCurve );
            }

            // The colour index is the row count before adding, modulo the palette size. For
            // example, four existing rows give index 4 (yellow), and six rows would wrap to index
            // 0.
            int color = curveRows.size() % curveColors.length;
            row.setColor( curveColors[ color ] );

            row.addValueListener( this );
            row.addDocumentListener( documentListener );

            curveRows.add( row );

            updateButtonStates();

            // The rows panel is cleared and rebuilt from curveRows, then revalidated so the layout
            // picks up the changed row count.
            rowsPanel.removeAll();
            populateRows();
            rowsPanel.revalidate();

            ForwardCurvePanel.this.onAction();

        }
        else if( command.equals( "remove" ) ) {
            // The last row is always the one removed, and nothing happens when the list is empty.
            CurveSettingsPanel row = (CurveSettingsPanel)curveRows.last();
            if( row == null ) {
                return;
            }

            curveRows.removeIdentity( row );

            // The row leaves the list before its listeners are removed and it is destroyed, so the
            // rebuild below no longer includes it.
            row.removeValueListener( this );
            row.removeDocumentListener( documentListener );
            row.destroy();

            updateButtonStates();

            rowsPanel.removeAll();
            populateRows();
            rowsPanel.revalidate();

            ForwardCurvePanel.this.onAction();
        }
        else {
            super.onCommand( command );
        }
    }

    /**
     * Re-evaluates Ok first, then accepts the dialog as if Ok were pressed, but only when at least
     * one row is enabled with a security; otherwise nothing happens.
     */
    @Override
    public void onStart() {
        refreshOkState();
        if( buttonBar.isControlEnabled( "Ok" ) ) {
            onCommand( "Ok" );
        }
    }

    @Override
    public void onStop() {
        // Stopping always acts as Cancel, clearing the accepted flag and closing.
        onCommand( "Cancel" );
    }

    private void updateOkButton() {
        setOkButtonState( hasValidCurves() );
    }

    /**
     * Does nothing when there is no button bar or when the button already has the wanted state, so
     * repeated refreshes cause no redundant enable or disable calls.
     */
    private void setOkButtonState( boolean enabled ) {
        if( buttonBar == null ) return;

        if( buttonBar.isControlEnabled( "Ok" ) == enabled ) return;

        if( enabled ) {
            buttonBar.enableControl( "Ok" );
        }
        else {
            buttonBar.disableControl( "Ok" );
        }
    }

    /**
     * Package-level entry point used by ForwardCurveDocumentListener.
     */
    final void refreshOkState() {
        updateOkButton();
    }

    @Override
    public void onCurveToggled( boolean curveEnabled ) {
        updateOkButton();
    }

    /**
     * Returns true as soon as one row has a security and is enabled. A missing or empty row list,
     * or rows that are all disabled or lack a security, give false.
     */
    private boolean hasValidCurves() {

        if( curveRows == null || curveRows.size() == 0 ) {
            return false;
        }

        boolean enableStart = false;

        for( int i = 0; i < curveRows.size(); i++ ) {
            CurveSettingsPanel row = (CurveSettingsPanel)curveRows.get( i );
            if( row != null && row.getSecurity() != null && row.isCurveEnabled() ) {
                enableStart = true;
                break;
            }
        }

        return enableStart;
    }
}
