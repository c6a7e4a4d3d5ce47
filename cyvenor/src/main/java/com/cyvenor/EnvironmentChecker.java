/*
 * Decides whether the device environment passes the checks configured in SdkSettings. Outside test
 * mode it runs four of them: running services and app processes matched by regular expression,
 * executable names searched on PATH, file paths tested for existence, and package names looked up
 * as installed. A null list skips its check.
 */
package com.cyvenor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Internal class not to use by inheritance or composition
 */
final class EnvironmentChecker {

    /**
     * Returns true when context is non-null and the SDK is in test mode. Otherwise the result
     * is the AND of the four checks below, and each of those returns false as soon as it finds a
     * match.
     */
    protected static boolean isEnvironmentSafe(Context context) {
        if (null == context) {
            return false;
        }

        if (!SdkSettings.isTestMode()) {
            return noBlockedProcess(context) && noBlockedExecutable()
                   && noBlockedFile() && noBlockedPackage(context);
        } 

        return true;
    }

    private static boolean noBlockedProcess(Context context) {
        List<String> blockedProcesses = SdkSettings
                .getProcesses();
        // if blockedProcesses is not null or empty
        if (null != blockedProcesses && !blockedProcesses.isEmpty()) {
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager
                    .getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : services) {
                // check running services
                for (String blockedProcess : blockedProcesses) {
                    // Each entry is a regular expression matched anywhere in the process name with
                    // find, and it is compiled again for every service and entry pair.
                    if (Pattern.compile(blockedProcess).matcher(service.process)
                            .find()) {
                        Logger.trace("cp1");
                        return false;
                    }
                }
            }

            List<ActivityManager.RunningAppProcessInfo> processes = manager
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // check running application
                for (String blockedProcess : blockedProcesses) {
                    if (Pattern.compile(blockedProcess).matcher(process.processName)
                            .find()) {
                        Logger.trace("cp2");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean noBlockedExecutable() {
        List<String> blockedExecutables = SdkSettings
                .getExecutables();
        String path = System.getenv("PATH");

        if (null != path && null != blockedExecutables) {
            for (String blockedExecutable : blockedExecutables) {
                // Looks for the name in each PATH directory; with PATH "/sbin:/system/bin" and an
                // entry "x" it checks /sbin/x and then /system/bin/x. An unset PATH skips the
                // check.
                for (String pathDir : path.split(":")) {
                    File file = new File(pathDir + "/" + blockedExecutable);
                    if (file.exists()) {
                        Logger.trace("ce1");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean noBlockedFile() {
        List<String> blockedFiles = SdkSettings.getFiles();
        if (null != blockedFiles) {
            for (String blockedFile : blockedFiles) {
                // Entries are used as given, so a relative path resolves against the process
                // working directory.
                File file = new File(blockedFile);
                if (file.exists()) {
                    Logger.trace("cf1");
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean noBlockedPackage(Context context) {
        List<String> blockedPackageNames = SdkSettings
                .getPackageNames();
        if (null != blockedPackageNames) {
            PackageManager packageManager = context.getPackageManager();
            for (String blockedPackageName : blockedPackageNames) {
                try {
                    // check package names
                    packageManager.getApplicationInfo(blockedPackageName, 0);
                    Logger.trace("cpn1");
                    return false;
                } catch (PackageManager.NameNotFoundException e) {// do nothing
                }
            }
        }
        return true;
    }
}
