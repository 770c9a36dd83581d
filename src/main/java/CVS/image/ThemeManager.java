package CVS.image;

/**
 * The colour themes of the icons: the provider of the named themes, and the themes in use. Icons
 * are tinted with the dark theme, whose colour also lights the glow of buttons; pressed icons take
 * the light theme, its pair. Callers reach the themes in use under several names.
 */
public class ThemeManager {

    private static ThemeManager instance;

    private final ThemeProvider provider;
    private final ActiveThemes active;

    private ThemeManager() {
        provider = new DefaultThemeProvider(this);
        active = new ActiveThemes(provider.getDarkTheme(), provider.getLightTheme());
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) instance = new ThemeManager();
        return instance;
    }

    /** The themes by name. */
    public ThemeProvider getProvider() {
        return provider;
    }

    /** The themes in use. */
    public ActiveThemes getCurrent() {
        return active;
    }

    public ActiveThemes getTheme() {
        return active;
    }

    public ActiveThemes getActiveTheme() {
        return active;
    }

    public ActiveThemes getThemes() {
        return active;
    }

    public ActiveThemes getSettings() {
        return active;
    }

    public ActiveThemes getThemeSettings() {
        return active;
    }

    public ActiveThemes getCurrentSettings() {
        return active;
    }

    /**
     * The themes in use: the one that tints icons and colours the glow, and the alternate one of
     * pressed icons.
     */
    public static class ActiveThemes {

        private final ColorTheme theme;
        private final ColorTheme alternate;

        ActiveThemes(ColorTheme theme, ColorTheme alternate) {
            this.theme = theme;
            this.alternate = alternate;
        }

        public ColorTheme getColorTheme() {
            return theme;
        }

        public ColorTheme getDefaultTheme() {
            return theme;
        }

        public ColorTheme getIconTheme() {
            return theme;
        }

        public ColorTheme getGlowTheme() {
            return theme;
        }

        public ColorTheme getAlternateTheme() {
            return alternate;
        }
    }
}
