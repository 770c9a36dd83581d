/*
 * Holds a font size setting and a font family setting, each with its own override flag, and reads
 * and writes them as a "font" element. Both start with the override off, at size 12 and with
 * FontFactory's default family. loadFromXml replaces a setting only when its element carries both
 * the "ovr" and "value" attributes that saveToXml writes.
 */
package CVS.look.settings2;

import CVS.ComponentsV2.FontFactory;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class FontSettings extends LifecycleObject
{
    private FontSizeSetting size;
    private FontFamilySetting family;

    public FontSettings()
    {
        size = new FontSizeSetting(false, 12);
        family = new FontFamilySetting(false, FontFactory.defaultFamily.name());
    }

    @Override
    public void release()
    {
        // Idempotent guard; no resources beyond the base class are released here.
        if (isReleased2())
        {
            return;
        }

        super.release();
    }

    public FontSizeSetting getSize()
    {
        return size;
    }

    public void setSize(FontSizeSetting size)
    {
        this.size = size;
    }

    public FontFamilySetting getFamily()
    {
        return family;
    }

    public void setFamily(FontFamilySetting family)
    {
        this.family = family;
    }

    /**
     * Assigns the source's setting objects by reference, so both instances then point at the same
     * objects.
     */
    public void copyFrom(FontSettings fs)
    {
        if (fs == null || fs == this)
        {
            return;
        }

        size = fs.size;
        family = fs.family;
    }


    public void loadFromXml(XmlNode root)
    {
        try
        {
            final XmlNode font = root.getChild("font");
            if (font == null)
            {
                return;
            }

            final XmlNode size = font.getChild("size");
            if (size != null)
            {
                final String ovr = size.getAttribute("ovr");
                final String sizeV = size.getAttribute("value");
                if (ovr != null && sizeV != null)
                {
                    // Boolean.parseBoolean returns true only for "true" in any letter case; any
                    // other text reads as false.
                    final boolean ovrV = Boolean.parseBoolean(ovr);
                    // A non-numeric value throws NumberFormatException, which is reported below,
                    // and the family element is then not read either.
                    final int sizeVV = Integer.parseInt(sizeV);

                    this.size = new FontSizeSetting(ovrV, sizeVV);
                }
            }

            final XmlNode family = font.getChild("family");
            if (family != null)
            {
                final String ovr = family.getAttribute("ovr");
                final String fam = family.getAttribute("value");
                // Both attributes are required; a family element missing either one keeps the
                // current family.
                if (ovr != null && fam != null)
                {
                    final boolean ovrV = Boolean.parseBoolean(ovr);

                    this.family = new FontFamilySetting(ovrV, fam);
                }
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, this.getClass(), "PRM - load the font settings from XML");
        }
    }

    public void saveToXml(XmlNode root)
    {
        try
        {
            final XmlNode font = new XmlNode("font");
            final XmlNode size = new XmlNode("size");
            size.setAttribute("ovr", String.valueOf(this.size.enabled));
            size.setAttribute("value", String.valueOf(this.size.sizeDelta));
            font.addChild(size);

            final XmlNode family = new XmlNode("family");
            family.setAttribute("ovr", String.valueOf(this.family.enabled));
            family.setAttribute("value", this.family.familyName);
            font.addChild(family);

            // font is attached only after both children are built, so a failure adds nothing to
            // root.
            root.addChild(font);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, this.getClass(), "PRM - save the font settings to XML");
        }
    }
}
