/*
 * Restores a LookSettings from XML. loadXml finds the look child, hands it to the frame font
 * settings and recomputes the fonts. It then fills adjustments, colors, numbers, flags and
 * alignments from optional child sections. Each section loader walks every child element, ignores
 * the element name, maps its id attribute through the matching enum's fromTag and writes the
 * parsed value through a LookSettings setter. Entries with a missing attribute or an unknown id
 * are skipped and keep their current values. Each loader has its own try, so a parse failure ends
 * only the remaining entries of that one section.
 */
package CVS.look.settings2;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

class LookReader extends LifecycleObject {

    /**
     * Target of every setter call; cleared by release, after which loadXml does nothing.
     */
    private LookSettings look;

    public LookReader(LookSettings look) {
        this.look = look;
    }

    @Override
    public void release() {
        // A second release returns here and does not run the parent release again.
        if (this.isReleased())
            return;
        this.look = null;
        super.release();
    }

    public void loadXml(XmlNode node) {
        LookSettings look = this.look;
        // A null here means the reader was already released, so nothing is loaded.
        if (look == null)
            return;

        try {
            XmlNode lookNode = node.getChild("look");
            // Without a look element the settings stay unchanged, the frame font included.
            if (lookNode == null)
                return;
            look.getFrameFontSettings().loadFromXml(lookNode);
            // This must run before the adjustments are loaded. setFontAdjustment derives each font
            // from the FRAME slot, so that slot has to hold the font built from the frame settings
            // just read. Keys that are absent from the XML also get their fonts rebuilt here.
            look.updateFonts();

            XmlNode adjustmentsNode = lookNode.getChild("adjustments");
            if (adjustmentsNode != null)
                this.loadFontAdjustments(look, adjustmentsNode);

            XmlNode colorsNode = lookNode.getChild("colors");
            if (colorsNode != null)
                this.loadColors(look, colorsNode);

            XmlNode numbersNode = lookNode.getChild("numbers");
            if (numbersNode != null)
                this.loadNumbers(look, numbersNode);

            XmlNode flagsNode = lookNode.getChild("flags");
            if (flagsNode != null)
                this.loadFlags(look, flagsNode);

            XmlNode alignmentsNode = lookNode.getChild("alignments");
            if (alignmentsNode != null)
                this.loadAlignments(look, alignmentsNode);
        }
        catch (Throwable ex) {
            // Catches anything thrown outside the section loaders, such as by the frame font
            // settings, and reports it instead of passing it to the caller.
            ErrorReporter.report(ex, this.getClass(),
                "PRM - load the look settings from XML");
        }
    }

    /**
     * Each child needs id, bold and offset. bold counts as set only for the text true, ignoring
     * case. offset is added to the frame font size: bold=true with offset=2 on a 12-point frame
     * font gives a 14-point bold font.
     */
    private void loadFontAdjustments(LookSettings look, XmlNode node) {
        try {
            // Check if the font adjustments are stored in the node
            for (XmlNode child : (Vector<XmlNode>) node.getChildren()) {
                String fontTag = child.getAttribute("id");
                if (fontTag == null)
                    continue;

                FontKey fontKey = FontKey.fromTag(fontTag);
                if (fontKey == null)
                    continue;

                String boldStr = child.getAttribute("bold");
                if (boldStr == null)
                    continue;
                boolean bold = Boolean.parseBoolean(boldStr);

                String offsetStr = child.getAttribute("offset");
                if (offsetStr == null)
                    continue;
                // A non-numeric offset throws here, which abandons the rest of the adjustments but
                // not the later sections.
                int offset = Integer.parseInt(offsetStr);

                look.setFontAdjustment(fontKey, new ProductKey(bold, offset));
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - load the font adjustments from XML");
        }
    }

    private void loadColors(LookSettings look, XmlNode node) {
        try {
            // Check if the colors are stored in the node
            for (XmlNode child : (Vector<XmlNode>) node.getChildren()) {
                String colorTag = child.getAttribute("id");
                if (colorTag == null)
                    continue;

                ColorKey colorKey = ColorKey.fromTag(colorTag);
                if (colorKey == null)
                    continue;

                String rStr = child.getAttribute("r");
                String gStr = child.getAttribute("g");
                String bStr = child.getAttribute("b");
                String aStr = child.getAttribute("a");
                // All four components are required; an entry that lacks any of them, alpha
                // included, is skipped whole.
                if ((rStr == null) || (gStr == null) ||
                    (bStr == null) || (aStr == null))
                    continue;

                int r = Integer.parseInt(rStr);
                int g = Integer.parseInt(gStr);
                int b = Integer.parseInt(bStr);
                int a = Integer.parseInt(aStr);

                // java.awt.Color rejects components outside 0 to 255 with an exception, which ends
                // this section's loop; entries already set stay applied.
                look.setColor(colorKey, new Color(r, g, b, a));
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - load the colors from XML");
        }
    }

    private void loadNumbers(LookSettings look, XmlNode node) {
        try {
            // Check if the numbers are stored in the node
            for (XmlNode child : (Vector<XmlNode>) node.getChildren()) {
                String intTag = child.getAttribute("id");
                if (intTag == null)
                    continue;

                NumberKey numberKey = NumberKey.fromTag(intTag);
                if (numberKey == null)
                    continue;

                String valStr = child.getAttribute("val");
                if (valStr == null)
                    continue;

                // parseInt throws on text such as 2.5, so the remaining number entries are not
                // read.
                look.setNumber(numberKey, Integer.parseInt(valStr));
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - load the numbers from XML");
        }
    }

    private void loadFlags(LookSettings look, XmlNode node) {
        try {
            // Check if the flags are stored in the node
            for (XmlNode child : (Vector<XmlNode>) node.getChildren()) {
                String boolTag = child.getAttribute("id");
                if (boolTag == null)
                    continue;

                FlagKey flagKey = FlagKey.fromTag(boolTag);
                if (flagKey == null)
                    continue;

                String valStr = child.getAttribute("val");
                if (valStr == null)
                    continue;

                // parseBoolean never throws: any value other than true, ignoring case, sets the
                // flag to false.
                look.setFlag(flagKey, Boolean.parseBoolean(valStr));
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - load the flags from XML");
        }
    }

    private void loadAlignments(LookSettings look, XmlNode node) {
        try {
            // Check if the alignments are stored in the node
            for (XmlNode child : (Vector<XmlNode>) node.getChildren()) {
                String alignTag = child.getAttribute("id");
                if (alignTag == null)
                    continue;

                TableSection section = TableSection.fromTag(alignTag);
                if (section == null)
                    continue;

                String valStr = child.getAttribute("val");
                if (valStr == null)
                    continue;

                // Determine the alignment
                Alignment alignment = null;
                // The accepted words must match what LookWriter writes, and CENTERED is stored as
                // center. Any other text, including a different letter case, leaves the section's
                // alignment unchanged.
                if (valStr.equals("left"))
                    alignment = Alignment.LEFT;
                else if (valStr.equals("right"))
                    alignment = Alignment.RIGHT;
                else if (valStr.equals("center"))
                    alignment = Alignment.CENTERED;
                if (alignment == null)
                    continue;

                // Store the alignment
                look.setAlignment(section, alignment);
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - load the flags from XML");
        }
    }
}
