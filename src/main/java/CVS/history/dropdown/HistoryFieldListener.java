package CVS.history.dropdown;

/**
 * Receives focus notices for a history field, named by its map key.
 */
public interface HistoryFieldListener {

   public void onLeave( String field );

   public void onEnter( String field );
}
