/*
 * Holds the two integers registered for one contract name by putRange.
 */
package CVS.appearance.rows;

class LabelRange
{
    public LabelRange(LabelProvider2 provider, int first, int second)
    {
        super();
        this.first = first;
        this.second = second;
    }

    public int first;
    public int second;
}
