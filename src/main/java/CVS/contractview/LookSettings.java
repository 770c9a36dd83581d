package CVS.contractview;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Font;
import java.util.EnumMap;
import java.util.Vector;

/**
 * Colors and fonts of the data suite views, one per ThemeColor and ThemeFont, with the defaults
 * of the data suite module theme. Stored as a "data_look" node.
 */
public class LookSettings extends LifecycleObject {

    private EnumMap<ThemeColor, Color> colors = new EnumMap<>(ThemeColor.class);
    private EnumMap<ThemeFont, Font> fonts = new EnumMap<>(ThemeFont.class);
    /** Extra pixels added to the height of every table row. */
    private Property rowInsets = PropertyFactory.getInstance().intProperty("rowInsets", 2, 0, 20);

    public LookSettings() {
        colors.put(ThemeColor.HEADER_BG, Color.WHITE);
        colors.put(ThemeColor.HEADER_TITLE, Color.DARK_GRAY);
        colors.put(ThemeColor.HEADER_LABELS, Color.BLACK);
        colors.put(ThemeColor.HEADER_LINKS, Color.BLUE);
        colors.put(ThemeColor.HEADER_LINKS_MOUSE_OVER, Color.BLUE.darker());
        colors.put(ThemeColor.HEADER_VALUES, Color.DARK_GRAY);
        colors.put(ThemeColor.VIEW_BG, Color.WHITE);
        colors.put(ThemeColor.VIEW_LABELS, Color.BLACK);
        colors.put(ThemeColor.VIEW_NAME, Color.DARK_GRAY);
        colors.put(ThemeColor.TABLE_NAME, Color.DARK_GRAY);
        colors.put(ThemeColor.TABLE_COLUMNS, Color.BLACK);
        colors.put(ThemeColor.TABLE_GRID, new Color(204, 204, 204));
        colors.put(ThemeColor.TABLE_DATA, Color.BLACK);
        colors.put(ThemeColor.TABLE_STRIKES_BG, Color.DARK_GRAY);
        colors.put(ThemeColor.TABLE_ODD_ROW_BG, Color.WHITE);
        colors.put(ThemeColor.TABLE_EVEN_ROW_BG, new Color(242, 242, 242));
        colors.put(ThemeColor.DATA_DEFAULT, Color.BLACK);
        colors.put(ThemeColor.DATA_BID, Color.BLUE);
        colors.put(ThemeColor.DATA_ASK, Color.RED);
        colors.put(ThemeColor.DATA_POSITIVE_NET_CHANGE, Color.GREEN.darker());
        colors.put(ThemeColor.DATA_NEGATIVE_NET_CHANGE, Color.RED);
        colors.put(ThemeColor.DATA_STRIKES, Color.WHITE);

        Font plain = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        Font bold = FontFactory.deriveFontByStyle(plain, FontStyle.STYLE_BOLD);
        for (ThemeFont f : ThemeFont.values()) {
            fonts.put(f, plain);
        }
        fonts.put(ThemeFont.HEADER_TITLE, bold);
        fonts.put(ThemeFont.VIEW_NAME, bold);
        fonts.put(ThemeFont.TABLE_NAME, bold);
        fonts.put(ThemeFont.TABLE_SELECTED, bold);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        colors.clear();
        fonts.clear();
        super.release();
    }

    public Color getColor(ThemeColor role) {
        return colors.get(role);
    }

    public void setColor(ThemeColor role, Color color) {
        if (color != null) {
            colors.put(role, color);
        }
    }

    public Font getFont(ThemeFont role) {
        return fonts.get(role);
    }

    public void setFont(ThemeFont role, Font font) {
        if (font != null) {
            fonts.put(role, font);
        }
    }

    public Property getRowInsets() {
        return rowInsets;
    }

    public int getRowInsetsValue() {
        return (Integer) rowInsets.getValue();
    }

    public void copyFrom(LookSettings other) {
        if (other == null || other == this) {
            return;
        }
        colors.putAll(other.colors);
        fonts.putAll(other.fonts);
        rowInsets.setValue(other.rowInsets.getValue());
    }

    /**
     * Reads the colors and fonts written by toXml; entries it does not hold keep their values.
     */
    public void fromXml(XmlNode node) {
        if (node == null) {
            return;
        }
        try {
            String insets = node.getAttribute("rowInsets");
            if (insets != null) {
                rowInsets.setValue(Integer.valueOf(insets));
            }
            Vector children = node.getChildren();
            if (children == null) {
                return;
            }
            for (int i = 0; i < children.size(); i++) {
                XmlNode child = (XmlNode) children.elementAt(i);
                String name = child.getAttribute("name");
                if (child.getCode().equals("color")) {
                    ThemeColor role = ThemeColor.fromLabel(ThemeColor.values(), name);
                    if (role != null) {
                        colors.put(role, new Color(Integer.parseInt(child.getAttribute("rgb")), true));
                    }
                }
                else if (child.getCode().equals("font")) {
                    ThemeFont role = ThemeFont.fromLabel(ThemeFont.values(), name);
                    if (role != null) {
                        fonts.put(role, new Font(child.getAttribute("family"),
                                Integer.parseInt(child.getAttribute("style")),
                                Integer.parseInt(child.getAttribute("size"))));
                    }
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "data suite look - load from xml");
        }
    }

    public XmlNode toXml() {
        XmlNode node = new XmlNode("data_look");
        node.setAttribute("rowInsets", String.valueOf(getRowInsetsValue()));
        for (ThemeColor role : colors.keySet()) {
            XmlNode child = new XmlNode("color");
            child.setAttribute("name", role.getLabel());
            child.setAttribute("rgb", String.valueOf(colors.get(role).getRGB()));
            node.addChild(child);
        }
        for (ThemeFont role : fonts.keySet()) {
            Font font = fonts.get(role);
            XmlNode child = new XmlNode("font");
            child.setAttribute("name", role.getLabel());
            child.setAttribute("family", font.getFamily());
            child.setAttribute("style", String.valueOf(font.getStyle()));
            child.setAttribute("size", String.valueOf(font.getSize()));
            node.addChild(child);
        }
        return node;
    }
}
