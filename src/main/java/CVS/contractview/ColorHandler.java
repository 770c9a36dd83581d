package CVS.contractview;

import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Keeps the colour mode and the loaded descriptor of a data descriptor panel: applying paints the
 * header background and the category entries, loading selects the item the descriptor names.
 */
class ColorHandler {
    private ColorRole mode;
    /** The descriptor last loaded, returned as is while nothing is selected. */
    private XmlNode descriptor;
    final DataDescriptorPanel owner;

    ColorHandler(DataDescriptorPanel owner, ColorRole mode) {
        this.owner = Objects.requireNonNull(owner);
        this.mode = mode;
    }

    public ColorRole getMode() {
        return mode;
    }

    public void setMode(ColorRole mode) {
        this.mode = mode;
        apply();
    }

    /** Paints the panel with the header colours of its theme. */
    public void apply() {
        owner.setBackground(owner.theme.getColor(ThemeColor.HEADER_BG));
        owner.itemList.refresh();
        owner.repaint();
    }

    public void load(XmlNode descriptor) {
        this.descriptor = descriptor;
        owner.findAndSelect(descriptor);
    }

    public XmlNode save() {
        return descriptor;
    }

    public void release() {
        descriptor = null;
    }
}
