/*
 * Named filter value holding an array of DateTime options. withOptions builds a new instance with
 * the same name. copy passes the current array through it, so the copy refers to the same array.
 */
package CVS.q.j.price;

import CVS.util.DateTime;

public class OptionArrayValue extends LabeledValue {


    public OptionArrayValue(String name, DateTime[] options) {

        super(name);

        this.options = options;
    }



    public DateTime[] getOptions() {
        return options;
    }

    public OptionArrayValue withOptions(DateTime[] options) {

        return new OptionArrayValue(getName(), options);
    }


    public OptionArrayValue copy() {

        return withOptions(options);
    }


    private DateTime[] options;
}
