/*
 * Supplies cell values for the three time-span columns from each row's TimeSpanRow and passes
 * every other column to BotsDataModel. getValue yields display text, while getLongValue gives the
 * millisecond value of the two time columns and getDoubleValue the raw progress. Both numeric
 * getters return -1 when the row or time is missing, so filtering and sorting work on numbers
 * rather than on text.
 */
package bot.table.filters;

import CVS.bots.table.model.BotsDataModel;
import CVS.bots.table.model.RowKey;
import CVS.util.DateTime;

public class TimeSpanFilterValues
    extends BotsDataModel
{
    @Override
    protected Object getValue(String columnName, int rowIndex)
    {
        // Only these three column keys are handled here; anything else goes to the base model.
        if(!("id_from".equals(columnName)||"id_to".equals(columnName)||"id_progress".equals(columnName)))
        {
            return super.getValue(columnName, rowIndex);
        }

        // rows holds RowKeys by table position; values maps each key to its row object, which must
        // be a TimeSpanRow for these columns.
        RowKey rowKey = (RowKey)rows.get(rowIndex);
        if(rowKey==null)
        {
            return null;
        }
        if(columnName.equals("name"))
        {
            return rowKey.getName();
        }

        TimeSpanRow row = (TimeSpanRow)values.get(rowKey);
        if(row==null)
        {
            return null;
        }

        String result = null;
        if("id_from".equals(columnName))
        {
            // String.valueOf turns a time that was never loaded into the text "null" rather than
            // an empty cell.
            result = String.valueOf(row.createPositionsQuery());
        }
        else if("id_to".equals(columnName))
        {
            result = String.valueOf(row.getStopTime());
        }
        else if("id_progress".equals(columnName))
        {
            // Two decimals plus a literal percent sign, with the value shown as stored and not
            // scaled: 42.5 becomes "42.50%".
            result = String.format("%.2f%%", row.getProgress());
        }
        return result;
    }

    @Override
    public long getLongValue(RowKey rowKey, String columnName)
    {
        if(!(columnName.equals("id_from")||columnName.equals("id_to")))
        {
            return super.getLongValue(rowKey, columnName);
        }

        TimeSpanRow row = (TimeSpanRow)values.get(rowKey);
        if(row==null)
        {
            // -1 stands for a missing row or a missing time in numeric comparisons.
            return -1;
        }

        long result = -1;
        if(columnName.equals("id_from"))
        {
            DateTime time = row.createPositionsQuery();
            result = time==null ? -1 : time.getMillis();
        }
        else if(columnName.equals("id_to"))
        {
            DateTime time = row.getStopTime();
            result = time==null ? -1 : time.getMillis();
        }
        return result;
    }

    @Override
    public double getDoubleValue(RowKey rowKey, String columnName)
    {
        if("id_progress".equals(columnName))
        {
            TimeSpanRow row = (TimeSpanRow)values.get(rowKey);
            if(row==null)
            {
                return -1;
            }
            // The float progress is widened to double.
            return row.getProgress();
        }
        return super.getDoubleValue(rowKey, columnName);
    }
}
