// Stand-in for the virtual-app engine's HookedPackages: the packages the engine treats specially;
// the app puts its clone package first.
package com.pelvorix.vbox.client.hook.config;

import java.util.ArrayList;
import java.util.List;

public class HookedPackages {
    public static List<String> packageNames = new ArrayList<>();
}
