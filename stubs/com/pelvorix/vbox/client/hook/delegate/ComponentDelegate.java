// Stand-in for the virtual-app engine's ComponentDelegate: the hook a facade proxy extends. The stand-in runs
// no copy inside a sandbox, so ClientCore keeps the delegate but has nothing to ask it.
package com.pelvorix.vbox.client.hook.delegate;

public abstract class ComponentDelegate {
}
