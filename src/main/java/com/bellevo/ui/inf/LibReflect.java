/*
 * Static pass-through returning ReflectUtils' textual description of a given Method.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.helper.utils.ReflectUtils;

import java.lang.reflect.Method;

public class LibReflect {
    public static String getMethodDetails(Method method) {
        return ReflectUtils.getMethodDetails(method);
    }
}
