// Stand-in for the virtual-app engine's EditorCommitHelper: commits a SharedPreferences editor.
package com.pelvorix.vbox.helper.utils;

import android.content.SharedPreferences;

public class EditorCommitHelper {

    public static boolean commit(SharedPreferences.Editor editor) {
        return editor != null && editor.commit();
    }
}
