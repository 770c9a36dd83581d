/*
 * Set of doubles kept in a DoubleList for membership checks. addIfAbsent holds the list's lock
 * across its check and add, so two concurrent adds of the same value store it once. contains,
 * removeValue and clearValues take no lock. release closes the list.
 */
package CVS.ladder.view2;

class ValueSet extends CVS.LifecycleObject
{
    private CVS.collections.DoubleList values = new CVS.collections.DoubleList();

    public ValueSet()
    {
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        values.close();
        super.release();
    }

    public void clearValues()
    {
        values.clear();
    }

    public boolean contains(double value)
    {
        return values.indexOf(value) >= 0;
    }

    public void addIfAbsent(double value)
    {
        synchronized (values)
        {
            if (values.indexOf(value) < 0)
            {
                values.add(value);
            }
        }
    }

    public void removeValue(double value)
    {
        values.remove(value);
    }
}
