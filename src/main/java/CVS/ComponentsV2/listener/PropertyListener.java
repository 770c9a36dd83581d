/*
 * Callback receiving a changed property's name and its new value.
 */
package CVS.ComponentsV2.listener;

public interface PropertyListener
{
    void onPropertyChanged(String propertyName, Object propertyValue);
}
