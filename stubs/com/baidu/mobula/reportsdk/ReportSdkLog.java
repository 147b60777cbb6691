// Stand-in for the Baidu report SDK's log switch (com.baidu.mobula.reportsdk.ReportSdkLog).
package com.baidu.mobula.reportsdk;

public class ReportSdkLog {

    static volatile boolean enabled = true;

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
