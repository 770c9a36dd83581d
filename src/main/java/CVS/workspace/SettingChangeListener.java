package CVS.workspace;

/**
 *  Monitor setting changes.
 */

public interface SettingChangeListener
{
   /**
    * The meaning of type is defined by the caller; key names the changed setting.
    */
   public void onSettingChanged(int type, String key);

}
