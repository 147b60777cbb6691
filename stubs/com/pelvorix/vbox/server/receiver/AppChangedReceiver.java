// Stand-in for the virtual-app engine's AppChangedReceiver: follows the phone's package removals and
// updates for packages the engine holds. A package whose copies ran from the phone's APK loses its
// copies when the phone removes it; an update moves them to the new APK. The UI hears of it through
// the package callback and, for a removal, the LibAction app-changed broadcast.
package com.pelvorix.vbox.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellevo.ui.inf.LibAction;
import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.server.esservice.pm.AppManagerService;

public class AppChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        String pkg = intent.getData().getSchemeSpecificPart();
        String uiAction = null;
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                    && AppManagerService.get().dependsOnHost(pkg)
                    && AppManagerService.get().removePackage(pkg)) {
                uiAction = LibAction.Receiver.ACTION_APPCHANGED_REMOVE;
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            // The package callback alone: the UI reloads every copy (the add broadcast would
            // re-add the first copy only, racing the reload).
            if (AppManagerService.get().onHostPackageReplaced(pkg)) {
                ClientCore.get().notifyPackageChanged(pkg);
            }
        }
        if (uiAction != null) {
            ClientCore.get().notifyPackageChanged(pkg);
            Intent broadcast = new Intent(uiAction);
            broadcast.setPackage(context.getPackageName());
            broadcast.putExtra(LibAction.Receiver.ACTION_KEY_PKG, pkg);
            context.sendBroadcast(broadcast);
        }
    }
}
