// Stand-in for the virtual-app engine's native crash-debugger launcher: invokeDebugger runs
// args[0] with the other arguments as a child process and returns a handle for waitForDebugger, or
// -1 when the program is missing or cannot start.
package com.pelvorix.vbox.client.iohook;

import android.util.SparseArray;

import java.io.File;
import java.util.Arrays;

public class IOUtils {
    private static final SparseArray<Process> debuggers = new SparseArray<>();
    private static int nextHandle = 1;

    public static int invokeDebugger(String[] args) {
        if (args == null || args.length == 0 || !new File(args[0]).canExecute()) {
            return -1;
        }
        try {
            Process process = new ProcessBuilder(Arrays.asList(args)).redirectErrorStream(true).start();
            synchronized (debuggers) {
                int handle = nextHandle++;
                debuggers.put(handle, process);
                return handle;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Waits for the debugger started under this handle and returns its exit code, or -1.
     */
    public static int waitForDebugger(int handle) {
        Process process;
        synchronized (debuggers) {
            process = debuggers.get(handle);
            debuggers.remove(handle);
        }
        if (process == null) {
            return -1;
        }
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            return -1;
        }
    }
}
