/*
 * A BasicItem that also keeps a code, which doubles as its display label.
 */
package CVS.M.treefilter.view;

public class CodedItem extends BasicItem {

    private String code;

    public CodedItem(String key, String code) {
        super(key, code);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
