/*
 * Holds one report parameter: a FieldTag and its value. The constructor taking a code resolves it
 * with FieldTag.fromCode, so an unknown code leaves the field null; toString renders "code=value".
 */
package CVS.order.log;

/**
 * Report parameter entry
 */
public class ParamEntry {
    private FieldTag field;
    private Object value;


    public ParamEntry(String fieldCode, String value) {
        field = FieldTag.fromCode(fieldCode);
        this.value = value;
    }

    public ParamEntry(FieldTag field, String value) {
        this.field = field;
        this.value = value;
    }

    public FieldTag getField() {
        return field;
    }

    public String getValue() {
        if(value == null) return null;

        return value.toString();
    }



    @Override
    public String toString() {
        String out = "";
        if(value instanceof Boolean) {
            out = field + "=" + ((Boolean) value ? "Y" : "N");
        } else {
            out = field + "=" + value;
        }
        return out;
    }

}
