/*
 * A BasicItem with a separate code and label. The label also becomes the display name that
 * toString, equals and hashCode use.
 */
package CVS.M.treefilter.view;

public class CodedLabelItem extends BasicItem {

    private String code;
    private String label;

    public CodedLabelItem(String key, String code, String label) {
        super(key, label);
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
