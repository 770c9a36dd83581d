package CVS.ComponentsV2.font;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;

/**
 * Static helpers that turn FontSettings into fonts, compare fonts against settings and step the
 * size.
 */
public class FontUtils extends LifecycleObject
{
    /**
     * Returns true when the default font is changed based on the font
     * specified in the font settings. The font passed as parameter to this
     * method should be a valid font object, obtained prior to calling this method.
     *
     * @param fontSettings  the font settings to check
     * @param changedFont   the font changed using the font settings
     * @return true  if the default font is modified such that the font,
     *         using the same settings, would result in the changedFont
     *         parameter
     */
    public static boolean isFontModified(FontSettings fontSettings, Font changedFont)
    {
        // The comparison base is always the default plain font, whatever the source of changedFont
        // was.
        Font gui = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        return isFontModifiedFrom(fontSettings, changedFont, gui);
    }

    public static boolean isFontModifiedFrom(FontSettings fontSettings, Font changedFont, Font original)
    {
        // A missing font always counts as modified.
        if (changedFont == null)
            return true;

        //font size
        int modifiedSize = changedFont.getSize();
        int originalSize = original.getSize();

        if (fontSettings.isOverrideSize())
            originalSize = fontSettings.getSize();

        // Zero means the size matches. Example: default 12, override on with size 14, and
        // changedFont size 14 give 0. With override off, the same font gives -2.
        int modifySize     = originalSize - modifiedSize;
        return isFontModifiedBy(fontSettings, changedFont, original, modifySize);
    }

    public static boolean isFontModifiedBy(FontSettings fontSettings, Font changedFont, Font original, int modifySize)
    {
        int modifyStyle = changedFont.getStyle();
        String modifyFamily = changedFont.getFamily();

        //font family
        String originalFamily = original.getFamily();
        if (fontSettings.isOverrideFamily())
            originalFamily = fontSettings.getFamily();

        //font style
        boolean originalBold = fontSettings.isBold();

        // Font styles are compared as ints against 0 or 1, which are Font.PLAIN and Font.BOLD. An
        // italic or bold italic font therefore always counts as modified.
        int iOriginalBold = originalBold ? 1 : 0;

        //check font properties for changes
        if (!modifyFamily.equals(originalFamily) || modifySize != 0 || (modifyStyle != iOriginalBold))
            return true;

        //font modifications through the font settings were not found
        return false;
    }

    /**
     * returns the effective font derived from the default plain font,
     * applying the size override and the family override when they are
     * activated in the font settings.
     *
     * @param settings the font settings to collect the result font from
     * @return the effective font obtained
     */
    public static Font getEffectiveFont(FontSettings settings)
    {
        //adjust font size
        Font gui = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        int size = gui.getSize();

        // Without the override, the default plain font size is kept.
        if (settings.isOverrideSize())
            size = settings.getSize();

        return deriveFont(settings, gui, size);
    }

    /**
     * Derives a new font using the specified font as source. If the font settings
     * are set to override the size, the settings' size is shifted by the difference
     * between the new and the current scaling factor, clamped by
     * {@link FontFactory#clampFontSize(int)} and stored back into the settings.
     *
     * @param fontSettings          the source font settings to obtain parameters
     *                              from and apply the scaling factor to them
     * @param source               the source font to obtain values from
     * @param currentScalingFactor  the current scaling factor (or size) of the
     *                              source font, defined by the font settings
     * @param newScalingFactor      the new scaling factor (or now size)
     * @return the new derived font obtained by applying a relative size scale from
     *         a scaling factor to another scaling factor
     */
    public static Font scaleFont(FontSettings fontSettings, Font source, int currentScalingFactor,
                                 int newScalingFactor)
    {
        int size = source.getSize();

        //adjust font size
        if (fontSettings.isOverrideSize())
        {
            // The shift is additive, not proportional. Example: settings size 12 with factors 2
            // and 4 gives 14 before clamping. The clamped size is stored back into the settings,
            // so each call changes them.
            size = fontSettings.getSize() + (newScalingFactor - currentScalingFactor);
            size = FontFactory.clampFontSize(size);
            fontSettings.setSize(size);
        }

        // With the size override off, the source size is kept and the settings are not touched.
        return deriveFont(fontSettings, source, size);
    }

    /**
     * derives a font with the given size and the style of the bold flag; the
     * family is taken from the font settings when the family override is
     * activated, otherwise from the source font.
     *
     * @param settings the font settings to collect the result font from
     * @param source  the source font to replace the family and size for,
     *                according to the font settings
     * @param size    the size of the derived font
     * @return the effective font obtained
     */
    public static Font deriveFont(FontSettings settings, Font source, int size)
    {
        //style from the bold flag
        FontStyle style = FontStyle.STYLE_PLAIN;

        if (settings.isBold())
            style = FontStyle.STYLE_BOLD;

        Font effect;
        if (settings.isOverrideFamily())
        {
            //obtain via family
            FontFamily family = FontFamily.fromName(settings.getFamily());
            // The default family starts from the default UI font rather than the source font, so
            // the source's family is dropped once the family override is on.
            if (family == FontFamily.FAMILY_DEFAULT)
                effect = FontFactory.deriveFontBySizeAndStyle(FontFactory.getDefaultUiFont(), size, style);
            else
                effect = FontFactory.getFontByFamily(family, size, style);
        }
        else
        {
            //source based
            effect = FontFactory.deriveFontBySizeAndStyle(source, size, style);
        }
        return effect;
    }

    /**
     * increases the font size by 1 if it is less than 36
     *
     * @param frameFontSettings the font settings, whose size setting to increase
     * @return true if the font size was increased, false if it was already 36
     */
    public static boolean increaseFontSize(FontSettings frameFontSettings)
    {
        int size = frameFontSettings.getSize();
        // Without an override, the step starts from the resolved default size and the stored size
        // is ignored. Example: a default of 12 turns the override on and stores 13.
        if (!frameFontSettings.isOverrideSize())
        {
            FontFactory instance = FontFactory.getInstance();
            size = instance.resolveDefaultSize();
            // The override is switched on only if there is room to grow. At a default of 36 or
            // more it stays off and false is returned.
            frameFontSettings.setOverrideSize(size < 36);
        }

        // 36 is the upper limit, the same as the largest value given to the font editor's size
        // field.
        if (size >= 36)
            return false;

        size ++;
        frameFontSettings.setSize(size);
        return true;
    }

    /**
     * decreases the font size by 1 if it is greater than 9
     *
     * @param frameFontSettings the font settings, whose size setting to decrease
     * @return true if the font size was decreased, false if it was already 9
     */
    public static boolean decreaseFontSize(FontSettings frameFontSettings)
    {
        int size = frameFontSettings.getSize();
        // The same as increaseFontSize, but downward. Example: a default of 12 turns the override
        // on and stores 11.
        if (!frameFontSettings.isOverrideSize())
        {
            FontFactory instance = FontFactory.getInstance();
            size = instance.resolveDefaultSize();
            // At a default of 9 or less, the override stays off and false is returned.
            frameFontSettings.setOverrideSize(size > 9);
        }

        if (size <= 9)
            return false;

        size --;
        frameFontSettings.setSize(size);
        return true;
    }

    public static Font createFont(FontFamily family, boolean bold, int size)
    {
        FontStyle style;
        if (bold)
            style = FontStyle.STYLE_BOLD;
        else
            style = FontStyle.STYLE_PLAIN;
        // As in deriveFont, the default family is derived from the default UI font.
        if (family == FontFamily.FAMILY_DEFAULT)
            return FontFactory.deriveFontBySizeAndStyle(FontFactory.getDefaultUiFont(), size, style);
        else
            return FontFactory.getFontByFamily(family, size, style);
    }

    /**
     * queries the font settings effective size, checking the {@link FontSettings#isOverrideSize()}
     * flag and the {@link FontFactory#resolveDefaultSize()} to determine the resulting size
     *
     * @param frameFontSettings the frame font settings to obtain the size from
     * @return the size
     */
    public static int getEffectiveSize(FontSettings frameFontSettings)
    {
        FontFactory instance = FontFactory.getInstance();
        // Without an override, the stored size is ignored.
        int size = instance.resolveDefaultSize();
        if (frameFontSettings.isOverrideSize())
            size = frameFontSettings.getSize();
        return size;
    }

    /**
     * creates a font editor without font settings; the settings to be manipulated
     * can be passed later using {@link FontEditor#setFontSettings(FontSettings)}
     *
     * @param withTitle true if editor displays a title, false otherwise
     * @param withStyle true when the editor should display interface controls for selecting the
     *                  font's style, false if not
     * @return a font editor for manipulating the font settings
     */
    public static FontEditor createEditor(boolean withTitle, boolean withStyle)
    {
        // With null settings, the editor loads nothing and its listeners stay detached until
        // setFontSettings is called.
        return createEditor(null, withTitle, withStyle);
    }

    /**
     * creates a font editor for manipulating the font settings passed as parameter. The editor
     * will always display the font style options.
     *
     * @param fontSettings the font settings, which are to be manipulated using the editor
     * @param withTitle true if editor displays a title, false otherwise
     * @return a font editor for manipulating the font settings
     */
    public static FontEditor createEditor(FontSettings fontSettings, boolean withTitle)
    {
        return createEditor(fontSettings, withTitle, true);
    }

    /**
     * creates a font editor for manipulating the font settings passed as parameter.
     *
     * @param fontSettings the font settings, which are to be manipulated using the editor
     * @param withTitle true if the editor displays a title, false otherwise
     * @param withStyle true when the editor should display interface controls for selecting the
     *                  font's style, false if not
     * @return a font editor for manipulating the font settings
     */
    public static FontEditor createEditor(FontSettings fontSettings, boolean withTitle, boolean withStyle)
    {
        return new FontEditor(fontSettings, withTitle, withStyle);
    }
}
