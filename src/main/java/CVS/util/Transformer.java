package CVS.util;

//transforma un obiect in alt obiect
public interface Transformer {
    /**
     * Returns an object derived from the argument, possibly of another type.
     */
    public Object transform(Object object);
}
