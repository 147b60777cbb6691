// Stand-in for the virtual-app engine's FileLocator: files of the engine's own state live in
// <app files dir>/vbox/.
package com.pelvorix.vbox.client.iohook;

import com.pelvorix.vbox.client.core.ClientCore;

import java.io.File;

public class FileLocator {

    public static File getDataDir() {
        File dir = new File(ClientCore.get().getContext().getFilesDir(), "vbox");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getFile(String name) {
        return new File(getDataDir(), name);
    }
}
