/*
 * Filter condition comparing a numeric target with a fixed double threshold under the condition's
 * operator. Long and Integer targets are widened to double, Double is used as is, and any other
 * type never matches; a NaN target matches only under NEQ.
 */
package CVS.filter;

public class NumericCondition
        extends AbstractFilter
{

    private double threshold;


    /**
     * Leaves threshold at 0.0 until a subclass calls setThreshold.
     */
    protected NumericCondition(FilterField field, Operator op)
    {
        super(field, op);
    }


    public NumericCondition(FilterField field, Operator op, double value)
    {

        this(field, op);
        setThreshold(value);
    }


    public NumericCondition(FilterField field, Operator op, long value)
    {

        this(field, op);
        // Assigns directly, so an overridden setThreshold is not called here.
        threshold = value;
    }


    protected void setThreshold(double threshold)
    {

        this.threshold = threshold;
    }


    @Override
    public boolean matches(Object target)
    {

        double val;

        if (target instanceof Long)
        {

            // Widening can round: 9007199254740993L becomes 9007199254740992.0 and so equals that
            // threshold.
            val = ((Long) target).longValue();

        }
        else if (target instanceof Integer)
        {

            val = ((Integer) target).intValue();

        }
        else if (target instanceof Double)
        {

            if (Double.isNaN(((Double) target).doubleValue()))
            {
                if (getOperator() == Operator.NEQ)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }

            val = ((Double) target).doubleValue();

        }
        else
        {

            return false;
        }

        switch (getOperator())
        {

        case LE:
        {
            return (val <= threshold);
        }

        case LT:
        {
            return (val < threshold);
        }

        case GE:
        {
            return (val >= threshold);
        }

        case GT:
        {
            return (val > threshold);
        }

        case EQ:
        {
            return (val == threshold);
        }

        case NEQ:
        {
            return (val != threshold);
        }

        // Reached by any operator value not listed above, which never matches.
        default:
        {
            return false;
        }
        }
    }


    public String toString()
    {

        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(getField().toString());
        sb.append("] ");
        sb.append(getOperator());
        sb.append(" ");
        // Threshold prints in double form, so a long threshold of 10 shows as 10.0.
        sb.append(threshold);

        return sb.toString();
    }
}
