package CVS.history.dropdown;

/**
 * Carries item choices and edit-button commands from the dropdown pad to its owner.
 */
public interface HistoryPadListener {

   public void applyEntry( ServerEntry l );

   public void onEditRequested( String command );
}
