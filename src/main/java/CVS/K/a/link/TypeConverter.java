/*
 * Wraps a source provider and converts each value it returns from the recorded source type to the
 * target type, between INT and NUMERIC only.
 */
package CVS.K.a.link;

import CVS.LifecycleObject;
import CVS.K.algo.InputType;
import CVS.K.algo.SourceProvider;
import CVS.K.algo.Value2;
import CVS.K.a.data.IntData;
import CVS.K.a.data.NumericData;

class TypeConverter extends LifecycleObject implements SourceProvider {
    private SourceProvider source;
    private InputType sourceType;
    private InputType targetType;


    public TypeConverter(SourceProvider source) {
        this.source = source;
    }


    public void release() {
        if (isReleased2())
            return;
        source = null;
        super.release();
    }


    public Value2 getSource() {
        Value2 value = source != null ? source.getSource() : null;
        // When the types match, including both null, the value passes through unchanged.
        if (sourceType != targetType && value != null)
            value = convert(sourceType, targetType, value);
        return value;
    }


    private Value2 convert(InputType from, InputType to, Value2 value) {
        if (value == null)
            return value;

        // A missing type takes the value's own type; with source NUMERIC and target null, for
        // example, both resolve to NUMERIC for a NumericData and the value is returned as is.
        if (from == null) from = value.getType();
        if (to == null) to = value.getType();
        if (from == to)
            return value;

        if ( from == InputType.INT && to == InputType.NUMERIC ) {
            int v = ((IntData)value).getIntValue();
            return new NumericData(v);
        }
        if ( from == InputType.NUMERIC && to == InputType.INT ) {
            // Rounds, so a NumericData of 2.5 becomes IntData 3.
            int v = ((NumericData)value).getIntValue();
            return new IntData(v);
        }

        // Any other pair of types yields null.
        return null;
    }


    public void setSourceType(InputType sourceType) {
        this.sourceType = sourceType;
    }


    public void setTargetType(InputType targetType) {
        this.targetType = targetType;
    }
}
