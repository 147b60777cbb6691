// Stand-in for the virtual-app engine's on-disk state: a JSON array kept in one file under the
// engine's data dir (found again on each use), written atomically and read again whenever another
// process changed it.
package com.pelvorix.vbox.helper.utils;

import android.util.AtomicFile;

import com.pelvorix.vbox.client.iohook.FileLocator;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;

public class JsonFileStore {
    private final String name;
    private File loadedFile;
    private long loadedStamp = -1;

    public JsonFileStore(String name) {
        this.name = name;
    }

    /** Resolved on each use, so the store follows the engine's current data dir. */
    private AtomicFile file() {
        return new AtomicFile(FileLocator.getFile(name));
    }

    /**
     * True when the file changed since the last load or save, so the caller should reload.
     */
    public boolean isStale() {
        AtomicFile file = file();
        return !file.getBaseFile().equals(loadedFile) || file.getBaseFile().lastModified() != loadedStamp;
    }

    public JSONArray load() {
        AtomicFile file = file();
        loadedFile = file.getBaseFile();
        loadedStamp = file.getBaseFile().lastModified();
        try {
            return new JSONArray(new String(file.readFully(), "UTF-8"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public void save(JSONArray data) {
        AtomicFile file = file();
        FileOutputStream out = null;
        try {
            out = file.startWrite();
            out.write(data.toString().getBytes("UTF-8"));
            file.finishWrite(out);
        } catch (Exception e) {
            if (out != null) {
                file.failWrite(out);
            }
            EsLog.e("JsonFileStore", "save failed: " + e);
        }
        loadedFile = file.getBaseFile();
        loadedStamp = file.getBaseFile().lastModified();
    }
}
