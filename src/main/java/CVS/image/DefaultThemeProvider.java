/*
 * Builds a fixed set of ColorTheme instances once, in the constructor, and hands back the same
 * instance on every call. The default and empty themes are null. The dark and light themes share
 * the same six-colour extra list and differ only in their main colour. The blue, light and pastel
 * themes share one main colour: blue adds white as its only extra colour, and pastel has no extra
 * colours.
 */
package CVS.image;

import java.awt.Color;
import java.util.Objects;

class DefaultThemeProvider implements ThemeProvider {
    private ColorTheme defaultTheme;
    private ColorTheme blueTheme;
    private ColorTheme emptyTheme;
    private ColorTheme darkTheme;
    private ColorTheme lightTheme;
    private ColorTheme pastelTheme;
    private ColorTheme toolsTheme;
    private ColorTheme whiteTheme;

    public DefaultThemeProvider(ThemeManager manager) {
        Objects.requireNonNull(manager);
        // These locals are shared across several themes' extra colour arrays.
        Color lightBlue = new Color(164, 215, 246);
        Color red = new Color(204, 22, 22);
        Color yellow = new Color(228, 190, 1);
        Color gray = new Color(90, 90, 90);
        Color white = Color.WHITE;
        Color black = Color.BLACK;
        // The default and empty themes stay null, so callers of getDefaultTheme and getEmptyTheme
        // receive null.
        this.defaultTheme = null;
        this.blueTheme = new ColorTheme(manager, lightBlue, new Color[]{white});
        this.emptyTheme = null;
        this.darkTheme = new ColorTheme(manager, new Color(52, 88, 142), new Color[]{white, black, new Color(45, 61, 101), red, yellow, gray});
        this.lightTheme = new ColorTheme(manager, new Color(164, 215, 246), new Color[]{white, black, new Color(45, 61, 101), red, yellow, gray});
        this.pastelTheme = new ColorTheme(manager, new Color(164, 215, 246));
        // The tools theme has only four extra colours, leaving out the black and the dark blue
        // that the dark and light themes include.
        this.toolsTheme = new ColorTheme(manager, new Color(51, 64, 90), new Color[]{white, red, yellow, gray});
        this.whiteTheme = new ColorTheme(manager, new Color(255, 255, 255));
    }

    @Override
    public ColorTheme getDefaultTheme() {
        return this.defaultTheme;
    }

    @Override
    public ColorTheme getBlueTheme() {
        return this.blueTheme;
    }

    @Override
    public ColorTheme getEmptyTheme() {
        return this.emptyTheme;
    }

    @Override
    public ColorTheme getDarkTheme() {
        return this.darkTheme;
    }

    @Override
    public ColorTheme getLightTheme() {
        return this.lightTheme;
    }

    @Override
    public ColorTheme getPastelTheme() {
        return this.pastelTheme;
    }

    @Override
    public ColorTheme getTheme(String name) {
        // The name is compared by reference with the literal "Tools". Every other name gives null.
        if (name == "Tools") {
            return this.toolsTheme;
        }
        return null;
    }

    @Override
    public ColorTheme getWhiteTheme() {
        return this.whiteTheme;
    }
}
