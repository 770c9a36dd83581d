/*
 * Table model that owns an OpenPositionsModel and serves its rows, and their cell values by column
 * id, to the table. Model changes may arrive on any thread, and onModelChanged moves them to the
 * event thread through ModelRefreshTask before notifying table listeners.
 */
package CVS.opm.tradesummary;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

class OpenPositionsTableModel
    extends BaseTableModel
    implements ModelChangeListener
{
      private OpenPositionsModel model;

      public OpenPositionsTableModel(SummaryColumnModel columnModel)
      {
          super(columnModel);

            model = new OpenPositionsModel(columnModel);
            model.addListener(this);
      }

      @Override
      public void release()
      {
          if (isReleased2()) {
              return;
          }
          model.removeListener(this);
          model.release();
          super.release();
      }

      @Override
      public int getRowCount()
      {
            // At least 22 rows are reported, so 3 positions still give 22; getValueAt returns an
            // empty string for any index where no row value is obtained.
            return Math.max(model.getRowCount(), 22);
      }

      @Override
      public RowData getRowData(int i)
      {
            return model.getPosition(i);
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex)
      {
            Object value = "";
            try {
                RowData row = model.getPosition(rowIndex);
                if (row != null) {
                  String columnId = getColumnId(columnIndex);
                  if(columnId != null) {
                    value =  row.getValue(columnId);
                        }
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                        "OPM - trades summary - get value from model");

            }
            return value;
      }

      public OpenPositionsModel getModel()
      {
          return this.model;
      }

      @Override
      public void onModelChanged()
      {
            // Table listeners are only notified on the event thread; from other threads the call
            // is posted and comes back here.
            if (!SwingUtils.isOnEventThread()) {
               ModelRefreshTask task = new ModelRefreshTask(this);
              SwingUtils.invokeLater(task);
        }else {
                notifyListeners();
            }
      }
}
