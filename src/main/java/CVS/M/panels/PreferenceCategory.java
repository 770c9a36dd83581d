/*
 * Names the preferences dialog tabs; toString looks up each constant's display name as a key in
 * the "General" message bundle, so the titles PreferencesDialog passes to addPage come out
 * localized.
 */
package CVS.M.panels;

import CVS.i18n.Messages;

enum PreferenceCategory {
    DESKTOP("Desktop", 0),
    LAYOUT("Layout and Organization", 1),
    DIALOGSOUNDS("Sound Mappings", 2),
    TRIGGERS("Triggers", 3),
    MESAPPLET("International Quotes", 4),
    DOMDATASOURCES("DoM Data Sources", 5),
    QUOTEDATASOURCES("id_QDS", 6),
    REMOTE("Remote Settings", 7),
    EMAIL("Email", 8),
    MAINTENANCE("Maintenance", 9);

    private String displayName;
    private int order;

    PreferenceCategory(final String category, final int ordinal) {
        displayName = category;
        order = ordinal;
    }

    @Override
    public String toString() {
        return Messages.getMessage("General",displayName);
    }
}
