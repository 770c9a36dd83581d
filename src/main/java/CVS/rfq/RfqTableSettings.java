/*
 * Keeps the RFQ table's display settings: a column model, properties for grid color, row insets
 * and font overrides, and a FontSettings view over them. loadSettings reads the column model from
 * XML first, recomputes the grid color for older files, then replaces each property whose node is
 * present. saveSettings writes the column model's XML tagged "V2", with one child node per
 * property. copyFrom sets values on the existing properties, while loadSettings and the patch
 * replace the property objects, so current values are reached through the getters. release frees
 * the column model and drops it.
 */
package CVS.rfq;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.model.TableSettings;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

public class RfqTableSettings extends LifecycleObject {

    private TableSettings table;

    private Property tableGridColor;

    private Property rowInsets;

    /**
     * Package-private so that RfqTableSettingsView can read and write it directly; the same holds
     * for the two fields below.
     */
    Property overrideFontSize;

    Property overrideFontFamily;

    Property fontFamily;

    private RfqTableSettingsView view;

    RfqTableSettings() {
        table = new TableSettings();

        // The default grid color is derived from the odd and even row backgrounds, so it follows
        // the column model's starting colors.
        Color bgColor = ThemeColors.computeGridColorAgainst( table.getOddBackground(), table.getEvenBackground() );
        tableGridColor = PropertyFactory.getInstance().colorProperty( "Table grid color", bgColor );

        rowInsets = PropertyFactory.getInstance().intProperty( "Row Insets", 0, 0, 15 );
        overrideFontSize = PropertyFactory.getInstance().boolProperty( "Override Size", true );
        overrideFontFamily = PropertyFactory.getInstance().boolProperty( "Override Family", false );
        fontFamily = PropertyFactory.getInstance().stringProperty( "Font Family", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration() );

        // The view holds this object and reads its fields on each call, so later property
        // replacements are seen through it.
        view = new RfqTableSettingsView( this );
    }

    @Override
    public void release() {
        if (isReleased())
            return;

        // After release, getColumnModel returns null and saveSettings returns null, while the font
        // properties stay in place.
        super.release();

        if (table != null) {
            table.release();
            table = null;
        }

        tableGridColor = null;
        rowInsets = null;
    }

    @Override
    public Object clone() {
        RfqTableSettings clone = new RfqTableSettings();

        clone.copyFrom( this );

        return clone;
    }

    public void copyFrom( RfqTableSettings other ) {
        try {
            // Values are copied into the existing properties rather than replacing them; an
            // exception is reported and leaves the fields copied before it.
            if (table != null)
                table.copyFrom( other.table );

            tableGridColor.setValue( other.tableGridColor.getValue() );
            rowInsets.setValue( other.rowInsets.getValue() );
            overrideFontSize.setValue( other.overrideFontSize.getValue() );
            overrideFontFamily.setValue( other.overrideFontFamily.getValue() );
            fontFamily.setValue( other.fontFamily.getValue() );
        } catch ( Exception e ) {
            ErrorReporter.report( e, getClass() );
        }
    }

    public void loadSettings( XmlNode elem ) {
        try {
            if (table != null) {
                // The column model is loaded first because patchTableGridColor reads its row
                // backgrounds.
                table.loadFromXml( elem );

                // Patching runs before the stored grid color is read, so a file with its own
                // table_grid_color node still overrides the recomputed color.
                if (isOutdatedVersion( elem.getAttribute( "version" ) ))
                    patchTableGridColor();

                // Each stored property sits as the first child of a named node; an absent node
                // keeps the current property.
                XmlNode tableGridColorNode = elem.getChild( "table_grid_color" );

                if (tableGridColorNode != null)
                    tableGridColor = PropertyFactory.getInstance().propertyFromElement( (XmlNode) tableGridColorNode.getChildren().firstElement() );

                tableGridColorNode = elem.getChild( "row_insets" );

                if (tableGridColorNode != null)
                    rowInsets = PropertyFactory.getInstance().propertyFromElement( (XmlNode) tableGridColorNode.getChildren().firstElement() );

                XmlNode fontNode = elem.getChild( "override_font_size" );

                if (fontNode != null)
                    overrideFontSize = PropertyFactory.getInstance().propertyFromElement( (XmlNode) fontNode.getChildren().firstElement() );

                fontNode = elem.getChild( "override_font_family" );

                if (fontNode != null)
                    overrideFontFamily = PropertyFactory.getInstance().propertyFromElement( (XmlNode) fontNode.getChildren().firstElement() );

                fontNode = elem.getChild( "font_family" );

                if (fontNode != null)
                    fontFamily = PropertyFactory.getInstance().propertyFromElement( (XmlNode) fontNode.getChildren().firstElement() );
            }
        } catch ( Exception e ) {
            ErrorReporter.report( e, getClass() );
        }
    }

    public XmlNode saveSettings() {
        try {
            // With no column model nothing is written and null is returned.
            if (table == null)
                return null;

            XmlNode tableGridNode = new XmlNode( "table_grid_color" );

            tableGridNode.addChild( PropertyFactory.getInstance().propertyToElement( tableGridColor ) );

            XmlNode rowInsetsNode = new XmlNode( "row_insets" );

            rowInsetsNode.addChild( PropertyFactory.getInstance().propertyToElement( rowInsets ) );

            XmlNode fontSize = new XmlNode( "override_font_size" );
            fontSize.addChild( PropertyFactory.getInstance().propertyToElement( overrideFontSize ) );

            XmlNode fontFamilyOverride = new XmlNode( "override_font_family" );
            fontFamilyOverride.addChild( PropertyFactory.getInstance().propertyToElement( overrideFontFamily ) );

            XmlNode fontFamilyNode = new XmlNode( "font_family" );
            fontFamilyNode.addChild( PropertyFactory.getInstance().propertyToElement( fontFamily ) );


            XmlNode root = table.toXml();

            // Marks the output as version 2, so a later load of it skips the grid color patch.
            root.setAttribute( "version", "V2" );
            root.addChild( tableGridNode );
            root.addChild( rowInsetsNode );
            root.addChild( fontSize );
            root.addChild( fontFamilyOverride );
            root.addChild( fontFamilyNode );

            return root;
        } catch ( Exception e ) {
            ErrorReporter.report( e, getClass() );
        }

        return null;
    }

    public TableSettings getColumnModel() {
        return table;
    }

    public Property getTableGridColorValue() {
        return tableGridColor;
    }

    public Property getRowInsetsValue() {
        return rowInsets;
    }

    /**
     * Returns twice the stored inset, so a stored 3 gives 6. A missing property gives 0, and a
     * value that cannot be cast to Integer is reported and also gives 0.
     */
    public int getVerticalInsets() {
        try {
            if (rowInsets == null)
                return 0;

            int value = (Integer) rowInsets.getValue();

            return (2 * value);
        } catch ( Exception e ) {
            ErrorReporter.report( e, getClass(), "Get Insets Value" );
        }

        return 0;
    }

    private boolean isOutdatedVersion( String elementVer ) {
        // A missing version counts as outdated.
        if (elementVer == null)
            return true;

        try {
            // Examples: "V1" is outdated, "V2" or "V3" is not, and "2" without the prefix is
            // outdated. "Vx" fails to parse, is reported and counts as current, so no patch
            // happens.
            if (!elementVer.startsWith( "V" ))
                return true;

            int ver1 = Integer.parseInt( elementVer.substring( 1 ) );
            // The current version number is parsed from the same "V2" literal that saveSettings
            // writes.
            int ver2 = Integer.parseInt( "V2".substring( 1 ) );

            if (ver1 >= ver2)
                return false;
        } catch ( Throwable e ) {
            ErrorReporter.report( e, getClass(), "RFQ - verify if the settings can be patched" );

            return false;
        }

        return true;
    }

    /**
     * Replaces the grid color property with one computed from the loaded row backgrounds; on
     * failure the previous property stays.
     */
    private void patchTableGridColor() {
        try {
            Color color = ThemeColors.computeGridColorAgainst( table.getOddBackground(), table.getEvenBackground() );

            tableGridColor = PropertyFactory.getInstance().colorProperty( "Table grid color", color );
        } catch ( Throwable e ) {
            ErrorReporter.report( e, getClass(), "RFQ - patch the settings" );
        }
    }

    public void setColumnModel( TableSettings columnModel ) {
        table = columnModel;
    }

    public FontSettings getView() {
        return view;
    }
}
