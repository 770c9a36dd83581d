package CVS.workspace;

import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.collections.ObjectListView;

import java.util.Vector;

/**
 * Access to the settings of a workspace.
 */
public interface SettingsStore {
    /**
     *  Notify this SettingsStore of a setting change.
     */
    void loadSettings(boolean enable, SettingChangeListener listener);

    /**
     *  Add a setting change listener.
     */
    void addSettingsListener(SettingChangeListener listener);

    /**
     * @return a Vector of the setting names.
     */
    Vector getNames();

    /**
     * @return a Vector of the setting values.
     */
    Vector getValues();

    boolean isSimpleContent(String name);

    boolean isOpenContent(String name);

    boolean isSaveable(String name);

    /**
     * Options are looked up by key and returned as a KeyActionDescriptor.
     */
    KeyActionDescriptor getOption(String key);
    String registerName(String type, boolean isOnline);
    boolean renameContent(String type, String toType, boolean ignoreTaken);
    String allocateStaticName(String type, boolean isOnline);

    AbstractContentPane getFrameSettings(String frameId);

    /**
     * Frames are added and removed as AbstractContentPane instances; getFrameSettings looks one up
     * by frame id.
     */
    void frameOpened(AbstractContentPane frame);
    void frameClosed(AbstractContentPane frame);

    boolean isLoadBlocked(String name, boolean isOnline);

    /**
     * Workspace information is returned as an ObjectListView.
     */
    ObjectListView getWorkspaceInfo();

}
