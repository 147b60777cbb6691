package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.hook.delegate.PhoneInfoDelegate;

/**
 * Exposes the engine's PhoneInfoDelegate under this package and adds nothing to it.
 */
public abstract class LibPhoneInfoProxy extends PhoneInfoDelegate {
}
