/*
 * Builds and caches AWT fonts for the UI by language, family, style and size, and keeps
 * per-language font settings that are read from and written to XML settings files. The static
 * initializer creates the single instance, and its constructor loads the mappings, which set the
 * general default size and family for the current product language. Font requests go through
 * getFontByFamily, getFontByLanguage or the derive methods. Each checks FontCache first and
 * otherwise calls buildFont, which finds a base font through a mapped font file, the system font
 * cache or the family name. Underline styles are served by FallbackFont objects held in their own
 * section of the cache. Failures are generally reported to ErrorReporter and answered with a
 * fallback value rather than thrown.
 */
package CVS.ComponentsV2;

import CVS.CVSApplication;
import CVS.Language;
import CVS.PlatformType;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.UIManager;

public class FontFactory
{
  /**
   * Resolved once, when the class initializes, from the working folder. loadFontFile reads the
   * custom font files named in the mappings from this directory.
   */
  public static final String fontsDirectory = CVSApplication.getWorkingFolder() + File.separator + "resources" + File.separator + "fonts" + File.separator;

  public static final FontFamily defaultFamily = FontFamily.FAMILY_DEFAULT;
  public static final FontFamily DEFAULT_FAMILY = defaultFamily;
  /**
   * Holds base fonts keyed by font file name (or "System" when no file is mapped), language and
   * family. buildFont derives styled and sized fonts from these. resetFontCache does not clear it.
   */
  private static final FontRegistry systemFontCache = new FontRegistry();

  private static FontFactory instance = null;

  /**
   * Zero until the mappings or resolveDefaultSize set it; resolveDefaultSize treats any value
   * below 1 as unset.
   */
  private static int defaultSize;
  /**
   * Null means unset; getDefaultFamily then falls back to defaultFamily.
   */
  private static FontFamily currentFamily;
  /**
   * Built once by createDefaultFont and then shared, whatever size later callers request.
   */
  private static Font defaultFont;
  /**
   * Holds one ExtendedControlOptions per language node, in file order. Lookups scan it linearly
   * and match on language.
   */
  private static ObjectList fontMappings;

  /**
   * Caches derived fonts keyed by family name, style value and size, with a separate section for
   * FallbackFont results. getFontCache exposes it to the static methods.
   */
  private FontCache fontCache = new FontCache(this);

  /**
   * Cached UI base font from getRegularFont; setting it to null forces a rebuild at the next
   * request.
   */
  private Font regularFont;

  /**
   * Creates the instance while the class initializes, which loads the font mappings. Static fields
   * declared further down must stay without initializers, because an initializer there would run
   * after this block and overwrite what loading has set.
   */
  static
  {
    FontFactory.getInstance();
  }

  private static void setDefaultSize(int s)
  {
    defaultSize = s;
  }

  private static int getDefaultSize()
  {
    return defaultSize;
  }

  private static void setCurrentFamily(FontFamily f)
  {
    currentFamily = f;
  }

  private static FontFamily getCurrentFamily()
  {
    return currentFamily;
  }

  private FontFactory()
  {
    fontMappings = new ObjectList();

    // The instance is published before loading because loading can reach getInstance again: a
    // migration saves, and saving logs the size through getInstance. Without this line, that call
    // would construct a second FontFactory recursively.
    instance = this;

    loadFontMappings();
  }

  public static FontFactory getInstance()
  {
    // Because the static initializer calls this method, the instance exists before any other code
    // can use the class. The null check only matters during that first call.
    if (instance == null)
    {
      instance = new FontFactory();
    }

    return instance;
  }

  private FontCache getFontCache()
  {
    return fontCache;
  }

  private static Font createDefaultFont(float size)
  {
    // Only the first call's size counts: if the first failure asks for 14, later calls asking for
    // 20 still get the 14-point font.
    if (defaultFont == null)
    {
      try
      {
        defaultFont = new Font("Monospaced", Font.PLAIN, Math.round(size));
      }
      catch (Throwable t)
      {
        ErrorReporter.report(t, FontFactory.class, "Font Factory - create default font by size: " + size);
      }
    }

    return defaultFont;
  }

  public static Font getFontByFamily(FontFamily family, float size, FontStyle style)
  {
    try
    {
      FontCache fontCache = getInstance().getFontCache();

      // Underline styles are looked up in the FallbackFont section of the cache and other styles
      // in the system section, both keyed by family name, style value and size. On a miss, the
      // font is built for the current product language and stored.
      if (isUnderlineStyle(style))
      {
        FallbackFont result = fontCache.getCvsFont(family.toString(), style.getValue(), size);

        if (result == null)
        {
          // The cast holds because buildFont returns a FallbackFont for underline styles. If
          // building fails, the plain default font comes back and the cast throws. The outer catch
          // then returns the default font without caching it.
          result = (FallbackFont) buildFont(ProductConfig.getLanguage(), family, size, style);

          fontCache.putCvsFont(family.toString(), style.getValue(), size, result);
        }

        return result;
      }

      Font result = fontCache.getSystemFont(family.toString(), style.getValue(), size);

      if (result == null)
      {
        result = buildFont(ProductConfig.getLanguage(), family, size, style);

        fontCache.putSystemFont(family.toString(), style.getValue(), size, result);
      }

      return result;
    }
    catch (Throwable t)
    {
      // Anything thrown, for example by a null family or style, ends here. The default font is
      // returned but not cached, so the next call tries again.
      ErrorReporter.report(t, FontFactory.class, "Font Factory - create font by family: " + family + ", style: " + style + " and size: " + size);

      return createDefaultFont(size);
    }
  }

  public static Font getFontByLanguage(Language language, FontFamily family, float size, FontStyle style)
  {
    try
    {
      FontCache fontCache = getInstance().getFontCache();

      // Follows the same flow as getFontByFamily, but the language is an extra cache key and is
      // passed to buildFont, so mappings for a language other than the current one are used.
      if (isUnderlineStyle(style))
      {
        FallbackFont result1 = fontCache.getCvsFontForFamily(language.toString(), family.toString(), style.getValue(), size);

        if (result1 == null)
        {
          result1 = (FallbackFont) buildFont(language, family, size, style);

          fontCache.putCvsFontForFamily(language.toString(), family.toString(), style.getValue(), size, result1);
        }

        return result1;
      }

      Font result = fontCache.getSystemFontForFamily(language.toString(), family.toString(), style.getValue(), size);

      if (result == null)
      {
        result = buildFont(language, family, size, style);

        fontCache.putSystemFontForFamily(language.toString(), family.toString(), style.getValue(), size, result);
      }

      return result;
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Font Factory - create font by family: " + family + ", style: " + style + " and size: " + size);

      return createDefaultFont(size);
    }
  }

  /**
   * Underline styles always produce a FallbackFont, which callers rely on when they cast the result.
   * Other styles resolve a base font through the system font cache and derive the requested style
   * and size from it. Any failure ends in the shared default font.
   */
  private static Font buildFont(Language language, FontFamily family, float size, FontStyle style)
  {
    Font result = null;

    try
    {
      if (isUnderlineStyle(style))
      {
        // FallbackFont takes an integer size, so 12.6 becomes 13 here.
        result = new FallbackFont(family.toString(), style.getValue(), Math.round(size));
      }
      else
      {
        // Null unless the language has a CUSTOM mapping for this family.
        String fontFileName = getFontFileName(language, family);

        // A hit is a base font shared by all styles and sizes of this language and family; it is
        // only derived from, never returned as is.
        result = systemFontCache.findFont(fontFileName, language, family);

        if (result == null)
        {
          if (fontFileName != null)
          {
            // loadFontFile returns a fixed plain 12-point font when the file is absent or
            // unreadable, so a mapped file name normally yields a non-null result here.
            result = loadFontFile(language, family);
          }

          if (result == null)
          {
            // With no file, the font is made from the family name with the requested style and
            // size. That styled font becomes the cached base, and later hits re-derive both style
            // and size from it.
            result = new Font(family.toString(), style.getValue(), Math.round(size));
          }
          else
          {
            // A font from Font.createFont has point size 1 and plain style, so both style and size
            // must be derived.
            result = result.deriveFont(style.getValue(), size);
          }

          if (fontFileName == null)
          {
            fontFileName = "System";
          }

          // The stored font already carries this request's style and size; for a loaded file, that
          // is the derived font, not the 1-point original.
          systemFontCache.addFont(result, fontFileName, language, family);
        }
        else
        {
          result = result.deriveFont(style.getValue(), size);
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Font Factory - build font by family: " + family + ", style: " + style + " and size: " + size);
    }

    // Reached when an exception left result null, including one thrown by FallbackFont
    // construction.
    if (result == null)
    {
      result = createDefaultFont(size);
    }

    return result;
  }

  private static Font loadFontFile(Language language, FontFamily family)
  {
    Font font = null;

    try
    {
      // Resolves the mapping again instead of taking the name from buildFont; both calls read the
      // same entry.
      String fontname = getFontFileName(language, family);

      if (fontname != null)
      {
        File fontFile = new File(fontsDirectory + fontname);

        if (fontFile.exists())
        {
          try
          {
            // Only TrueType files are read. Any error is printed, and the fallback below is used.
            font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
          }
          catch (Throwable t)
          {
            t.printStackTrace();
          }
        }
      }

      if (font == null)
      {
        // Covers a missing file, a failed read and a null file name, so callers get a non-null
        // font unless something in this block throws.
        font = new Font("Arial", Font.PLAIN, 12);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Font Factory - load font by family: " + family);
    }

    return font;
  }

  public static Font deriveFontBySize(Font font, float size)
  {
    try
    {
      // Float.compare makes the check exact, so 12.0 matches 12 but 12.0001 does not. An equal
      // size returns the same object without touching the cache.
      if (Float.compare(font.getSize2D(), size) == 0)
      {
        return font;
      }

      FontCache fontCache = getInstance().getFontCache();

      // The key is the family name, the current style and the new size, so any font with the same
      // family and style shares the entry.
      if (font instanceof FallbackFont)
      {
        FallbackFont result = fontCache.getCvsFont(font.getFamily(), font.getStyle(), size);

        if (result == null)
        {
          result = ((FallbackFont) font).withSize(size);

          fontCache.putCvsFont(font.getFamily(), font.getStyle(), size, result);
        }

        return result;
      }
      else
      {
        Font f = fontCache.getSystemFont(font.getFamily(), font.getStyle(), size);

        if (f == null)
        {
          // deriveFont(float) changes only the size and keeps the style.
          f = font.deriveFont(size);

          fontCache.putSystemFont(font.getFamily(), font.getStyle(), size, f);
        }

        return f;
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Font Factory - derive font by size: " + size);
    }

    return font;
  }

  /**
   * A FallbackFont keeps its class when restyled. A plain font becomes a FallbackFont only when an
   * underline style is requested.
   */
  public static Font deriveFontByStyle(Font font, FontStyle style)
  {
    try
    {
      if (font.getStyle() == style.getValue())
      {
        return font;
      }

      FontCache fontCache = getInstance().getFontCache();

      if (font instanceof FallbackFont)
      {
        // Keyed by the font's exact float size, so 12.5 and 12 are distinct entries.
        FallbackFont result = fontCache.getCvsFont(font.getFamily(), style.getValue(), font.getSize2D());

        if (result == null)
        {
          result = ((FallbackFont) font).withStyle(style.getValue());

          fontCache.putCvsFont(font.getFamily(), style.getValue(), font.getSize2D(), result);
        }

        return result;
      }
      else
      {
        if (isUnderlineStyle(style))
        {
          FallbackFont f = fontCache.getCvsFont(font.getFamily(), style.getValue(), font.getSize2D());

          if (f == null)
          {
            // FallbackFont is built from the integer size. When the exact size differs, as with
            // 12.5, withSize restores it so the result matches its cache key.
            f = new FallbackFont(font.getFamily(), style.getValue(), font.getSize());

            if (Float.compare(font.getSize2D(), font.getSize()) != 0)
            {
              f = f.withSize(font.getSize2D());
            }

            fontCache.putCvsFont(font.getFamily(), style.getValue(), font.getSize2D(), f);
          }

          return f;
        }

        Font f = fontCache.getSystemFont(font.getFamily(), style.getValue(), font.getSize2D());

        if (f == null)
        {
          // deriveFont(int) changes only the style and keeps the float size.
          f = font.deriveFont(style.getValue());

          fontCache.putSystemFont(font.getFamily(), style.getValue(), font.getSize2D(), f);
        }

        return f;
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Font Factory - derive font by style: " + style);
    }

    return font;
  }

  public static Font deriveFontBySizeAndStyle(Font font, float size, FontStyle style)
  {
    try
    {
      if (font.getStyle() == style.getValue() && Float.compare(font.getSize2D(), size) == 0)
      {
        return font;
      }

      FontCache fontCache = getInstance().getFontCache();

      if (font instanceof FallbackFont)
      {
        FallbackFont result = fontCache.getCvsFont(font.getFamily(), style.getValue(), size);

        if (result == null)
        {
          // Both steps return FallbackFont, so the result belongs in the FallbackFont section of
          // the cache.
          result = ((FallbackFont) font).withStyle(style.getValue()).withSize(size);

          fontCache.putCvsFont(font.getFamily(), style.getValue(), size, result);
        }

        return result;
      }
      else
      {
        if (isUnderlineStyle(style))
        {
          FallbackFont f = fontCache.getCvsFont(font.getFamily(), style.getValue(), size);

          if (f == null)
          {
            // FallbackFont takes an integer size, so a fractional size is applied afterwards. For
            // example, 12.5 rounds to 13 for construction and is then set back to 12.5 through
            // withSize.
            int roundSize = Math.round(size);

            f = new FallbackFont(font.getFamily(), style.getValue(), roundSize);

            if (Float.compare(size, roundSize) != 0)
            {
              f = f.withStyle(style.getValue()).withSize(size);
            }

            fontCache.putCvsFont(font.getFamily(), style.getValue(), size, f);
          }

          return f;
        }

        Font f = fontCache.getSystemFont(font.getFamily(), style.getValue(), size);

        if (f == null)
        {
          // A single deriveFont call sets the style and the float size together.
          f = font.deriveFont(style.getValue(), size);

          fontCache.putSystemFont(font.getFamily(), style.getValue(), size, f);
        }

        return f;
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Font Factory - derive font by style: " + style + " and size: " + size);
    }

    return font;
  }

  public int resolveDefaultSize()
  {
    // Computed only while the size is unset (below 1). Once loadFontMappings or this method has
    // stored a value, that value is returned directly.
    if (getDefaultSize() < 1)
    {
      int fontSize = 12;

      try
      {
        if (ProductConfig.getPlatformType() == PlatformType.PLATFORM_TYPE_DESKTOP)
        {
          try
          {
            // get screen resolution
            Toolkit toolKit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolKit.getScreenSize();
            int screenHeight = screenSize.height;

            // For example, a 1080-pixel-high screen gives 1080 / 70.0 = 15.43, rounded to 15. A
            // Qt-based product then adds 5 for 20, which lies inside the 9 to 36 clamp.
            fontSize = (int) Math.round(screenHeight / 70.0);
          }
          catch (Throwable t)
          {
            ErrorReporter.report(t, getClass(), "get default font size");
          }
        }

        if (ProductConfig.isQtBased())
        {
          fontSize += 5;
        }

        fontSize = clampFontSize(fontSize);
      }
      catch (Throwable t)
      {
        ErrorReporter.report(t, FontFactory.class, "Font Factory - get default font size");
      }

      // Whatever fontSize had reached is stored even after a failure, at least the starting 12, so
      // this computation runs only once.
      setDefaultSize(fontSize);
    }

    return FontFactory.getDefaultSize();
  }

  public FontFamily getDefaultFamily()
  {
    if (FontFactory.getCurrentFamily() == null)
    {
      FontFactory.setCurrentFamily(defaultFamily);
    }

    return FontFactory.getCurrentFamily();
  }

  private Font getRegularFont(Language language)
  {
    Font result;
    int size = resolveDefaultSize();

    // Rebuilt only when nothing is cached or the default size has changed. The language argument
    // is used only during a rebuild, so a cached font serves any language until
    // setGeneralFontSize, setGeneralFontFamily or resetFontCache clears it.
    if (regularFont == null || regularFont.getSize() != size)
    {
      Font f;

      try
      {
        // Console and servlet modes use a fixed named family at the default size; other modes take
        // the look-and-feel label font and resize it.
        if (ProductConfig.isConsoleOrServlet())
        {
          f = new Font("Tahoma", Font.PLAIN, size);
        }
        else
        {
          f = UIManager.getFont("Label.font");

          f = FontFactory.deriveFontBySize(f, (float) size);
        }

        // The language's sample character decides the font. If the chosen font cannot draw that
        // character, a plain font of a fixed family at the same size is requested through
        // getFontByFamily and its caches.
        if (!canFontDisplayLanguage(language, f))
        {
          f = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, size, FontStyle.STYLE_PLAIN);
        }

        regularFont = f;
      }
      catch (Throwable t)
      {
        ErrorReporter.report(t, FontFactory.class, "Font Factory - create default regular font");
      }

      // Reached when the block above threw before assigning; the shared monospaced default is used
      // instead.
      if (regularFont == null)
      {
        regularFont = createDefaultFont((float) size);
      }

      result = regularFont;
    }
    else
    {
      result = regularFont;
    }

    return result;
  }

  public static Font getLanguageFont(Language language, FontStyle style)
  {
    FontFactory fontFactory = getInstance();
    Font resultFont;
    FontFamily family = fontFactory.getDefaultFamily();
    int size = fontFactory.resolveDefaultSize();

    // FAMILY_DEFAULT means the UI base font from getRegularFont, restyled only when a non-plain
    // style is asked for. Any other family is built per language at the general default size.
    if (family == FontFamily.FAMILY_DEFAULT)
    {
      Font f = fontFactory.getRegularFont(language);

      resultFont = (style == FontStyle.STYLE_PLAIN) ? f : FontFactory.deriveFontByStyle(f, style);
    }
    else
    {
      resultFont = FontFactory.getFontByLanguage(language, family, size, style);
    }

    return resultFont;
  }

  public static Font getDefaultFontByStyle(FontStyle style)
  {
    return getLanguageFont(ProductConfig.getLanguage(), style);
  }

  /**
   * Other names under which callers ask for the default font of a style, or derive a font by
   * size or style: the same as getDefaultFontByStyle, deriveFontBySize, deriveFontByStyle and
   * deriveFontBySizeAndStyle.
   */
  public static Font getFont(FontStyle style)
  {
    return getDefaultFontByStyle(style);
  }

  public static Font fontForStyle(FontStyle style)
  {
    return getDefaultFontByStyle(style);
  }

  public static Font createFont(FontStyle style)
  {
    return getDefaultFontByStyle(style);
  }

  public static Font getDefault(FontStyle style)
  {
    return getDefaultFontByStyle(style);
  }

  public static Font deriveFont(Font font, float size)
  {
    return deriveFontBySize(font, size);
  }

  public static Font withSize(Font font, float size)
  {
    return deriveFontBySize(font, size);
  }

  public static Font deriveStyle(Font font, float size)
  {
    return deriveFontBySize(font, size);
  }

  public static Font withStyle(Font font, FontStyle style)
  {
    return deriveFontByStyle(font, style);
  }

  public static Font derive(Font font, float size, FontStyle style)
  {
    return deriveFontBySizeAndStyle(font, size, style);
  }

  // underline styles are served by FallbackFont instances
  private static boolean isUnderlineStyle(FontStyle style)
  {
    return (style == FontStyle.STYLE_UNDERLINE ||
            style == FontStyle.STYLE_BOLD_ITALIC_UNDERLINE ||
            style == FontStyle.STYLE_ITALIC_UNDERLINE);
  }

  private static String getFontFileName(Language language, FontFamily family)
  {
    try
    {
      if (fontMappings != null)
      {
        for (int i = 0; i < fontMappings.size(); i++)
        {
          ExtendedControlOptions jcfm = (ExtendedControlOptions) fontMappings.get(i);

          // Every entry for the language is searched, but an entry with a null family list stops
          // the search with null.
          if (jcfm.language == language)
          {
            ObjectList fmList = jcfm.families;

            if (fmList == null)
            {
              return null;
            }

            for (int j = 0; j < fmList.size(); j++)
            {
              ControlOptions fm = (ControlOptions) fmList.get(j);

              // Only CUSTOM entries carry a file name. A SYSTEM entry means the family is built
              // from its name.
              if (fm.family == family && fm.fontType == FontType.CUSTOM)
              {
                return fm.font;
              }
            }
          }
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Font Factory - get font file name");
    }

    return null;
  }

  public static void setGeneralFontSize(int defaultSize)
  {
    FontFactory fontFactory = getInstance();

    // resolveDefaultSize may compute the size first. An unchanged size returns early and keeps the
    // cached UI font.
    if (fontFactory.resolveDefaultSize() == defaultSize)
    {
      return;
    }

    setDefaultSize(defaultSize);

    // Only the UI base font is dropped; derived fonts in FontCache are keyed by size and stay
    // valid.
    fontFactory.regularFont = null;
  }

  public static void setLanguageFontSize(Language language, int defaultSize)
  {
    try
    {
      // Changes the first entry for the language in memory only, and the value is stored
      // unclamped; saveFontMappings clamps it when writing. A language without an entry still
      // updates the general size when it is the current one.
      for (int i = 0; i < fontMappings.size(); i++)
      {
        ExtendedControlOptions jcfm = (ExtendedControlOptions) fontMappings.get(i);

        if (jcfm.language == language)
        {
          jcfm.defaultSize = defaultSize;

          break;
        }
      }

      if (language == ProductConfig.getLanguage())
      {
        setGeneralFontSize(defaultSize);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Font Factory - set default size");
    }
  }

  public static int getLanguageFontSize(Language language)
  {
    try
    {
      for (int i = 0; i < fontMappings.size(); i++)
      {
        ExtendedControlOptions jcfm = (ExtendedControlOptions) fontMappings.get(i);

        if (jcfm.language == language)
        {
          return jcfm.defaultSize;
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Font Factory - get default size");
    }

    // Used when no entry matches or the list cannot be read.
    return 12;
  }

  public static FontFamily getLanguageFontFamily(Language language)
  {
    // Starts from the general family, so a language without an entry gets that family.
    FontFamily family = getInstance().getDefaultFamily();

    try
    {
      for (int i = 0; i < fontMappings.size(); i++)
      {
        ExtendedControlOptions jcfm = (ExtendedControlOptions) fontMappings.get(i);

        if (jcfm.language == language)
        {
          family = jcfm.defaultFamily;

          break;
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, null, "Font Factory - get default family");
    }

    return family;
  }

  public static void setGeneralFontFamily(FontFamily family)
  {
    FontFactory fontFactory = getInstance();

    // An unchanged family returns early; otherwise the UI base font is dropped so getRegularFont
    // rebuilds it.
    if (fontFactory.getDefaultFamily() == family)
    {
      return;
    }

    setCurrentFamily(family);

    fontFactory.regularFont = null;
  }

  public static void setLanguageFontFamily(Language language, FontFamily family)
  {
    try
    {
      // Updates the first entry for the language in memory only; the change lasts until
      // saveFontMappings writes it.
      for (int i = 0; i < fontMappings.size(); i++)
      {
        ExtendedControlOptions jcfm = (ExtendedControlOptions) fontMappings.get(i);

        if (jcfm.language == language)
        {
          jcfm.defaultFamily = family;

          break;
        }
      }

      if (language == ProductConfig.getLanguage())
      {
        setGeneralFontFamily(family);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, null, "Font Factory - set default font family");
    }
  }

  public static FontSettingsPanel createFontSession()
  {
    return new FontSettingsPanel();
  }

  public static void disposeFontSession(FontSettingsPanel uiSession)
  {
    // A null session is ignored.
    if (uiSession != null)
    {
      uiSession.dispose();
    }
  }

  public void loadFontMappings()
  {
    try
    {
      // Clearing first lets this method run again to reload without doubling the entries.
      clearFontMappings();

      String settingsDir = CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR;

      XmlFile xFile = new XmlFile(settingsDir + "config_fonts_v3.xml");

      // The files are tried in order: v3, then v2, then the oldest file name. Reading either older
      // file marks the settings for migration.
      boolean migrate = !xFile.exists();
      XmlNode xRoot = null;

      if (migrate)
      {
        xFile = new XmlFile(settingsDir + "config_fonts_v2.xml");

        if (!xFile.exists())
        {
          xFile = new XmlFile(settingsDir + "config_fonts.xml");
        }

        xRoot = xFile.load();
      }
      else
      {
        xRoot = xFile.load();
      }

      if (xRoot != null)
      {
        Vector v = xRoot.getChildren();

        for (int i = 0; i < v.size(); i++)
        {
          XmlNode xFontNode = (XmlNode) v.elementAt(i);

          // A missing or unparsable size falls back to 12 after the failure is reported. Parsed
          // values are clamped, so 40 becomes 36.
          int defaultSize = 12;

          try
          {
            defaultSize = Integer.parseInt(xFontNode.getAttribute("defaultFontSize"));

            defaultSize = clampFontSize(defaultSize);
          }
          catch (Throwable t)
          {
            ErrorReporter.report(t, this.getClass());
          }

          FontFamily defaultFamily = FontFamily.FAMILY_DEFAULT;

          try
          {
            defaultFamily = FontFamily.fromName(xFontNode.getAttribute("defaultFontFamily"));
          }
          catch (Throwable t)
          {
            ErrorReporter.report(t, this.getClass());
          }

          Language language = Language.fromCode(xFontNode.getAttribute("id"));
          FontFamily[] fontFamilies = null;

          ObjectList families = new ObjectList();

          if (xFontNode.getChildren().size() > 0)
          {
            Vector vv = xFontNode.getChildren();

            for (int j = 0; j < vv.size(); j++)
            {
              XmlNode xFamily = (XmlNode) vv.elementAt(j);

              String fontFamilyName = xFamily.getAttribute("id");

              FontFamily fontFamily = FontFamily.fromName(fontFamilyName);

              // FAMILY_DEFAULT children are skipped, so the default family never gets a mapping
              // entry.
              if (fontFamily != FontFamily.FAMILY_DEFAULT)
              {
                FontType fontType = FontType.fromLabel(xFamily.getAttribute("fontType"));

                // Without a stored type, the type is inferred: SYSTEM when the family is installed
                // and can draw the language's sample character, otherwise CUSTOM. The first such
                // check enumerates the installed font families.
                if (fontType == null)
                {
                  if (isFamilyUsableFor(language, fontFamilyName))
                  {
                    fontType = FontType.SYSTEM;
                  }
                  else
                  {
                    fontType = FontType.CUSTOM;
                  }
                }

                ControlOptions familyMapping = new ControlOptions();
                familyMapping.fontType = fontType;

                if (fontType == FontType.CUSTOM)
                {
                  // Only CUSTOM entries read a font file name; SYSTEM entries leave it unset.
                  familyMapping.font = xFamily.getAttribute("font");
                }

                familyMapping.family = fontFamily;

                families.add(familyMapping);
              }
            }
          }
          else
          {
            // A language node without family children gets generated entries only for RO and EN,
            // one per family except FAMILY_DEFAULT. Families not usable from the system get the ES
            // default font file. Any other language keeps an empty list, which getFontFileName
            // treats as having no mapping.
            if (language == Language.LANGUAGE_RO || language == Language.LANGUAGE_EN)
            {
              fontFamilies = FontFamily.values();

              int length = fontFamilies.length;
              String customFont = FontSettings.getDefaultFontFileName(Language.LANGUAGE_ES);

              for (int k = 0; k < length; k++)
              {
                FontFamily ff = fontFamilies[k];

                if (ff != FontFamily.FAMILY_DEFAULT)
                {
                  FontType fontType = FontType.CUSTOM;

                  if (isFamilyUsableFor(language, ff.toString()))
                  {
                    fontType = FontType.SYSTEM;
                  }

                  ControlOptions familyMapping = new ControlOptions();

                  familyMapping.fontType = fontType;

                  if (fontType == FontType.CUSTOM)
                  {
                    familyMapping.font = customFont;
                  }

                  familyMapping.family = ff;

                  families.add(familyMapping);
                }
              }
            }
          }

          ExtendedControlOptions jcfg = new ExtendedControlOptions();
          jcfg.defaultSize = defaultSize;
          jcfg.defaultFamily = defaultFamily;
          jcfg.language = language;
          jcfg.families = families;

          fontMappings.add(jcfg);

          // An entry for the current product language sets the general size and family; if several
          // nodes share that language, the last one wins.
          if (language == ProductConfig.getLanguage())
          {
            setDefaultSize(defaultSize);
            setCurrentFamily(defaultFamily);
          }
        }
      }
      else
      {
        // With nothing loaded, one entry for the current language is created with no family list,
        // so every family resolves by name at size 12.
        ExtendedControlOptions jcfg = new ExtendedControlOptions();
        jcfg.defaultSize = 12;
        jcfg.defaultFamily = defaultFamily;
        jcfg.language = ProductConfig.getLanguage();
        jcfg.families = null;

        fontMappings.add(jcfg);

        setDefaultSize(jcfg.defaultSize);
        setCurrentFamily(jcfg.defaultFamily);
      }

      // settings read from an older file are written back in the v3 format
      if (migrate)
      {
        saveFontMappings();
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "Load font mappings from XML new");
    }
  }

  public void saveFontMappings()
  {
    try
    {
      // Always writes the v3 file, rebuilt from the whole in-memory list.
      String settingsFile = CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "config_fonts_v3.xml";

      XmlFile xFile = new XmlFile(settingsFile);

      XmlNode root = new XmlNode("fonts");

      for (int i = 0; i < fontMappings.size(); i++)
      {
        ExtendedControlOptions jcfg = (ExtendedControlOptions) fontMappings.get(i);

        XmlNode xFontNode = new XmlNode("language");
        root.addChild(xFontNode);

        // Sizes are clamped on the way out, so a value set unclamped through setLanguageFontSize
        // is saved within 9 to 36.
        xFontNode.setAttribute("defaultFontSize", String.valueOf(clampFontSize(jcfg.defaultSize)));
        xFontNode.setAttribute("defaultFontFamily", String.valueOf(jcfg.defaultFamily));
        xFontNode.setAttribute("id", String.valueOf(jcfg.language));

        // Entries with a null family list get no family children. On the next load such a node has
        // no children, so RO and EN get generated entries and other languages an empty list.
        if (jcfg.families != null)
        {
          for (int j = 0; j < jcfg.families.size(); j++)
          {
            ControlOptions fm = (ControlOptions) jcfg.families.get(j);

            XmlNode xFamilyNode = new XmlNode("family");
            xFontNode.addChild(xFamilyNode);

            xFamilyNode.setAttribute("font", fm.font);
            xFamilyNode.setAttribute("id", String.valueOf(fm.family));
            xFamilyNode.setAttribute("fontType", String.valueOf(fm.fontType));
          }
        }
      }

      xFile.saveWithRetry(root, true);

      logGeneralFontSize(ConfigAction.SAVE);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Font Factory - save font mapping from xml");
    }
  }


  public void clearFontMappings()
  {
    fontMappings.clear();
  }

  public void addFontMapping(ExtendedControlOptions jcgr)
  {
    // The entry is appended, not merged. An earlier entry for the same language stays first, so
    // getLanguageFontSize and getLanguageFontFamily, which stop at the first match, keep reading
    // it, while the general size and family follow the new one.
    fontMappings.add(jcgr);

    if (jcgr.language == ProductConfig.getLanguage())
    {
      setDefaultSize(jcgr.defaultSize);
      setCurrentFamily(jcgr.defaultFamily);
    }
  }

  public static void logGeneralFontSize(ConfigAction type)
  {
    if (type == null)
    {
      return;
    }

    try
    {
      StringBuilder sb = StringBuilderPool.borrow();

      // Any type other than LOAD or SAVE is logged as an apply.
      if (type == ConfigAction.LOAD)
      {
        sb.append("[Load General Font Size: ");
      }
      else if (type == ConfigAction.SAVE)
      {
        sb.append("[Save General Font Size: ");
      }
      else
      {
        sb.append("[Apply General Font Size: ");
      }

      // Calling resolveDefaultSize may compute and store the size if it was still unset.
      sb.append(FontFactory.getInstance().resolveDefaultSize());
      sb.append(']');

      ConsoleLogger.println(sb.toString());

      // The builder goes back to the pool only after printing.
      StringBuilderPool.recycle(sb);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "CVSFontFactory - dump general font to OUT log");
    }
  }

  public static int clampFontSize(int size)
  {
    int output = size;

    // For example, 5 becomes 9, 40 becomes 36 and 20 is returned unchanged.
    if (output < 9)
    {
      output = 9;
    }
    else if (output > 36)
    {
      output = 36;
    }

    return output;
  }

  public static void resetFontCache()
  {
    FontFactory fontFactory = getInstance();

    // Clears the UI base font and the derived-font cache. Base fonts in systemFontCache and the
    // installed-family lists are kept.
    fontFactory.regularFont = null;

    fontFactory.getFontCache().clear();
  }

  /**
   * Installed family names, read on first use and never refreshed afterwards.
   */
  private static ObjectList availableFamilies;

  private static ObjectList getAvailableFamilies()
  {
    if (availableFamilies == null)
    {
      String[] available = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

      if (available == null)
      {
        availableFamilies = new ObjectList(0);
      }
      else
      {
        availableFamilies = new ObjectList(available.length);

        for (int i = 0; i < available.length; i++)
        {
          availableFamilies.add(available[i]);
        }
      }

      // A fixed family name is added to an empty result, so the list always has at least one
      // entry.
      if (availableFamilies.size() == 0)
      {
        availableFamilies.add(FontFamily.FAMILY_ARIAL.toString());
      }
    }

    return availableFamilies;
  }

  /**
   * Positive and negative memos for isFamilyAvailable, so a name that has been answered is not
   * searched again.
   */
  private static HashSet availableFamilyCache;
  private static HashSet unavailableFamilyCache;

  private static boolean isFamilyAvailable(String family)
  {
    if (family == null)
    {
      return false;
    }

    if (availableFamilyCache != null && availableFamilyCache.contains(family))
    {
      return true;
    }

    if (unavailableFamilyCache != null && unavailableFamilyCache.contains(family))
    {
      return false;
    }

    boolean result = false;

    try
    {
      // If the lookup throws, the answer is false and nothing is memoized, so the next call
      // retries.
      result = (getAvailableFamilies().indexOfEqual(family) >= 0);

      if (result)
      {
        if (availableFamilyCache == null)
        {
          availableFamilyCache = new HashSet<String>();
        }

        availableFamilyCache.add(family);
      }
      else
      {
        if (unavailableFamilyCache == null)
        {
          unavailableFamilyCache = new HashSet<String>();
        }

        unavailableFamilyCache.add(family);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Is font family available on the system: " + family);
    }

    return result;
  }

  public static boolean isFamilyUsableFor(Language language, String family)
  {
    if (family == null || language == null)
    {
      return false;
    }

    boolean parsedAvailable = isFamilyAvailable(family);

    if (!parsedAvailable)
    {
      return false;
    }

    // A plain 12-point probe font of that name is tested against the language's sample character.
    Font f = new Font(family, Font.PLAIN, 12);

    return canFontDisplayLanguage(language, f);
  }

  public static boolean canFontDisplayLanguage(Language language, Font font)
  {
    boolean result = false;

    try
    {
      // A single sample character stands for the whole language; any failure gives false.
      char c = getLanguageSampleChar(language);

      result = font.canDisplay(c);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Can language be displayed by " + font.getFamily() + " font");
    }

    return result;
  }

  private static char getLanguageSampleChar(Language language)
  {
    // Each listed language maps to one fixed character; unlisted languages share the default
    // branch.
    switch (language)
    {
      case LANGUAGE_AR:
        return (char) 1588;

      case LANGUAGE_CH:
        return (char) 30342;

      case LANGUAGE_DE:
        return (char) 223;

      case LANGUAGE_ES:
        return (char) 193;

      case LANGUAGE_FR:
        return (char) 338;

      case LANGUAGE_HE:
        return (char) 1489;

      case LANGUAGE_HI:
        return (char) 2401;

      case LANGUAGE_IT:
        return (char) 200;

      case LANGUAGE_JP:
        return (char) 12353;

      case LANGUAGE_PT:
        return (char) 195;

      case LANGUAGE_RO:
        return (char) 258;

      case LANGUAGE_RU:
        return (char) 1071;

      case LANGUAGE_TR:
        return (char) 286;

      default:
        return (char) 65;
    }
  }

  public static boolean isSameFamily(Font font1, Font font2)
  {
    boolean result = true;

    try
    {
      // Only family names are compared, not size or style; a null on either side gives false.
      if (font1 != null && font2 != null)
      {
        String family1 = font1.getFamily();
        String family2 = font2.getFamily();

        if (!family1.equals(family2))
        {
          result = false;
        }
      }
      else
      {
        result = false;
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FontFactory.class, "Are the fonts with same family and size");
    }

    return result;
  }

  private static Vector familyNames;

  public static Enumeration getFamilyNameEnumeration()
  {
    // Built once from every FontFamily value, FAMILY_DEFAULT included. Each call returns a new
    // enumeration over the same shared Vector.
    if (familyNames == null)
    {
      FontFamily[] families = FontFamily.values();

      familyNames = new Vector(families.length);

      Arrays.asList(families).forEach(x -> familyNames.add(x.toString()));
    }

    return familyNames.elements();
  }

  public static Font getDefaultUiFont()
  {
    // Always returns the UI base font for the current language; unlike getLanguageFont, this
    // ignores a general family other than the default.
    return getInstance().getRegularFont(ProductConfig.getLanguage());
  }
}
