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
    void notifyListener(boolean updateOnly, SettingChangeListener changeListener);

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

    boolean hasOption(String name);

    boolean isTrue(String name);

    boolean isDefault(String name);

    /**
     * Options are looked up by key and returned as a KeyActionDescriptor.
     */
    KeyActionDescriptor getOption(String key);
    boolean getBoolean(String key, boolean defaultValue);
    String getString(String key, boolean sameThreadAllowed);
    boolean setOption(String name, String value, boolean isDefault);


    String getStringValue(String key, boolean allowSameThread);
    AbstractContentPane getFrameSettings(String frameId);

    /**
     * Frames are added and removed as AbstractContentPane instances; getFrameSettings looks one up
     * by frame id.
     */
    void addFrame(AbstractContentPane frame);
    void removeFrame(AbstractContentPane frame);

    /**
     * Workspace information is returned as an ObjectListView.
     */
    ObjectListView getWorkspaceInfo();

}
