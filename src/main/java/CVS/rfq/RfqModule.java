/*
 * Holds the user's settings for the RFQ view: table columns and look, an account section, the
 * folded state of an expandable pane and an on/off choice for updating linked frames. Settings
 * move in and out as XML through loadSettings and saveSettings, and saveDefaultSettings sends that
 * XML to the service locator. Registered callbacks run after applyColumnChange and copyFrom;
 * setFolded, setColumnModel and loadSettings change state without running them. clone builds a
 * fresh instance with the default columns and then copies the source over it.
 */
package CVS.rfq;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.model.TableSettings;
import CVS.rfq2.Account;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.Executable;
import CVS.xml.XmlNode;

import java.awt.Color;

import javax.swing.JComponent;

/*
 * Model of the RFQ module settings in the user interface.
 */
class RfqModule extends LifecycleObject {

    public static String updateLinkedFramesHint = "Update the linked frames with the new RFQ";

    private RfqTableSettings tableSettings = new RfqTableSettings();

    private Account mmSettings;

    /**
     * Holds Executable callbacks in the order they were added.
     */
    private ObjectList listeners = new ObjectList();

    private boolean expandablePaneFolded;

    private Property updateLinkedFrames;

    /**
     * Sets up twelve columns with their default widths; loadSettings or copyFrom later overwrite
     * them.
     */
    public RfqModule() {
        TableSettings columns = tableSettings.getColumnModel();

        columns.addColumnEntry( "Contract", 100 );
        columns.addColumnEntry( "Side", 50 );
        columns.addColumnEntry( "Type", 100 );
        columns.addColumnEntry( "Qty", 50 );
        columns.addColumnEntry( "Date", 100 );
        columns.addColumnEntry( "Time", 100 );
        columns.addColumnEntry( "Open", 100 );
        columns.addColumnEntry( "Close", 100 );
        columns.addColumnEntry( "High", 100 );
        columns.addColumnEntry( "Low", 100 );
        columns.addColumnEntry( "Bid", 100 );
        columns.addColumnEntry( "Ask", 100 );

        columns.setOddBackground( new Color( 159, 207, 255 ) );

        mmSettings = new Account();

        expandablePaneFolded = false;

        // Starts as "OFF"; isUpdateLinkedFramesOn is true only when the value is exactly "ON".
        updateLinkedFrames = PropertyFactory.getInstance().radioProperty( updateLinkedFramesHint, "OFF" );
    }

    @Override
    public void release() {
        // Repeated release calls do nothing after the first.
        if (isReleased())
            return;

        mmSettings.release();
        tableSettings.release();

        super.release();
    }

    @Override
    public Object clone() {
        // The new instance first gets constructor defaults, then every copied part is overwritten;
        // its own listener list starts empty.
        RfqModule clone = new RfqModule();

        clone.copyFrom( this );

        return clone;
    }

    public void applyColumnChange( ObjectListView dataSource ) {
        tableSettings.getColumnModel().setColumnOrder( dataSource );

        notifyListeners();
    }

    public RfqTableSettings getTableSettings() {
        return tableSettings;
    }

    public TableSettings getColumnModel() {
        return tableSettings.getColumnModel();
    }

    public void setColumnModel( final TableSettings settings ) {
        this.tableSettings.setColumnModel( settings );
    }

    public Account getMmSettings() {
        return mmSettings;
    }

    public void copyFrom( RfqModule module ) {
        // Copying from itself or from null is a no-op and fires no callbacks.
        if ((module == this) || (module == null))
            return;

        tableSettings.copyFrom( module.tableSettings );
        mmSettings.copyFrom( module.mmSettings );

        expandablePaneFolded = module.expandablePaneFolded;

        // Replaces the property object instead of setting its value, so a component obtained
        // earlier from getUpdateLinkedFramesComponent stays tied to the previous object.
        this.updateLinkedFrames = PropertyFactory.getInstance().copyProperty( module.updateLinkedFrames );

        notifyListeners();
    }

    /**
     * Each section is optional. A missing table or account node leaves those settings as they are,
     * a missing pane node resets folded to false, and a missing linked-frames node keeps the
     * current property. Any error is reported and stops loading, leaving earlier sections applied.
     */
    public void loadSettings( XmlNode elem ) {
        try {
            XmlNode node = elem.getChild( "table_settings" );

            if (node != null)
                tableSettings.loadSettings( node );

            node = elem.getChild( "mm_settings" );

            if (node != null)
                mmSettings.loadSettings( node );

            node = elem.getChild( "expandable_pane" );

            if (node != null)
                expandablePaneFolded = Boolean.valueOf( node.getAttribute( "folded" ) );
            else
                expandablePaneFolded = false;

            node = elem.getChild( "update_linked_frames" );

            if (node != null) {
                // Only the first child of the node is read as the property.
                node = (XmlNode) node.getChildren().firstElement();
                this.updateLinkedFrames = PropertyFactory.getInstance().propertyFromElement( node );
            }
        } catch ( Throwable e ) {
            ErrorReporter.report( e, getClass(), "RFQ - load columns and settings from XML" );
        }
    }

    /**
     * Builds a "settings" root holding the table, account, pane and linked-frames nodes in that
     * order. On an error it is reported, and the root is returned with whatever children were
     * added before it.
     */
    public XmlNode saveSettings() {

        XmlNode root = new XmlNode( "settings" );

        try {
            root.addChild( tableSettings.saveSettings() );
            root.addChild( mmSettings.saveSettings() );

            XmlNode rfqSettings = new XmlNode( "expandable_pane" );

            rfqSettings.setAttribute( "folded", Boolean.toString( expandablePaneFolded ) );

            root.addChild( rfqSettings );

            XmlNode propertyNode = PropertyFactory.getInstance().propertyToElement( updateLinkedFrames );
            XmlNode rfqNode = new XmlNode( "update_linked_frames" );

            rfqNode.addChild( propertyNode );
            root.addChild( rfqNode );

        } catch ( Exception e ) {
            ErrorReporter.report( e, getClass(), "RFQ - save columns and settings to XML" );
        }

        return root;
    }

    static void saveDefaultSettings( RfqModule module ) {
        XmlNode node = module.saveSettings();

        // The XML is handed over under the name "RFQ_default.xml".
        ServiceLocator.getInstance().sendCachedRequest( "RFQ_default.xml", node );
    }

    public void addListener( Executable runnable ) {
        listeners.add( runnable );
    }

    public void removeListener( Executable callback ) {
        // Removal matches by identity, so an equal but different callback object is not removed.
        listeners.removeIdentity( callback );
    }

    @SuppressWarnings( "unchecked" )
    private void notifyListeners() {
        // Callbacks run directly on the caller's thread in insertion order; an exception from one
        // propagates and the rest do not run.
        for (Executable callback : (Iterable<Executable>) listeners)
            callback.execute();
    }

    /*
     * -- folding state of the expandable pane
     */
    public boolean isFolded() {
        return expandablePaneFolded;
    }

    public void setFolded( boolean value ) {
        expandablePaneFolded = value;
    }

    public boolean isUpdateLinkedFramesOn() {
        return updateLinkedFrames.getValue().equals( "ON" );
    }

    public JComponent getUpdateLinkedFramesComponent() {
        return updateLinkedFrames.getOrCreateComponent();
    }

    public FontSettings getTableSettingsView() {
        return tableSettings.getView();
    }
}
