package CVS.volatility;

/**
 * possible tick offsets, from -9 to 9
 **/
public enum TickOffset { 

    MINUS_9(-9),
    MINUS_8(-8),
    MINUS_7(-7),
    MINUS_6(-6),
    MINUS_5(-5),
    MINUS_4(-4),
    MINUS_3(-3),
    MINUS_2(-2),
    MINUS_1(-1),
    ZERO(0),
    PLUS_1(1),
    PLUS_2(2),
    PLUS_3(3),
    PLUS_4(4),
    PLUS_5(5),
    PLUS_6(6),
    PLUS_7(7),
    PLUS_8(8),
    PLUS_9(9);

    private int value;
    /**
     * cache of the last requested range 
     **/
    private static TickOffset[] cache = null; 
    private static int cachedRange = 0;

    /**
     * new single value 
     **/
    private TickOffset(int value) { this.value = value; } 
    /**
     * offset value 
     **/
    public int getValue() { return value; } 
    /**
     * offset value as text 
     **/
    @Override
    public String toString() { return String.valueOf(value); }

    /**
     * value range  
     * @param range          amount of offsets from "zero" (positive and negative)
     * @return               positive and negative offsets together with "zero" in between 
     **/
    public static TickOffset[] valuesForRange(int range) { 
        // Only the most recent range is cached. Alternating ranges rebuild every time. The static
        // cache is not synchronized.
        if (cachedRange != range || cache == null) {
            TickOffset[] offsets = new TickOffset[range*2 + 1]; 
            TickOffset[] values = TickOffset.values();
            int idx = 0;
            // negative numbers 
            for (int valueIdx = 0; valueIdx < values.length; valueIdx++) { 
                TickOffset v = values[valueIdx];
                if (v.getValue() < 0 && Math.abs(v.getValue()) <= range) {
                    offsets[idx++] = v;
                }
            }
            // zero 
            offsets[idx++] = ZERO;
            // positive numbers 
            for (int valueIdx = 0; valueIdx < values.length; valueIdx++) { 
                TickOffset v = values[valueIdx];
                if (v.getValue() > 0 && v.getValue() <= range) {
                    offsets[idx++] = v;
                }
            }
            // cache 
            cache = offsets; 
            cachedRange = range; 
        }
        return cache; 
    }

} // end of TickOffset
