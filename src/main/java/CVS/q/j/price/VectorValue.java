/*
 * Named filter value holding an array of doubles. withValues keeps the name and takes a new array;
 * copy passes the current array through it, so both instances refer to the same array.
 */
package CVS.q.j.price;

public class VectorValue extends LabeledValue {


    public VectorValue(String name, double[] values) {

        super(name);

        this.values = values;
    }



    public double[] getValues() {
        return values;
    }



    public VectorValue withValues(double[] values) {

        return new VectorValue(getName(), values);
    }


    public VectorValue copy() {

        return withValues(values);
    }


    private double[] values;
}
