/*
 * Bridges combo value events to the owning SearchTypePanel. Only object values are acted on: each
 * is cast to SearchType and turned into a call to the panel's notifyListeners, while string and
 * boolean puts are ignored.
 */
package CVS.contract.lookup2;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class SearchTypeListener
    implements ValueListener {

    final SearchTypePanel panel;

    SearchTypeListener( SearchTypePanel panel ) {
        super();

        Objects.requireNonNull( panel );

        this.panel = panel;
    }

    public void onSearchTypeChanged( String key,
                                     SearchType value ) {
        panel.notifyListeners();
    }

    @Override
    public void putString( String key,
                           String value ) {}

    @Override
    public void putBoolean( String key,
                            boolean value ) {}

    @Override
    public void putObject( String key,
                           Object value ) {
        // A value that is not a SearchType throws ClassCastException here.
        onSearchTypeChanged( key, ( SearchType ) value );
    }

}
