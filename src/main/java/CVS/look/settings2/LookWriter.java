/*
 * Serializes a LookSettings into a new look element appended to the given node. The frame font
 * settings are written first, then the adjustments, colors, numbers, flags and alignments
 * sections. Each section gets one child per constant of its key enum, with the constant's tag as
 * id and the value as text attributes that LookReader parses back. Each section saver has its own
 * try, so a failure leaves that section partly written while the other sections are still added.
 */
package CVS.look.settings2;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

class LookWriter extends LifecycleObject {

    /**
     * Source object; cleared by release, after which saveXml writes nothing.
     */
    private LookSettings look;

    public LookWriter(LookSettings look) {
        this.look = look;
    }

    @Override
    public void release() {
        if (this.isReleased())
            return;
        this.look = null;
        super.release();
    }

    public void saveXml(XmlNode node) {
        LookSettings look = this.look;
        if (look == null)
            return;

        try {
            XmlNode lookNode = new XmlNode("look");
            // If the frame font settings fail to save, the catch below runs before the look
            // element is attached, so nothing is added to the node.
            look.getFrameFontSettings().saveToXml(lookNode);

            XmlNode adjustmentsNode = new XmlNode("adjustments");
            this.saveFontAdjustments(look, adjustmentsNode);
            lookNode.addChild(adjustmentsNode);
        
            XmlNode colorsNode = new XmlNode("colors");
            this.saveColors(look, colorsNode);
            lookNode.addChild(colorsNode);
        
            XmlNode numbersNode = new XmlNode("numbers");
            this.saveNumbers(look, numbersNode);
            lookNode.addChild(numbersNode);
        
            XmlNode flagsNode = new XmlNode("flags");
            this.saveFlags(look, flagsNode);
            lookNode.addChild(flagsNode);
        
            XmlNode alignmentsNode = new XmlNode("alignments");
            this.saveAlignments(look, alignmentsNode);
            lookNode.addChild(alignmentsNode);

            // Attached last, after every section has been filled; a section whose saver failed is
            // still attached with the children written before the failure.
            node.addChild(lookNode);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - save the look settings to XML");
        }
    }

    /**
     * Writes bold as true or false and offset as a signed integer. For example, TABLE_TITLE by
     * default becomes id tbl_title, bold true, offset 2.
     */
    private void saveFontAdjustments(LookSettings look, XmlNode node) {
        try {
            for (FontKey key : FontKey.values()) {
                ProductKey adjustment = look.getFontAdjustment(key);
                XmlNode adjNode = new XmlNode("adj");
                adjNode.setAttribute("id", key.getTag());
                adjNode.setAttribute("bold", String.valueOf(adjustment.getFlag()));
                adjNode.setAttribute("offset", String.valueOf(adjustment.getIndex()));
                node.addChild(adjNode);
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - save the font adjustments to XML");
        }
    }

    private void saveColors(LookSettings look, XmlNode node) {
        try {
            for (ColorKey key : ColorKey.values()) {
                Color col = look.getColor(key);
                // Element names such as col are not read back; LookReader matches entries on the
                // id attribute alone.
                XmlNode colNode = new XmlNode("col");
                colNode.setAttribute("id", key.getTag());
                colNode.setAttribute("r", String.valueOf(col.getRed()));
                colNode.setAttribute("g", String.valueOf(col.getGreen()));
                colNode.setAttribute("b", String.valueOf(col.getBlue()));
                // Alpha is written for every color, and the reader requires it.
                colNode.setAttribute("a", String.valueOf(col.getAlpha()));
                node.addChild(colNode);
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - save the colors to XML");
        }
    }

    private void saveNumbers(LookSettings look, XmlNode node) {
        try {
            for (NumberKey key : NumberKey.values()) {
                int num = look.getNumber(key);
                XmlNode intNode = new XmlNode("int");
                intNode.setAttribute("id", key.getTag());
                // Written as a decimal integer, which Integer.parseInt reads back.
                intNode.setAttribute("val", String.valueOf(num));
                node.addChild(intNode);
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - save the numbers to XML");
        }
    }

    private void saveFlags(LookSettings look, XmlNode node) {
        try {
            for (FlagKey key : FlagKey.values()) {
                boolean flag = look.getFlag(key);
                XmlNode boolNode = new XmlNode("bool");
                boolNode.setAttribute("id", key.getTag());
                // String.valueOf gives true or false, which parseBoolean reads back exactly.
                boolNode.setAttribute("val", String.valueOf(flag));
                node.addChild(boolNode);
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - save the flags to XML");
        }
    }

    private void saveAlignments(LookSettings look, XmlNode node) {
        try {
            for (TableSection section : TableSection.values()) {
                Alignment alignment = look.getAlignment(section);
                XmlNode alignNode = new XmlNode("align");
                alignNode.setAttribute("id", section.getTag());
                // The words written here must stay in step with loadAlignments; CENTERED is stored
                // as center.
                switch (alignment) {
                case LEFT:
                    alignNode.setAttribute("val", "left");
                    break;
                case RIGHT:
                    alignNode.setAttribute("val", "right");
                    break;
                case CENTERED:
                    alignNode.setAttribute("val", "center");
                    break;
                }
                node.addChild(alignNode);
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - save the flags to XML");
        }
    }
}
