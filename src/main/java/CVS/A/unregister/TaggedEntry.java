package CVS.A.unregister;

public class TaggedEntry extends Descriptor {
    private String tag;

    public TaggedEntry(String recordName, String tag, String fieldsCode) {
        super(recordName, fieldsCode);
        this.tag = tag;
    }

    /**
     * The label is the descriptor name; the tag is kept separately.
     */
    public String getLabel() {
        return getKey();
    }

    public String getTag() {
        return tag;
    }
}
