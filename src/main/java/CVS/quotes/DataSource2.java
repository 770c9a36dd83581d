/*
 * Interns quote data source codes. Each instance adds itself to a static list when it is
 * constructed, so fromCode and count see the predefined sources as well as any code created by a
 * later lookup.
 */
package CVS.quotes;

import CVS.collections.ObjectList;

/**
 * A quote data source, identified by its code.
 */
public class DataSource2 {
    /**
     * Declared before the constants because static fields initialize in order, and each
     * constructor adds to this list.
     */
    private static ObjectList registry = new ObjectList(3);

    public static final DataSource2 SERVER = new DataSource2("SRV");
    public static final DataSource2 OPTIONS = new DataSource2("OE");
    public static final DataSource2 EQUITY = new DataSource2("EQT");
    public static final DataSource2 DFX_FEED = new DataSource2("DFX");
    public static final DataSource2 YAHOO = new DataSource2("YAH");
    public static final DataSource2 ERIS = new DataSource2("ERIS");
    public static final DataSource2 EXTERNAL = new DataSource2("EXT");
    public static final DataSource2 ISRC = new DataSource2("ISRC");
    private String code;

    private DataSource2(String code) { this.code = code; registry.add(this); }

    public String getCode() { return code; }
    @Override
    public String toString() { return code; }

    public static int count() { return registry.size(); }
    /**
     * Searches linearly for an exact code match. An unknown non-null code creates and registers a
     * new instance, so count() grows by one and the next lookup returns that instance.
     */
    public static DataSource2 fromCode(String code) {
        if  ( code == null ) return null;

        for (int i = 0; i < registry.size(); i++) {
            DataSource2 ds = (DataSource2) registry.get(i); 
            if ( (ds == null) || (ds.code == null) ) continue; 
            if ( ds.code.equals(code) ) return ds;
            }

        return new DataSource2(code);
        }
    }
