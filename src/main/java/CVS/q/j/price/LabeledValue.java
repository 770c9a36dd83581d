/*
 * Base for named filter values. It holds the internal name and a label resolved once at
 * construction through ValueUtil.localize, which yields null for unknown names.
 */
package CVS.q.j.price;

public class LabeledValue {


    public LabeledValue(String name) {
        this.name = name;
        this.label = ValueUtil.localize(name);
    }



    public String getName() {
        return name;
    }


    public String getLabel() {
        return label;
    }



    private String name;
    private String label;

}
