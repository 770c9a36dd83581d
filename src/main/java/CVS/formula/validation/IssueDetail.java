/*
 * Holds where an issue points and what it says: a ScopeKind, a name, a description, an optional
 * detail and an offset with a length. An offset of -1 and a null detail mean "absent", which is
 * what hasOffset and hasDetail test. The shorter constructors delegate with those defaults.
 * shiftOffset changes the offset in place.
 */
package CVS.formula.validation;

public class IssueDetail {

    private ScopeKind indicator;
    private String name;
    private String description;
    private String detail;
    /**
     * The constructors taking four or five arguments leave length at 0, while the detail-only
     * constructor sets it to -1.
     */
    private int length, offset;
    
    public IssueDetail(ScopeKind indicator, String name, String description) {
        this(indicator, name, description, -1);
    }

    public IssueDetail(ScopeKind indicator, String name, String description, int offset) {
        this(indicator, name, description, offset, null);
    }

    /**
     * Passes -1 for both offset and length, unlike the constructors above, which leave length at
     * 0.
     */
    public IssueDetail(ScopeKind indicator, String name, String description, String detail) {
        this(indicator, name, description, -1, detail, -1);
    }

    public IssueDetail(ScopeKind indicator, String name, String description, int offset, String detail) {
        this.indicator = indicator;
        this.name = name;
        this.description = description;
        this.offset = offset;
        this.detail = detail;
    }

    public IssueDetail(ScopeKind indicator, String name, String description, int offset, String detail, int length) {
        this.indicator = indicator;
        this.name = name;
        this.description = description;
        this.offset = offset;
        this.detail = detail;
        this.length = length;
    }
    
    public ScopeKind getIndicator() {
        return indicator;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    public boolean hasDetail() {
        return detail != null;
    }

    public boolean hasOffset() {
        return offset != -1;
    }

    /**
     * Does not check hasOffset first, so shifting an unset -1 by 5 with add true gives 4, and the
     * issue then reports an offset. With offset 10, shift 3 and add false, the result is 7.
     */
    public void shiftOffset(int shift, boolean add) {
        if (add) {
            offset += shift;
        } else {
            offset -= shift;
        }
    }

    
}
