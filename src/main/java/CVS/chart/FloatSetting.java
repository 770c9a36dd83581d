/*
 * A float value holder that can apply a font; by default, scale does nothing.
 */
package CVS.chart;

public interface FloatSetting {
    void setValue(float value);
    float getValue();
    void applyFont();
    default void scale(float factor) {
    }
}
