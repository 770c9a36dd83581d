package CVS.contextmenu;

/**
 * Marks the context a menu was opened for, so you can find out at runtime where
 * a menu was opened.
 */
public interface MenuTarget {

}
