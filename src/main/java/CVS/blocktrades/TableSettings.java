/*
 * Holds a table's column model plus grid color, row insets and font override properties, and
 * converts them to and from XML. The constructor builds default properties and derives the grid
 * color from the column model's default odd and even backgrounds. loadFromXml loads the column
 * model first, recomputes the grid color for settings tagged before V2, then replaces each
 * property whose node is present. toXml writes the column model's node tagged V2 with the five
 * property nodes appended. getPeer exposes size, bold, family and override flags as FontSettings
 * through a lazily created TableSettingsPeer.
 */
package CVS.blocktrades;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.font.FontSettings;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

public class TableSettings extends LifecycleObject {

    /**
     * Created on the first getPeer call and reused afterwards.
     */
    private TableSettingsPeer peer;

    private Property gridColor;
    private Property rowInsets;
    /**
     * The next three fields are package-visible so TableSettingsPeer can read and set them
     * directly.
     */
    Property overrideFontSize;
    Property overrideFontFamily;
    Property fontFamily;
    /**
     * Set to null by release; copyFrom, loadFromXml and toXml check it before use.
     */
    CVS.ComponentsV2.model.TableSettings columns = new CVS.ComponentsV2.model.TableSettings();

    TableSettings() {
        final Color gridColorDef = ThemeColors.computeGridColorAgainst(
                columns.getOddBackground(),
                columns.getEvenBackground()
        );

        final PropertyFactory factory = PropertyFactory.getInstance();
        gridColor = factory.colorProperty("Table grid color", gridColorDef);
        // getRowPadding doubles this value.
        rowInsets = factory.intProperty("Row Insets", 0, 0, 15);

        overrideFontSize = factory.boolProperty("Override Font Size", true);
        overrideFontFamily = factory.boolProperty("Override Font Family", false);
        fontFamily = factory.stringProperty(
                "Font Family",
                FontFactory.defaultFamily.toString(),
                FontFactory.getFamilyNameEnumeration());
    }

    @Override
    public void release() {
        // A second release does nothing.
        if (isReleased2()) return;

        // The superclass is released first, then the column model is released and every property
        // field cleared.
        super.release();
        if (columns != null) {
            columns.release();
            columns = null;
        }

        gridColor = null;
        rowInsets = null;
        overrideFontSize = null;
        overrideFontFamily = null;
        fontFamily = null;
    }

    @Override
    public Object clone() {
        TableSettings copy = new TableSettings();
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(TableSettings source) {
        try {
            // The column copy is skipped once released; any exception in the property copies is
            // reported and stops the remaining copies.
            if (columns != null) {
                columns.copyFrom(source.columns);
            }
            gridColor.setValue(source.gridColor.getValue());
            rowInsets.setValue(source.rowInsets.getValue());
            overrideFontSize.setValue(source.overrideFontSize.getValue());
            overrideFontFamily.setValue(source.overrideFontFamily.getValue());
            fontFamily.setValue(source.fontFamily.getValue());
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    public void loadFromXml(XmlNode xml) {
        try {

            if (columns != null) {
                // The column model loads first so that patchGridColor computes from the loaded
                // backgrounds, not the defaults.
                columns.loadFromXml(xml);

                String version = xml.getAttribute("version");
                if ( isLegacyVersion(version) ){
                    patchGridColor();
                }

                // A stored grid color overrides the patched one. Each node's first child is parsed
                // into a new Property that replaces the field rather than updating the old object,
                // so references taken earlier from the getters stay on the old object.
                final XmlNode gridColorNode = xml.getChild("table_grid_color");
                if (gridColorNode != null)
                    gridColor = PropertyFactory.getInstance().
                            propertyFromElement((XmlNode) gridColorNode.getChildren().firstElement());

                final XmlNode rowInsetsNode = xml.getChild("row_insets");
                if (rowInsetsNode != null)
                    rowInsets = PropertyFactory.getInstance().
                            propertyFromElement((XmlNode) rowInsetsNode.getChildren().firstElement());

                final XmlNode overrideFontSizeNode = xml.getChild("override_font_size");
                if (overrideFontSizeNode != null)
                    overrideFontSize = PropertyFactory.getInstance().
                            propertyFromElement((XmlNode) overrideFontSizeNode.getChildren().firstElement());

                final XmlNode overrideFontFamilyNode = xml.getChild("override_font_family");
                if (overrideFontFamilyNode != null)
                    overrideFontFamily = PropertyFactory.getInstance().
                            propertyFromElement((XmlNode) overrideFontFamilyNode.getChildren().firstElement());

                final XmlNode fontFamilyNode = xml.getChild("font_family");
                if (fontFamilyNode != null)
                    fontFamily = PropertyFactory.getInstance().
                            propertyFromElement((XmlNode) fontFamilyNode.getChildren().firstElement());
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    public XmlNode toXml() {
        try {
            final XmlNode result;

            // A released instance, or any failure below, yields null.
            if (columns == null) result = null;
            else {
                final XmlNode gridColorNode = new XmlNode("table_grid_color");
                gridColorNode.addChild(PropertyFactory.getInstance().propertyToElement(gridColor));

                final XmlNode rowInsetsNode = new XmlNode("row_insets");
                rowInsetsNode.addChild(PropertyFactory.getInstance().propertyToElement(rowInsets));

                final XmlNode overrideFontSizeNode = new XmlNode("override_font_size");
                overrideFontSizeNode.addChild(PropertyFactory.getInstance().propertyToElement(overrideFontSize));

                final XmlNode overrideFontFamilyNode = new XmlNode("override_font_family");
                overrideFontFamilyNode.addChild(PropertyFactory.getInstance().propertyToElement(overrideFontFamily));

                final XmlNode fontFamilyNode = new XmlNode("font_family");
                fontFamilyNode.addChild(PropertyFactory.getInstance().propertyToElement(fontFamily));

                // The column model's node becomes the root, and the five property nodes are
                // appended after its own content.
                result = columns.toXml();
                result.setAttribute("version", "V2");
                result.addChild(gridColorNode);
                result.addChild(rowInsetsNode);
                result.addChild(overrideFontSizeNode);
                result.addChild(overrideFontFamilyNode);
                result.addChild(fontFamilyNode);
            }
            return result;
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
            return null;
        }
    }

    public CVS.ComponentsV2.model.TableSettings getColumns() {
        return columns;
    }

    public void setColumns(CVS.ComponentsV2.model.TableSettings columns) {
        this.columns = columns;
    }

    public Property getGridColor() {
        return gridColor;
    }

    public Property getRowInsets() {
        return rowInsets;
    }

    /**
     * Returns twice the inset value, so insets of 3 give 6; a null property or a failed read gives
     * 0.
     */
    public int getRowPadding() {
        try {
            if (rowInsets == null) {
                return 0;
            } else {
                return 2 * ((Integer) rowInsets.getValue()).intValue();
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Get Insets Value");
        }
        return 0;
    }

    public FontSettings getPeer() {
        if (peer == null) {
            peer = new TableSettingsPeer(this);
        }
        return peer;
    }

    // settings without a version or older than V2 need their grid color recomputed
    private boolean isLegacyVersion(String version)
    {
        if (version == null) {
            return true;
        }
        try {
            if (!version.startsWith("V")) {
                return true;
            }
            // "V1" gives 1, below the 2 taken from "V2", so it is legacy; "V2" and "V10" are not
            // legacy, and a value without the V prefix is legacy. A non-numeric suffix such as
            // "Vx" is reported and treated as not legacy.
            int currentVersion = Integer.parseInt(version.substring(1));
            int legacyVersion = Integer.parseInt("V2".substring(1));

            if (currentVersion >= legacyVersion)
                return false;
            else {
                return true;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "RFQ - verify if the settings can be patched");
            return false;
        }
    }

    /**
     * Replaces gridColor with a new property computed from the current odd and even backgrounds;
     * on failure the error is reported and the previous property stays.
     */
    private void patchGridColor()
    {
        try {
            final Color computedGridColor = ThemeColors.computeGridColorAgainst(
                    columns.getOddBackground(),
                    columns.getEvenBackground());

            gridColor = PropertyFactory.getInstance().colorProperty("Table grid color", computedGridColor);
        } catch (Throwable t){
            ErrorReporter.report(t, getClass(), "RFQ - patch the settings");
        }

    }
}
