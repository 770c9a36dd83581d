package CVS.chart.orderentry;

import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;

import java.util.Objects;

/**
 * Reacts only to order updates. Account and position updates are ignored.
 */
class SnapshotListener implements ValueListener {
   final SensibleOrdersColumn owner;

   SnapshotListener(SensibleOrdersColumn owner) {
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public void onAccountChanged(AccountDescription account) {
   }

   @Override
   public void onPositionChanged(NetPosition position) {
   }

   @Override
   public void onListChanged(ObjectListView orders) {
      // Acts only during an active drag that has a target. The target is reset, the drag is
      // replayed at its stored position, and then the tooltip and chart are refreshed.
      if (owner.dragState != null && owner.dragState.target != null && owner.dragState.active) {
         owner.dragState.target.reset();
         owner.onDrag(owner.dragState.pressX, owner.dragState.pressY);
         owner.showTooltip(owner.orderPrice);
         if (owner.tooltip != null) {
            owner.tooltip.notifyListener();
         }

         if (owner.chart != null) {
            owner.chart.repaint();
         }

      }
   }
}
