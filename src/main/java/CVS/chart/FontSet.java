/*
 * Keeps a plain and a bold font for a chart panel, together with two lists of string entries and a
 * bounds rectangle. setFonts replaces both fonts, derived by style from one base font. setSize
 * re-derives both at a new size, but only when the size differs from the plain font's. The panel
 * is checked for null but not stored.
 */
package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Objects;

//==============================================================================
class FontSet
{
    private Rectangle bounds;

    private Font plainFont, boldFont;
    private ObjectList plainEntries, boldEntries;

    //--------------------------------------------------------------------------
    public FontSet(
        ChartPanel panel,
        Font plain,
        Font bold)
    {
        super();

        Objects.requireNonNull(panel);

        this.plainFont = plain;
        this.boldFont = bold;

        // The capacities 3 and 1 only size the lists initially; either list accepts any number of
        // entries.
        this.plainEntries = new ObjectList(3);
        this.boldEntries = new ObjectList(1);
        this.bounds = new Rectangle();
    }

    //--------------------------------------------------------------------------
    public void clearEntries()
    {
        // This calls release on both lists, whereas clearAllEntries below calls clear.
        this.plainEntries.release();
        this.boldEntries.release();
    }

    //--------------------------------------------------------------------------
    public void addPlainEntry(String entry)
    {
        this.plainEntries.add(entry);
    }

    //--------------------------------------------------------------------------
    public void addBoldEntry(String entry)
    {
        this.boldEntries.add(entry);
    }

    //--------------------------------------------------------------------------
    public void clearAllEntries()
    {
        this.plainEntries.clear();
        this.boldEntries.clear();
    }

    //--------------------------------------------------------------------------
    public void setPlainFont(Font fPlain)
    {
        this.plainFont = fPlain;
    }

    //--------------------------------------------------------------------------
    public Font getPlainFont()
    {
        return this.plainFont;
    }

    //--------------------------------------------------------------------------
    public void setBoldFont(Font fBold)
    {
        this.boldFont = fBold;
    }

    //--------------------------------------------------------------------------
    public Font getBoldFont()
    {
        return this.boldFont;
    }

    //--------------------------------------------------------------------------
    public void setFonts(Font font)
    {
        this.plainFont = FontFactory.deriveFontByStyle(
            font,
            FontStyle.STYLE_PLAIN);
        this.boldFont = FontFactory.deriveFontByStyle(
            font,
            FontStyle.STYLE_BOLD);
    }

    //--------------------------------------------------------------------------
    public void setSize(float size)
    {
        // Only the plain font's size is compared. For example, with plain at 12, setSize(12f) does
        // nothing even if the bold font has a different size, while setSize(14f) re-derives both
        // fonts at 14.
        if (this.getSize() != size)
        {
            this.setPlainFont(FontFactory.deriveFontBySize(
                this.plainFont, size));
            this.setBoldFont(FontFactory.deriveFontBySize(
                this.boldFont, size));
        }
    }

    //--------------------------------------------------------------------------
    public float getSize()
    {
        // The size is read from the plain font alone, so a null plain font makes this and setSize
        // fail.
        return this.plainFont.getSize2D();
    }

    //--------------------------------------------------------------------------
    public void setBounds(int x, int y, int w, int h)
    {
        // The values are copied into the set's own rectangle rather than storing a caller's
        // object.
        this.bounds.setBounds(x, y, w, h);
    }
}
// EOF
