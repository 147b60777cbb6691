// Stand-in for the virtual-app engine's PackageActivityBridge: links the activity service and the
// app service, so removing a package stops its running copies and starting one checks the install.
package com.pelvorix.vbox.server.esservice.am;

import com.pelvorix.vbox.server.esservice.pm.AppManagerService;

public class PackageActivityBridge {

    public static void attach(ActivityService activityService, AppManagerService appManagerService) {
        activityService.setAppManagerService(appManagerService);
        appManagerService.setActivityService(activityService);
    }
}
