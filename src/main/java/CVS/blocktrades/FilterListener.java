package CVS.blocktrades;

/**
 * Listener registered with the filter editor of the block trades panel.
 */
class FilterListener implements Marker {
   final FilterPanel owner;

   /**
    * Holds the owning panel; the class declares no methods of its own.
    */
   FilterListener(FilterPanel data) {
      owner = data;
   }
}
