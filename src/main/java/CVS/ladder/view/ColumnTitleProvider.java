package CVS.ladder.view;

/**
 * Gives the title shown for a ladder column, as written when the ladder is copied to the
 * clipboard.
 */
public interface ColumnTitleProvider {
	String getTitle(String columnName);
}
