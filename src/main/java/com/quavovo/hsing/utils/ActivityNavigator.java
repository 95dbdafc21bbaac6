/*
 * Keeps a process-wide queue of tracked activities and starts activities from a Context, a class
 * name or a JSON jump request. trackActivity and untrackActivity maintain the queue.
 * getTopActivity searches that queue for the instance whose class matches the top of the most
 * recent running task. handleJumpRequest parses JSON into a controller name and an Intent. It then
 * starts the controller, brings the app's task forward, or stores both as pending data on the
 * application before showing the login page or relaunching the app. The launch helpers add the
 * new-task flag so they work with the application context used there.
 */
package com.quavovo.hsing.utils;

import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AccountLoginActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.WalletActivity;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNavigator {
    /**
     * A concurrent queue, so activities can be added or removed while getTopActivity iterates it.
     * Order is insertion order, and the same instance can appear twice if it is tracked twice.
     */
    private static ConcurrentLinkedQueue<Activity> activityStack = new ConcurrentLinkedQueue<>();

    /**
     * Pair each call with untrackActivity so the queue does not keep activities that have gone
     * away.
     */
    public static void trackActivity(Activity activity, String pageName) {
        activityStack.add(activity);
    }

    /**
     * Starts the activity in a new task with FLAG_ACTIVITY_NO_USER_ACTION.
     * Activity-not-found and security errors are only logged.
     * @param context Context
     * @param intent Intent
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            // FLAG_ACTIVITY_NO_USER_ACTION keeps the current foreground activity from getting
            // onUserLeaveHint for this launch. FLAG_ACTIVITY_NEW_TASK lets a non-activity context,
            // such as the application context, start an activity. Both flags are added to the
            // caller's own Intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start specified activity by its fully qualified name.
     * @param context Context
     * @param activityName Fully qualified activity name
     * @param intent Intent
     * @return true if the activity is started
     */
    public static boolean startActivityByName(Context context, String activityName, Intent intent) {
        // Returns false without touching the intent when the name cannot be loaded. Otherwise the
        // intent's component is replaced by the loaded class, so any component the caller set is
        // overwritten.
        Class<?> activityClz = null;
        try {
            activityClz = Class.forName(activityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (activityClz == null) return false;
        intent.setClass(context, activityClz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Only ActivityNotFoundException turns into false, for example a class that exists but
            // is not declared as an activity in the manifest.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void untrackActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public static void clearTrackedActivities() {
        if (activityStack != null) activityStack.clear();
    }

    /**
     * Returns null when no task is reported, the queue is empty, or no tracked activity matches
     * the top component. The top class name is compared with getCanonicalName of each tracked
     * instance, and the first match in queue order wins.
     */
    public static Activity getTopActivity() {
        Activity top = null;
        ActivityManager am = (ActivityManager) HSingApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is requested.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        if (taskInfos != null && taskInfos.size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = taskInfos.get(0);
            if (runningTaskInfo.topActivity != null) {
                String topActivityName = runningTaskInfo.topActivity.getClassName();
                if (activityStack != null && activityStack.size() > 0) {
                    for (Activity activity : activityStack) {
                        if (activity != null) {
                            if (topActivityName.equals(activity.getClass().getCanonicalName())) {
                                top = activity;
                                break;
                            }
                        }
                    }
                    // Get the real top level activity.
                    while (top != null) {
                        // getParent is non-null for an activity embedded in a host activity, so
                        // the loop climbs to the outermost host.
                        Activity parent = top.getParent();
                        if (parent != null) {
                            top = parent;
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return top;
    }

    /**
     * Open my wallet page. If the wallet type is 0, the native wallet page is used. Otherwise,
     * an activity that shows web page content in a WebView is shown.
     * @param context Context
     */
    public static void openWallet(Context context) {
        if (HttpReporter.getConfig().payType == 0) {
            context.startActivity(new Intent(context, WalletActivity.class));
        } else {
            Intent intent = new Intent(context, BaseWebViewActivity.class);
            intent.putExtra("actionbar_title", context.getResources().getString(R.string.wallet));
            // No separator is added between myCardUrl and "token=", so myCardUrl must already end
            // where a query parameter can follow.
            intent.putExtra("base_webview_url", ApiUrls.myCardUrl + "token=" + HSingApplication
                    .getInstance().getToken() + "&pay_type=1");
            intent.putExtra("isJump2FirstPage", true);
            intent.putExtra("isNoShowBottomTool", true);
            context.startActivity(intent);
        }
    }

    static final String[] gamePackages = {
            "com.imangi.templerun",
            "com.imangi.templerun2",
            "jp.naver.SJLINEPANG",
            "com.popcap.pvz2cthdwdj",
            "xx.yuan.zz.mygame",
            "com.carrot.carrotfantasy"
    };

    /**
     * Jump to the activity represented by a JSON string.<br>
     * <pre>
     * <em>jsonString form:</em>
     * {
     *   "controller": "Fully Qualified Name of activity",
     *   "property": {
     *     "integer typed param":int_value,
     *     "String typed param":string_value,
     *     "fully qualified model class name:param name":"JSON string passed to the class's parseFromJson"
     *   }
     * }
     * </pre>
     * If the app has no running task, it is launched; if the user is not logged in,
     * the login page is shown. In both cases the controller and intent are kept as pending.
     * @param jsonString request string
     */
    public static void handleJumpRequest(String jsonString) {
        // The application context is used here, which is why the launch helpers called below add
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = HSingApplication.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);

        // Keeps the first task whose base activity's ComponentName string contains the app package
        // or the fixed package prefix. ComponentName.toString has the form
        // ComponentInfo{pkg/class}, so a real match lands at an index above 0. taskInfo stays null
        // when the app has no task.
        List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(
                Integer.MAX_VALUE);
        ActivityManager.RunningTaskInfo taskInfo = null;
        for (ActivityManager.RunningTaskInfo info : infos) {
            if (info.baseActivity.toString().indexOf(context.getPackageName()) > 0
                    || info.baseActivity.toString().indexOf("com.quavovo.hsing") > 0) {
                taskInfo = info;
                break;
            }
        }
        String controller = null;
        Intent intent = null;
        try {
            JSONObject jsonMessageObject = new JSONObject(jsonString);
            // getString throws when "controller" is missing, which leaves both controller and
            // intent null. getJSONObject throws when "property" is missing, which leaves
            // controller set and an Intent with no extras.
            controller = jsonMessageObject.getString("controller");
            if (controller != null) {
                intent = new Intent();
                JSONObject property = jsonMessageObject.getJSONObject("property");
                if (property != null) {
                    Iterator<String> keyIter = property.keys();
                    while (keyIter.hasNext()) {
                        String key = keyIter.next();
                        // Each value is read as a string and then tried as an integer. For
                        // example, {"id":"42","title":"hi"} gives int extra id=42 and String extra
                        // title="hi". A JSON number 42 also becomes int 42, because getString
                        // renders it as "42".
                        String value = property.getString(key);
                        try {
                            intent.putExtra(key, Integer.valueOf(value).intValue());
                        } catch (NumberFormatException e) {
                            // A key containing ".model." after its first character is split at the
                            // colon. For example, "a.model.Song:song" loads a.model.Song, calls
                            // its public parseFromJson(JSONObject) on the value, and stores the
                            // Serializable result under extra name "song". Reflection errors are
                            // logged and that extra is skipped.
                            if (key.indexOf(".model.") > 0) {
                                //in the format of "fully qualified model class name:param name"
                                try {
                                    Class<?> clazz = Class.forName(key.split(":")[0]);
                                    Method parseMethod = clazz.getMethod("parseFromJson",
                                            JSONObject.class);
                                    intent.putExtra(key.split(":")[1],
                                            (Serializable) parseMethod.invoke(
                                                    clazz, new JSONObject(value)));
                                } catch (ClassNotFoundException e1) {
                                    e1.printStackTrace();
                                } catch (NoSuchMethodException e1) {
                                    e1.printStackTrace();
                                } catch (InvocationTargetException e1) {
                                    e1.printStackTrace();
                                } catch (IllegalAccessException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                intent.putExtra(key, value);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Three cases follow. With a task and a logged-in user, the controller is started, and the
        // task is moved to the front with home if the controller is null or cannot start. With a
        // task and no login, the controller and intent become pending and the login page opens.
        // With no task, they become pending and the app is relaunched.
        boolean isLoggedOn = ProtoInterface.getInstance().isLogined();
        if (taskInfo != null) {
            if (isLoggedOn) {
                if (controller == null || !startActivityByName(context, controller, intent)) {
                    am.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                }
            } else {
                HSingApplication.getInstance().setPendingData(controller);
                HSingApplication.getInstance().setPendingIntent(intent);
                startActivitySafely(context, new Intent(context,
                        AccountLoginActivity.class));
            }
        } else {
            HSingApplication.getInstance().setPendingData(controller);
            HSingApplication.getInstance().setPendingIntent(intent);
            // restart is the package's launcher entry intent, started in a new task through
            // startActivitySafely.
            Intent restart = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            startActivitySafely(context, restart);
        }
    }
}
