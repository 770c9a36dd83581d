/*
 * Receives the controller's enable, disable, show, hide and refresh notifications.
 */
package CVS.whatif;

public interface WhatIfListener2
{
    public void onEnable();

    public void onDisable();

    public void onShow2();

    public void onHide2();

    public void onRefresh2();
}
