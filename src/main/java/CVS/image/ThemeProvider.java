/*
 * Source of the application's colour themes, where any getter may return null.
 */
package CVS.image;

public interface ThemeProvider {
    ColorTheme getDefaultTheme();

    ColorTheme getBlueTheme();

    ColorTheme getEmptyTheme();

    ColorTheme getDarkTheme();

    ColorTheme getLightTheme();

    ColorTheme getPastelTheme();

    ColorTheme getTheme(String name);

    ColorTheme getWhiteTheme();
}
