/*
 * Empty abstract base for broadcast receivers; it adds nothing to BroadcastReceiver.
 */
package com.pelvorix.vbox.main.base;

import android.content.BroadcastReceiver;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
}
