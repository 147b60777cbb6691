/*
 * A two-method callback for a confirm or a cancel decision.
 */
package com.pelvorix.vbox.main.update;

public interface UpdateCallback {
    void onConfirm();
    void onCancel();
}
