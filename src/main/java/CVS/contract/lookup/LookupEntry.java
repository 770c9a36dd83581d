package CVS.contract.lookup;

import CVS.contract.OptionRoot;
import CVS.util.StringBuilderPool;

import java.util.Objects;

/**
 * Model item containing currently selectable option.
 */
class LookupEntry {

    /** Underlying contract. */
    private OptionRoot option;

    /** Item description. */
    private String description;

    /**
     * Create entry.
     *
     * @param host owner
     * @param option underlying
     */
    public LookupEntry(ExplorerFrame host, OptionRoot option) {
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(host);

        this.option = option;

        // The text is built once, as "option - name", so later changes to the option do not show
        // in the list.
        StringBuilder buf = StringBuilderPool.borrow();

        buf.append(option.toString());
        buf.append(" - ");
        buf.append(option.getName());

        description = buf.toString();
        StringBuilderPool.recycle(buf);
    }

    /**
     * Get underlying option.
     * @return option
     */
    public OptionRoot getOption() {
        return option;
    }

    /**
     * Display description of this option.
     *
     * @return string
     */
    @Override
    public String toString() {
        return description;
    }

    /**
     * Compare this entry to another.
     *
     * @param o other
     * @return true if the same option
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Equality is identity of the option. A null or non-LookupEntry argument fails the cast or
        // dereference, and the catch returns false.
        try {
            LookupEntry c = (LookupEntry) o;

            return option == c.option;
        }
        catch (Throwable e) {
            return false;
        }
    }
}
