/*
 * Named filter value holding two DateTime values, first and second. withPair keeps the name and
 * replaces both values. copy passes the current pair through withPair, so the copy shares the same
 * DateTime objects.
 */
package CVS.q.j.price;

import CVS.util.DateTime;

public class PairValue extends LabeledValue {


    public PairValue(String name, DateTime source, DateTime value) {

        super(name);

        this.first = source;
        this.second = value;
    }



    public DateTime getFirst() {
        return first;
    }

    public DateTime getSecond() {
        return second;
    }


    public PairValue withPair(DateTime source, DateTime value) {

        return new PairValue(getName(), source, value);
    }


    public PairValue copy() {

        return withPair(first, second);
    }


    private DateTime first;
    private DateTime second;
}
