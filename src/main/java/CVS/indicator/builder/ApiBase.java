package CVS.indicator.builder;

import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * Rebuilds a custom indicator on a chart when the builder rebuilds the indicator of the same name.
 */
class ApiBase implements BuilderListener {

   final CustomIndicator owner;

   ApiBase(CustomIndicator owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void onIndicatorsChanged(ObjectListView functions, ObjectListView indicators) {
      if (indicators == null) {
         return;
      }
      for (int i = 0; i < indicators.size(); i++) {
         Indicator indicator = (Indicator) indicators.get(i);
         if (indicator != null && indicator.getName().equals(owner.getTypeName())) {
            owner.rebuild(indicator);
            return;
         }
      }
   }

   /**
    * A removed indicator keeps its last computation on the charts that show it.
    */
   @Override
   public void onEntryRemoved(String name) {
   }
}
