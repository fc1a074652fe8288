/*
 * Opens a screen chosen by a class name resolved against the calling activity's package. An
 * Activity subclass is started through an Intent that is handed to AdManager.showInterstitial2
 * inside a StartActivityAction. Any other class is created with its no-argument constructor, and
 * each of its declared methods named runIntent is invoked with the activity.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchActivityByName(Activity activity, String className, String activityName) {
        // The name is relative to the package: for className "Player" the loaded class is the
        // package name, a dot, then "Player".
        String fullClassName = activity.getPackageName() + "." + className;
        try {
            Class<?> cls = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(cls)) {
                Intent intent = new Intent(activity, cls);
                // Activities above an existing instance of the target are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent(activity, intent);
            } else {
                // InstantiationException and IllegalAccessException from here end the call with
                // nothing launched and nothing logged.
                Object instance = cls.newInstance();
                Method[] declaredMethods = cls.getDeclaredMethods();
                int length = declaredMethods.length;
                int index = 0;
                while (index < length) {
                    Method method = declaredMethods[index];
                    // Matching is by name only, so every overload named runIntent is invoked with
                    // the single activity argument.
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(instance, activity);
                        } catch (InvocationTargetException e) {
                            // A runIntent that throws is logged with its own cause, and the loop
                            // goes on to the next method.
                            Log.e("ActivityLauncher", "runIntent failed for '" + fullClassName + "'.", e.getCause());
                        }
                    }
                    index++;
                }
            }
        } catch (ClassNotFoundException e) {
            // activityName is used only in this log text.
            String message = "Unknown class '" + fullClassName + "' for '" + activityName + "' activity.";
            Log.e("ActivityLauncher", message, e);
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public static void startIntent(Activity activity, Intent intent) {
        AdManager.isEnabled();
        // This method does not call startActivity itself; the intent travels inside the
        // StartActivityAction.
        AdManager.showInterstitial2(activity, new StartActivityAction(activity, intent));
    }
}
