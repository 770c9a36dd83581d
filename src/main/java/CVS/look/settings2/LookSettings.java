/*
 * Holds the look settings in arrays indexed by enum ordinal: colors, integers, flags, per-section
 * alignments and, for each font role, an adjustment plus the font derived from it. Every role font
 * derives from a frame font that computeFrameFont builds from the FontSettings. setFontAdjustment
 * and updateFonts apply each role's size offset and boldness to that frame font. The constructor
 * fills every slot with a default, copyFrom and clone duplicate a whole instance, and loadXml and
 * saveXml delegate to LookReader and LookWriter under this object's monitor.
 */
package CVS.look.settings2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Font;

public class LookSettings extends LifecycleObject {

    /**
     * Each array has one slot per constant of its key enum and is accessed by key.ordinal(). XML
     * stores tags rather than ordinals, so reordering constants does not change saved files.
     */
    private Color[]  colors;
    /**
     * Derived values: fonts[k] is rebuilt from the frame font and fontAdjustments[k] whenever an
     * adjustment is set or updateFonts runs, and has no setter of its own.
     */
    private Font[] fonts;
    private ProductKey[] fontAdjustments;
    private int[] numbers;
    private boolean[] flags;
    private Alignment[] alignments;

    /**
     * Source of the frame font size and family; created before the fonts are built and released
     * together with this object.
     */
    private FontSettings frameFontSettings;


    // CONSTRUCTION
    // ============

    public LookSettings() {

        // Every color, number, flag and alignment constant gets a default here, so after
        // construction no slot is left unset.
        this.colors = new Color[ColorKey.values().length];
        this.setColor(ColorKey.BACKGROUND, Color.white);
        this.setColor(ColorKey.FOREGROUND, Color.black);
        this.setColor(ColorKey.HEADER_BACKGROUND, Color.darkGray);
        this.setColor(ColorKey.HEADER_FOREGROUND, Color.white);
        this.setColor(ColorKey.FOOTER_BACKGROUND, Color.darkGray);
        this.setColor(ColorKey.FOOTER_FOREGROUND, Color.white);
        this.setColor(ColorKey.TABLE_BACKGROUND, Color.white);
        this.setColor(ColorKey.TABLE_FOREGROUND, Color.black);
        this.setColor(ColorKey.TABLE_GRID, new Color(0xb9b9b9));
        this.setColor(ColorKey.TABLE_POSITIVE, new Color(0x168516));
        this.setColor(ColorKey.TABLE_NEGATIVE, new Color(0xa50000));
        this.setColor(ColorKey.SUMMARY_POSITIVE, Color.black);
        this.setColor(ColorKey.SUMMARY_NEGATIVE, new Color(0xa50000));

        this.numbers = new int[NumberKey.values().length];
        this.setNumber(NumberKey.INSETS, 2);
        this.setNumber(NumberKey.GREEK_DECIMALS, 2);

        this.flags = new boolean[FlagKey.values().length];
        this.setFlag(FlagKey.ADJUST_GRID_WITH_BG, true);

        this.alignments = new Alignment[TableSection.values().length];
        this.setAlignment(TableSection.TABLE_HEADER, Alignment.CENTERED);
        this.setAlignment(TableSection.TABLE_INSTRUMENT, Alignment.CENTERED);
        this.setAlignment(TableSection.TABLE_VALUES, Alignment.CENTERED);

        // Order matters here. The frame font settings must exist before computeFrameFont runs, and
        // every fonts slot must hold the frame font before setFontAdjustment reads the FRAME slot.
        this.frameFontSettings = new FontSettings();

        Font frameFont = this.computeFrameFont();
        this.fonts = new Font[FontKey.values().length];
        for (int inx = 0; inx < this.fonts.length; inx++)
            this.fonts[inx] = frameFont;

        this.fontAdjustments = new ProductKey[FontKey.values().length];
        ProductKey regular = new ProductKey(false, 0);
        ProductKey bold = new ProductKey(true, 0);
        // FRAME is set first with no bold and no offset, so its slot keeps the plain frame font
        // that the later roles derive from. For example, TABLE_TITLE over a 12-point frame font
        // becomes 14-point bold.
        this.setFontAdjustment(FontKey.FRAME, regular);
        this.setFontAdjustment(FontKey.TABLE_TITLE, new ProductKey(true, 2));
        this.setFontAdjustment(FontKey.TABLE_HEADER, bold);
        this.setFontAdjustment(FontKey.TABLE_FOOTER, bold);
        this.setFontAdjustment(FontKey.TABLE_VALUES, bold);
        this.setFontAdjustment(FontKey.FIELDS, bold);
        this.setFontAdjustment(FontKey.LABELS, regular);
    }


    // RELEASE
    // =======

    @Override
    public void release() {
        if (this.isReleased())
            return;
        this.frameFontSettings.release();
        super.release();
    }


    // PROPERTIES
    // ==========

    public void setColor(ColorKey key, Color color) {
        // A null key is ignored; the getters likewise answer null, zero or false for a null key
        // instead of throwing.
        if (key == null)
            return;
        this.colors[key.ordinal()] = color;
    }

    public Color getColor(ColorKey key) {
        if (key == null)
            return null;
        return this.colors[key.ordinal()];
    }

    public Font getFont(FontKey key) {
        if (key == null)
            return null;
        return this.fonts[key.ordinal()];
    }

    /**
     * Stores the adjustment and at once rebuilds that role's font from whatever font the FRAME
     * slot holds now. With no bold and a zero offset the frame font object itself is reused.
     * Anything else derives a font of frame size plus offset, bold when the flag is set.
     */
    public void setFontAdjustment(FontKey key, ProductKey adjustment) {
        if (key == null)
            return;
        this.fontAdjustments[key.ordinal()] = adjustment;

        Font frameFont = this.getFont(FontKey.FRAME);
        if ((adjustment.getFlag() == false) && (adjustment.getIndex()  == 0))
            this.fonts[key.ordinal()] = frameFont;
        else {
            Font fontx = FontFactory.deriveFontBySizeAndStyle(frameFont,
                frameFont.getSize() + adjustment.getIndex(), 
                (adjustment.getFlag() == true ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN));
            this.fonts[key.ordinal()] = fontx;
        }
    }

    public ProductKey getFontAdjustment(FontKey key) {
        if (key == null)
            return null;
        return this.fontAdjustments[key.ordinal()];
    }

    public void setNumber(NumberKey key, int number) {
        if (key == null)
            return;
        this.numbers[key.ordinal()] = number;
    }

    public int getNumber(NumberKey key) {
        if (key == null)
            return 0;
        return this.numbers[key.ordinal()];
    }

    public void setFlag(FlagKey key, boolean flag) {
        if (key == null)
            return;
        this.flags[key.ordinal()] = flag;
    }

    public boolean getFlag(FlagKey key) {
        if (key == null)
            return false;
        return this.flags[key.ordinal()];
    }

    public void setAlignment(TableSection section, Alignment alignment) {
        if (section == null)
            return;
        this.alignments[section.ordinal()] = alignment;
    }

    public Alignment getAlignment(TableSection section) {
        if (section == null)
            return null;
        return this.alignments[section.ordinal()];
    }

    public FontSettings getFrameFontSettings() {
        return this.frameFontSettings;
    }


    // SETTINGS
    // ========

    public void copyFrom(LookSettings look) {
        // Copies in the order the fonts need. Plain values come first, then the frame font
        // settings. Every font slot is then reset to the new frame font, and only after that are
        // the adjustments applied, since they derive from the FRAME slot.
        if ((look == null) || (look == this))
            return;
        try {
            for (ColorKey key : ColorKey.values()) {
                this.setColor(key, look.getColor(key));
            }

            for (NumberKey key : NumberKey.values()) {
                this.setNumber(key, look.getNumber(key));
            }

            for (FlagKey flag : FlagKey.values())
                this.setFlag(flag, look.getFlag(flag));

            for (TableSection section : TableSection.values())
                this.setAlignment(section, look.getAlignment(section));

            this.frameFontSettings.copyFrom(look.frameFontSettings);
            Font frameFont = this.computeFrameFont();
            for (int inx = 0; inx < this.fonts.length; inx++)
                this.fonts[inx] = frameFont;

            // FRAME is the first constant, so its adjustment is applied first and the other roles
            // derive from the font it leaves in its slot.
            for (FontKey key : FontKey.values())
                this.setFontAdjustment(key, look.getFontAdjustment(key));
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(),
                "PRM - update the look settings");
        }
    }

    @Override
    public Object clone() {
        // Builds a fresh instance with defaults and overwrites it through copyFrom, rather than
        // using Object.clone.
        LookSettings look = new LookSettings();
        look.copyFrom(this);
        return look;
    }

    public void loadXml(XmlNode node) {
        // The reader holds this object only for this call. Locking this object keeps other code
        // that locks it from seeing a half-loaded state, and release then drops the reader's
        // reference.
        LookReader reader = new LookReader(this);
        synchronized(this) {
            reader.loadXml(node);
        }
        reader.release();
    }

    public void saveXml(XmlNode node) {
        LookWriter writer = new LookWriter(this);
        synchronized(this) {
            writer.saveXml(node);
        }
        writer.release();
    }


    // FONTS
    // =====

    private Font computeFrameFont() {
        // Falls back to the plain default font when there are no frame font settings; on an error
        // it keeps whatever font was built before the failure.
        Font fontx = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        FontSettings fontSettings = this.frameFontSettings;
        if (fontSettings != null) {
            try {
                FontSizeSetting sizeSetting = fontSettings.getSize();
                FontFamilySetting familySetting = fontSettings.getFamily();

                fontx = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
                // The size delta is applied first so that a family switch below keeps the new
                // size; the family font is bold only if the derived font is bold.
                if (sizeSetting.isEnabled())
                    fontx = FontFactory.deriveFontBySize(fontx, sizeSetting.getSizeDelta());
        
                if (familySetting.isEnabled()) {
                    FontFamily fontFamily = FontFamily.fromName(familySetting.getFamilyName());
                    if (fontFamily != null) {
                        FontStyle fontStyle = (fontx.isBold() ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
                        fontx = FontFactory.getFontByFamily(fontFamily, fontx.getSize(), fontStyle);
                    }
                }
            }
            catch (Throwable ex) {
                ErrorReporter.report(ex, this.getClass(),
                    "PRM - determine the frame font");
            }
        }

        return fontx;
    }

    /**
     * Rebuilds every role's font from its stored adjustment by the same rule as setFontAdjustment.
     * Unlike setFontAdjustment, the base is a freshly computed frame font rather than the FRAME
     * slot. LookReader calls this after reading new frame font settings.
     */
    public void updateFonts() {
        try {
            Font frameFont = this.computeFrameFont();
            for (FontKey font : FontKey.values()) {
                ProductKey adjustment = this.getFontAdjustment(font);
                if (!adjustment.getFlag() && (adjustment.getIndex() == 0))
                    this.fonts[font.ordinal()] = frameFont;
                else {
                    FontStyle fontStyle = (adjustment.getFlag() ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN);
                    Font fontx = FontFactory.deriveFontBySizeAndStyle(frameFont,
                        frameFont.getSize() + adjustment.getIndex(),
                        fontStyle);
                     this.fonts[font.ordinal()] = fontx;
                }
            }
         }
        catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "PRM - update the fonts");
        }
    }
}
