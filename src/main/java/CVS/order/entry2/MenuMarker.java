package CVS.order.entry2;

/**
 * saveItems skips these components, so they are rebuilt each time instead of being carried over.
 */
public interface MenuMarker {
    // marks components that are not kept when the menu items are saved
}
