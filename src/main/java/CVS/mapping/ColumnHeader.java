/*
 * Defines two table column headers; toString looks up their text in the TableHeaders messages on
 * every call.
 */
package CVS.mapping;

import CVS.i18n.Messages;

public enum ColumnHeader {
    SOUND_ID_COLUMN("id_sound", "Sound"),
    AUDIO_FILE_COLUMN("id_audio_file", "Audio File");

    private String displayName;
    private String resourceKey;

    /**
     * Arguments come resource key first, then display name, matching the constant declarations
     * above.
     */
    private ColumnHeader(String resourceKey, String displayName) {
        this.displayName = displayName;
        this.resourceKey = resourceKey;
    }

    @Override
    public String toString() {
        return Messages.getMessage("TableHeaders", resourceKey);
    }
}
