/*
 * Turns filter resets into model rebuilds: when the filters report a reset, onReset makes the
 * given model rebuild its rows through onSourceChanged.
 */
package CVS.opm.tradesummary;

import CVS.G.filter.manager.FilterApplyListener;

import java.util.Objects;

class ModelChangeForwarder
    implements FilterApplyListener
{
      final OpenPositionsModel owner;

      ModelChangeForwarder(OpenPositionsModel model)
      {
            super();
            Objects.requireNonNull(model);
            this.owner = model;
      }

      @Override
      public void onReset()
      {
            owner.onSourceChanged();
      }
}
