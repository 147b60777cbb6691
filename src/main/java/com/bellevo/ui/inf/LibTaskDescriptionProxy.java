package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.hook.delegate.TaskDescriptionDelegate;

/**
 * Exposes the engine's TaskDescriptionDelegate under this package and adds nothing to it.
 */
public abstract class LibTaskDescriptionProxy extends TaskDescriptionDelegate {
}
