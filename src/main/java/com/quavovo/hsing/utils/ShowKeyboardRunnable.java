/*
 * Runs on the view's thread once ShowKeyboardTask fires, focusing the task's view before
 * KeyboardUtils shows the keyboard.
 */
package com.quavovo.hsing.utils;

class ShowKeyboardRunnable implements Runnable {

    final ShowKeyboardTask task;

    ShowKeyboardRunnable(ShowKeyboardTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.view.setFocusable(true);
        this.task.view.setFocusableInTouchMode(true);
        this.task.view.requestFocus();
        KeyboardUtils.showKeyboard(this.task.view);
    }
}
