/*
 * Deferred task that sets the switch button to the checked state captured when the task was
 * created.
 */
package com.quavovo.hsing.views;

class SwitchCheckRunnable implements Runnable
{
    final SwitchButton switchButton;
    final boolean isChecked;

    SwitchCheckRunnable(SwitchButton switchButton, boolean isChecked)
    {
        this.switchButton = switchButton;
        this.isChecked = isChecked;
    }

    @Override
    public void run()
    {
        switchButton.setChecked(isChecked);
    }
}
