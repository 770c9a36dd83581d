/*
 * Keeps a sound file path for each SoundEvent, reads and writes them in settings/config_sounds.xml
 * under the working folder, and plays them. The constructor first makes sure the file exists,
 * writing defaults when it creates it, then loads it; the available flag set at that step gates
 * every later load and save. Each change made through setSoundPath rewrites the whole file.
 * handleAction serves the mapping table: EDIT and REMOVE find the event from the selected row's
 * text, PLAY from the row's position.
 */
package CVS.mapping;

import CVS.CVSApplication;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.model.ExtendedTableModel;
import CVS.ComponentsV2.window.WindowContent;
import CVS.mapping.ui.MappingAction;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import javax.swing.JFileChooser;

public class SoundsManager {

    /**
     * The holder's create builds the manager and its dispose calls reset.
     */
    private static SoundsManagerHolder holder = new SoundsManagerHolder();
    private static final String configPath;
    private SoundMappingList mappings = new SoundMappingList();
    /**
     * False when the config file neither exists nor could be created; load and save then return at
     * once, and getSoundPath falls back to the built-in defaults.
     */
    private boolean available;

    static {
        // The working folder is joined to "settings" directly, so its value must already end with
        // a separator.
        configPath = CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "config_sounds.xml";
    }

    public final static SoundEvent errorEvent = SoundEvent.Error;
    public final static SoundEvent warningEvent = SoundEvent.Warning;
    public final static SoundEvent confirmationEvent = SoundEvent.Confirmation;
    public final static SoundEvent alarmEvent = SoundEvent.Alarm;

    /**
     * Order matters: ensureConfigFile sets available, which loadSettings checks before reading.
     */
    SoundsManager() {
        ensureConfigFile();
        loadSettings();
    }

    public static SoundsManager getInstance() {
        return (SoundsManager) holder.getOrCreate();
    }

    /**
     * Empties the in-memory mappings only; the config file is left as it is.
     */
    final void reset() {
        mappings.clear();
    }

    private void loadSettings() {

        if (!available) {
            return;
        }

        XmlFile configFile = new XmlFile(configPath);
        XmlNode configRootNode = configFile.load();

        // A null root sends control to the else branch, which adds the defaults and rewrites the
        // file.
        if (configRootNode != null) {

            // An event whose element is missing gets its built-in default rather than an empty
            // path, for example settings/sounds/pow.wav for OrderWasPlaced.
            for (SoundEvent element : SoundEvent.values()) {

                XmlNode childNode = configRootNode.getChild(element.getIdentifier());

                if (childNode != null) {
                    mappings.addMapping(element, childNode.getAttribute("path"));
                } else {
                    mappings.addMapping(element, this.getDefaultPath(element));
                }
            }

            // addMissingMappings saves again only when there are fewer entries than events; the
            // dump then logs what was loaded.
            addMissingMappings();
            dumpMappings(true);
        } else {

            resetToDefaults();
            saveSettings();
        }
    }

    private void saveSettings() {

        if (!available) {
            return;
        }

        XmlFile configFile = new XmlFile(configPath);
        XmlNode root = new XmlNode("sounds");

        // Writes one element per event with a path attribute; an event with no entry is written
        // with "" from getPath.
        for (SoundEvent element : SoundEvent.values()) {

            XmlNode node = new XmlNode(element.getIdentifier());
            node.setAttribute("path", mappings.getPath(element));
            root.addChild(node);
        }

        configFile.saveWithRetry(root, true);
        dumpMappings(false);
    }

    private void resetToDefaults() {
        // Appends one entry per event without checking for existing ones.
        for (SoundEvent element : SoundEvent.values()) {
            mappings.addMapping(element, this.getDefaultPath(element));
        }
    }

    private void addMissingMappings() {

        // Example: 16 events and 14 entries give missing = 2, so absent events get empty paths and
        // the file is rewritten; a result of 0 or less skips both steps.
        int missing = SoundEvent.values().length;
        missing -= mappings.size();

        if (missing > 0) {

            for (SoundEvent element : SoundEvent.values()) {
                if (!mappings.hasMapping(element)) {
                    // Gaps are filled with "" rather than defaults, so these events stay silent.
                    mappings.addMapping(element, "");
                }
            }

            saveSettings();
        }
    }

    private void ensureConfigFile() {

        File file = new File(configPath);

        if (file.exists()) {
            available = true;
        } else {

            try {

                // createNewFile returns false if the file already exists and throws IOException
                // when, for instance, the parent folder does not exist.
                available = file.createNewFile();

                if (available) {
                    // available is already true here, which saveSettings requires, so the new
                    // empty file is filled with defaults.
                    resetToDefaults();
                    saveSettings();
                }

            } catch (IOException e) {
                available = false;
            }
        }
    }

    public void playSound(String sound) {

        // Plays only when the name resolves as an application sound.
        if (SoundFiles.loadApplicationSound(sound) != null) {
            Element2.getInstance().play(sound);
        }
    }

    public void playSoundWithVolume(String sound, int volume) {

        // The name is checked with toAudioUri here, not loadApplicationSound.
        if (SoundFiles.toAudioUri(sound) != null) {
            Element2.getInstance().play(sound, volume, null);
        }
    }

    public void playEvent(SoundEvent element) {

        String eventSound = getSoundPath(element);

        // An empty path means no sound is assigned, so nothing plays.
        if (!eventSound.equals("")) {

            if (SoundFiles.toAudioUri(eventSound) != null) {
                Element2.getInstance().play(eventSound);
            }
        }
    }

    public void playEventWithVolume(SoundEvent element, int volume) {

        String eventSound = getSoundPath(element);

        if (!eventSound.equals("")) {

            if (SoundFiles.toAudioUri(eventSound) != null) {
                Element2.getInstance().play(eventSound, volume, null);
            }
        }
    }

    public void playEventAt(SoundEvent element, Component component) {

        String eventSound = getSoundPath(element);

        if (!eventSound.equals("")) {
            // Unlike playEvent, no toAudioUri check is made before playing at the component.
            Element2.getInstance().play(eventSound, component);
        }
    }

    public void playEventOnPanel(SoundEvent element, WindowContent component) {
        // The WindowContent must be a Component at run time, or the cast throws
        // ClassCastException.
        playEventAt(element, (Component) component);
    }

    public String getSoundPath(SoundEvent element) {

        // The default applies only when the event has no entry; an entry with an empty path stays
        // silent.
        if (mappings.hasMapping(element)) {
            return mappings.getPath(element);
        } else {
            return getDefaultPath(element);
        }
    }

    private String getDefaultPath(SoundEvent element) {
        // Only the two order-placed events have a default sound; every other event, including the
        // three listed below, gets "".
        switch (element) {
            case Error:
            case Warning:
            case Confirmation:
                return "";
            case OrderWasPlaced:
            case OrderWasPlacedByOthers:
                return "settings/sounds/pow.wav";
        }

        return "";
    }

    public void setSoundPath(SoundEvent element, String path) {

        // A null event or path is ignored without saving; otherwise an existing entry is updated
        // or a new one appended, and the file is rewritten.
        if ((element != null) && (path != null)) {

            if (mappings.hasMapping(element)) {
                mappings.setPath(element, path);
            } else {
                mappings.addMapping(element, path);
            }

            saveSettings();
        }
    }

    public SoundEvent getEventAt(int index) {

        // An out-of-range index returns Warning instead of throwing; positions follow the list's
        // current sort order.
        if ((index >= 0) && (index < mappings.size())) {
            return mappings.getMapping(index).getEvent();
        }

        return warningEvent;
    }

    public void handleAction(MappingAction action, SortableTable table) {

        switch (action) {

            case EDIT: {

                // With no row selected this is null; getPath(null) then gives "", the extension is
                // "", and the wav filter is not preselected.
                SoundEvent event = getSelectedEvent(table);
                String resourceDir = CVSApplication.getWorkingFolder() + "settings" + File.separator + "sounds" + File.separator;
                AudioFileChooser chooser = new AudioFileChooser(resourceDir, 10);
                String lastSavedPath = FileUtils2.getLastFolderPath("CVSSoundsManager");

                if (lastSavedPath != null) {
                    chooser.setCurrentDirectory(new File(lastSavedPath));
                }

                // A current .wav path makes WavFileFilter the default and AskChaseContingency the
                // alternative; any other path, including none, does the reverse.
                if (getFileExtension(mappings.getPath(event)).equals("wav")) {
                    chooser.setFileFilter(new WavFileFilter());
                    chooser.addChoosableFileFilter(new AskChaseContingency());
                } else {
                    chooser.setFileFilter(new AskChaseContingency());
                    chooser.addChoosableFileFilter(new WavFileFilter());
                }

                if (chooser.showOpenDialog(table) == JFileChooser.APPROVE_OPTION) {

                    File file = chooser.getSelectedFile();
                    // The folder is stored under the CVSSoundsManager key, which is read above to
                    // reopen the chooser there next time.
                    FileUtils2.saveLastFolderPath(file.getParent(), "CVSSoundsManager");
                    // The selected event is read again after the dialog closes; with no selection,
                    // setSoundPath ignores the null.
                    setSoundPath(getSelectedEvent(table), file.toString());
                }

                ((ExtendedTableModel) table.getModel()).fireTableDataChanged();
            }

            break;
            case REMOVE:
                // Stores an empty path instead of deleting the entry, so the event stays silent
                // rather than falling back to its default.
                setSoundPath(getSelectedEvent(table), "");
                ((ExtendedTableModel) table.getModel()).fireTableDataChanged();
                break;
            case PLAY: {

                int row = table.getSelectedRow();

                // The row index is used as a position in the mapping list, not looked up through
                // the table model as EDIT and REMOVE do.
                if (row != -1) {
                    playEventWithVolume(getEventAt(row), 10);
                }
            }

            break;
        }
    }

    private String getFileExtension(String filename) {

        String extension = "";

        try {
            // Example: "sounds/pow.WAV" gives "wav"; a name without a dot gives the whole name
            // lowercased, since lastIndexOf returns -1; a null name throws and leaves "".
            extension = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
        } catch (Exception ex) {
            // fall back to an empty extension
        }

        return extension;
    }

    private SoundEvent getSelectedEvent(SortableTable table) {

        if (table.getSelectedRow() == -1) {
            return null;
        }

        // Column 0's text is matched against each event's toString, so it works only if the table
        // shows the same message text.
        String key = table.getModel().getValueAt(table.getSelectedRow(), 0).toString();

        for (SoundEvent element : SoundEvent.values()) {
            if (element.toString().equals(key)) {
                return element;
            }
        }

        // No match returns null, which setSoundPath ignores.
        return null;
    }

    private void dumpMappings(boolean isLoading) {

        try {

            // The buffer goes back to the pool only when logging succeeds; on an exception recycle
            // is skipped and the error is reported.
            StringBuilder buffer = StringBuilderPool.borrow();

            if (isLoading) {
                buffer.append("[Load Sound Mappings:");
                buffer.append('\n');
            } else {
                buffer.append("[Save Sound Mappings:");
                buffer.append('\n');
            }

            boolean needSeparator = false;

            // The separator is written before every event after the first, even events with no
            // entry, so those leave bare ",\n" lines.
            for (SoundEvent event : SoundEvent.values()) {

                if (needSeparator) {
                    buffer.append(",\n");
                }

                if (mappings.hasMapping(event)) {

                    buffer.append(".....");
                    buffer.append(event.toString());
                    buffer.append(" = ");

                    String path = mappings.getPath(event);

                    // A null path is logged as empty quotes instead of "null".
                    if (path == null) {
                        path = "";
                    }

                    buffer.append('\'');
                    buffer.append(path);
                    buffer.append("'");
                }

                needSeparator = true;
            }

            buffer.append(']');
            ConsoleLogger.println(buffer.toString());
            StringBuilderPool.recycle(buffer);

        } catch (Throwable e) {
            // Catching Throwable keeps a logging failure from breaking load or save.
            ErrorReporter.report(e, this.getClass(), "CVSSoundsManager - dump sound mappings to OUT log");
        }
    }

    public boolean isPlaying(String name) {
        return Element2.getInstance().isPlaying(name);
    }

    public void sortMappingsByEvent(SortOrder3 order) {
        // Reorders the list that getEventAt indexes, so PLAY's row lookup follows this order.
        mappings.sortByEvent(order);
    }

    public void sortMappingsByPath(SortOrder3 order) {
        mappings.sortByPath(order);
    }
}
