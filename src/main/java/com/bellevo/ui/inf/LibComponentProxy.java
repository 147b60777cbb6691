package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.hook.delegate.ComponentDelegate;

/**
 * Exposes the engine's ComponentDelegate under this package and adds nothing to it.
 */
public abstract class LibComponentProxy extends ComponentDelegate {
}
