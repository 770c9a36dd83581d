/*
 * Swing row that pairs a label with a combo box of the two SearchType values, laid out left to
 * right with trailing glue. A SearchTypeListener on the combo calls notifyListeners when the
 * selection changes. That call passes each registered StringActionListener the panel's component
 * name rather than the new value, so callers read the selection back with getSearchType. Failures
 * while getting, setting or notifying are reported through ErrorReporter instead of propagating.
 */
package CVS.contract.lookup2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class SearchTypePanel
    extends ComponentPanel {

    private String componentName;

    private ObjectList listeners;

    private TextComboBox searchTypeCombo;
    private SearchTypeListener listener;

    public SearchTypePanel( String name ) {
        this.componentName = name;
        // Starts with capacity for one entry and holds the StringActionListener instances given to
        // addListener.
        listeners = new ObjectList( 1 );

        AutoSizeLabel lblSearchType = new AutoSizeLabel( Messages.getMessage( "General", "id_strategy_lookup_lbl_1" ) );

        searchTypeCombo = new TextComboBox( name );
        searchTypeCombo.addItem( SearchType.STRATEGIES_THAT_START_WITH );
        searchTypeCombo.addItem( SearchType.QUOTED_INSTRUMENT_THAT_CONTAIN );
        searchTypeCombo.resizeToContents();

        FontMetrics fontMetrics = getFontMetrics( searchTypeCombo.getFont() );
        // Fixes the combo height at the font's line height plus 5 pixels; for example, 16 + 5
        // gives 21.
        searchTypeCombo.setFixedHeight( fontMetrics.getHeight() + 5 );

        setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );

        add( lblSearchType );
        add( Box.createHorizontalStrut( 5 ) );
        add( searchTypeCombo );
        add( Box.createHorizontalGlue() );

        listener = new SearchTypeListener( this );
        searchTypeCombo.addComboListener( listener );
    }

    @Override
    public void destroy() {
        // Teardown is skipped entirely when canClose returns true; otherwise the combo listener is
        // detached before the combo is disposed.
        if( canClose() ) {
            return;
        }

        searchTypeCombo.removeComboListener( listener );
        listener = null;

        searchTypeCombo.dispose();
        listeners.release();
        super.destroy();
    }

    public SearchType getSearchType() {
        SearchType searchType = null;

        try {
            searchType = ( SearchType ) searchTypeCombo.getSelectedItem();
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - get value from the search type field" );
        }

        // Falls back to the first search type when nothing is selected or the read failed, so
        // callers never receive null.
        if( searchType == null ) {
            searchType = SearchType.STRATEGIES_THAT_START_WITH;
        }

        return( searchType );
    }

    public void setSearchType( SearchType searchType ) {
        try {
            // A null argument is ignored and the current selection stays as it is.
            if( searchType != null ) {
                searchTypeCombo.setSelectedItem( searchType );
            }
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - set value to the search type field" );
        }
    }

    public void addListener( StringActionListener listener ) {
        listeners.add( listener );
    }

    public void removeListener( StringActionListener listener ) {
        listeners.remove( listener );
    }

    /**
     * A listener that throws ends the loop, so the listeners after it are not notified.
     */
    final void notifyListeners() {
        try {
            for( int ii = 0; ii < listeners.size(); ii++ ) {
                StringActionListener listener = ( StringActionListener ) listeners.get( ii );
                listener.actionPerformed( componentName );
            }
        }
        catch( Throwable e ) {
            ErrorReporter.report( e, getClass(), "Contract Lookup - notify from the search type field" );
        }

    }

    @Override
    public void setEnabled( boolean value ) {
        super.setEnabled( value );

        // The null check covers calls made before the constructor has created the combo.
        if( searchTypeCombo != null ) {
            searchTypeCombo.setEnabled( value );
        }
    }

}
