package CVS.chart;

import java.util.Objects;

/**
 * A label paired with an index. The owner is only checked for null and is not kept.
 */
class LabelledIndex
{
    // строковое представление индекса
    public String label;

    // сам индекс
    public int index;


    public LabelledIndex(ChartViewPopup owner, String theLabel, int theIndex)
    {
        // проверяем ссылку на владельца
        Objects.requireNonNull(owner);

        //присваиваем свойства индекса
        label = theLabel;
        index = theIndex;
    }

    public String getLabel()
    {
        return label;
    }

    public int getIndex()
    {
        return index;
    }

}
