/*
 * Groups a session environment, three ServerSettings, a quotes proxy settings object, a connection
 * proxy settings object and the OS settings so they travel together as one value.
 */
package CVS.settings;

import CVS.auth3.Environment;
import CVS.connection.ProxySettings;
import CVS.serverconfig.ServerSettings;

import java.util.Optional;

public class SettingsBundle {
    private final Environment session;
    private final ServerSettings primaryFilter;
    private final ServerSettings secondaryFilter;
    private final ServerSettings tertiaryFilter;
    /**
     * Fully qualified because the imported name ProxySettings already refers to the connection
     * package's type.
     */
    private final CVS.quotes.ProxySettings bookmarks;
    private final ProxySettings recorder;
    /**
     * May be null; getOptionalSettings wraps it for that case.
     */
    private OSSettings settings;

    public SettingsBundle(Environment session,
                          ServerSettings primaryFilter,
                          ServerSettings secondaryFilter,
                          ServerSettings tertiaryFilter,
                          CVS.quotes.ProxySettings bookmarks,
                          ProxySettings recorder,
                          OSSettings settings) {
        this.session = session;
        this.primaryFilter = primaryFilter;
        this.secondaryFilter = secondaryFilter;
        this.tertiaryFilter = tertiaryFilter;
        this.bookmarks = bookmarks;
        this.recorder = recorder;
        this.settings = settings;
    }

    public Environment getSession() {
        return session;
    }

    public ServerSettings getPrimaryFilter() {
        return primaryFilter;
    }

    public ServerSettings getSecondaryFilter() {
        return tertiaryFilter;
    }

    public CVS.quotes.ProxySettings getBookmarks() {
        return bookmarks;
    }

    public ProxySettings getRecorder() {
        return recorder;
    }

    /**
     * Empty when the bundle was built with null OS settings; the Optional is raw, so callers must
     * cast its contents to OSSettings.
     */
    public Optional getOptionalSettings() {
        return Optional.ofNullable(settings);
    }
}
