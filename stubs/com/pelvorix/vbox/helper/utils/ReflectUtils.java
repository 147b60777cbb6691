// Stand-in for the virtual-app engine's ReflectUtils: describes a method as
// "modifiers return-type declaring-class.name(parameter-types)".
package com.pelvorix.vbox.helper.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectUtils {

    public static String getMethodDetails(Method method) {
        if (method == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String mods = Modifier.toString(method.getModifiers());
        if (mods.length() > 0) {
            sb.append(mods).append(' ');
        }
        sb.append(method.getReturnType().getName()).append(' ')
                .append(method.getDeclaringClass().getName()).append('.').append(method.getName()).append('(');
        Class<?>[] params = method.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(params[i].getName());
        }
        return sb.append(')').toString();
    }
}
