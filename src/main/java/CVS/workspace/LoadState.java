package CVS.workspace;

/**
 *  Enumeration of load states, each with a readable label.
 */
public enum LoadState {

    /**
     * Each label equals its constant name, so toString gives the same text as name().
     */
    UNINITED("UNINITED"),
    LOADING_BACKUP_SETTINGS("LOADING_BACKUP_SETTINGS"),
    LOADING_SETTINGS_AT_LOGIN("LOADING_SETTINGS_AT_LOGIN"),
    SAVING_SETTINGS_AT_REQUEST("SAVING_SETTINGS_AT_REQUEST"),
    SAVING_SETTINGS_AT_LOGOUT("SAVING_SETTINGS_AT_LOGOUT"),
    IMPORTING_SETTINGS("IMPORTING_SETTINGS"),
    EXPORTING_SETTINGS("EXPORTING_SETTINGS"),
    LOADING_FRAMES_CONTENT("LOADING_FRAMES_CONTENT"),
    INITED("INITED");
   
   LoadState(String label)
   {
      this.label = label;
   }
   
   // A readable representation of the state.
   @Override
   public String toString()
   {
      return this.label;
   }
   
   /**
    * Set only in the constructor.
    */
   private String label;
  }
