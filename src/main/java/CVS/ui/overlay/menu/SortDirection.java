package CVS.ui.overlay.menu;

/**
 * Order flag for ItemList: it holds the value and exposes only whether it is DOWNWARDS.
 */
public enum SortDirection {
	DOWNWARDS, UPWARDS
}
