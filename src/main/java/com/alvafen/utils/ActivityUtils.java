/*
 * Static helpers for an Android app. They cover process and foreground checks, sharing text and
 * images, the clipboard, saving to the gallery and Downloads, a static list of open Activities
 * that can be finished together, launching screens with a right-slide transition, calls, SMS,
 * files, URLs, picking, cropping and capturing photos, version lookup, notifications and delayed
 * alarms. The shared state is the activity list, the notification id counter and one
 * DecimalFormat. The list helpers only reach activities registered through addAct. Methods taking
 * a plain Context and casting it to Activity need an Activity at runtime.
 */
package com.alvafen.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;

import com.cyrotor.ablum.common.ImageUtils;
import com.cyrotor.bagency.App;
import com.cyrotor.bagency.MyAlarmReceiver;
import com.cyrotor.bagency.MyApplyForPermissionAct;
import com.cyrotor.bagency.MyNotificationBroadcastReceiver;
import com.cyrotor.bagency.R;
import com.alvafen.lazyloader.FileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActivityUtils {

    /**
     * Comment:判断当前进程是否为主进程
     *
     * @param context
     * @return
     */
    public static final boolean isMyProcess(Context context) {
        // getCurProcessName can return null when no running entry matches this pid, and
        // equals(null) is false, so that case counts as not the main process. The main process is
        // named after the package, while a component run in a separate android:process gets
        // another name.
        String cporcessName = getCurProcessName(context);
        if (context.getApplicationInfo().packageName.equals(cporcessName)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getCurProcessName(Context context) {
        // Looks up this process by pid in the list of running app processes and returns its name,
        // or null if no entry has that pid.
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Comment:严格模式开启.
     */
    private static void checkFileUriExposure() {
        // Only on API 18 and above, replaces the process-wide StrictMode VM policy with one built
        // from a fresh builder. shareText and toShareImage call it before starting a chooser for
        // their intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { // 严格模式
            // 应用StrictMode机制
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Comment:分享文字.
     */
    public static void shareText(Context context, String activityTitle, String content) {
        // Null or empty text returns without showing any chooser.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        checkFileUriExposure();

        // 新建Intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content); // 分享文本
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
        // chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置分享格式
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, activityTitle)); // 启动分享界面
    }

    /**
     * Comment:分享图片.
     */
    public static void toShareImage(Context context, String shareContent, String shareImagePath) {
        // The gallery is asked to index the file before it is shared, so receiving apps can find
        // it in the media store.
        File imageFile = new File(shareImagePath);

        // 通知图库扫描该图片
        ImageUtils.scanPhoto(context, imageFile.getAbsolutePath());
        checkFileUriExposure();

        Uri uri = Uri.fromFile(imageFile);
        // 创建分享的Intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Kdescription", "");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);// 读写权限
        }
        // A null resolveActivity means no installed app accepts an image send. That case and a
        // failed chooser start both show the same toast.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // 设置分享图片
            try {
                context.startActivity(Intent.createChooser(intent, shareContent)); // 启动分享界面
            } catch (Exception e) {
                DialogUtils.showToast(context, "分享不成功，请检查是否装有可分享的应用！");
            }
        }else{
            DialogUtils.showToast(context, "分享不成功，请检查是否装有可分享的应用！");
        }
    }

    public static void toShareHtml(final Activity activity, String shareContent, String url) {
    }

    public static final String getMediaImageFilePath(Context context, Uri selectedImage) {
        // The projection asks only for the DATA column, which holds the file path of the media
        // row.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        // From KitKat on, a plain ContentResolver query is used. Older versions use managedQuery,
        // which needs an Activity, so any other context leaves the cursor null and the method
        // returns "".
        if (isMoreThan4d4()) {
            cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        } else {
            if (context instanceof Activity) {
                cursor = ((Activity) context).managedQuery(selectedImage, filePathColumn, null, null, null);
            }
        }
        if (cursor == null) {
            return "";
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not expose
        // the DATA column, before any close.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // An empty cursor is closed and gives "" as well.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return "";
        }
        // Only the first row is read; the cursor is closed before the path is returned.
        String picturePath = cursor.getString(column_index);
        cursor.close();
        return picturePath;
    }

    /**
     * 保存图片到图库中
     *
     * @param context
     * @param bmp
     */
    public static void saveImageToGallery(Context context, Bitmap bmp, String title, String description) {
        // A null bitmap shows the same failure dialog as a failed insert.
        if (bmp != null) {
            // insertImage writes the bitmap as a new media row and returns its content URI as a
            // string, or null when the insert fails.
            String uriString = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, title, description);
            if (uriString == null) {
                DialogUtils.showDialog(context, "图片保存失败", null);
                return;
            }
            // The content URI is turned into a file path, and the path is copied and shown in a
            // dialog. If the lookup yields "", copyToClipboard returns at once, so no success
            // dialog appears.
            String filePath = getMediaImageFilePath(context, Uri.parse(uriString));
            copyToClipboard(context, filePath, false, "图片保存成功，地址：" + filePath);
        } else {
            DialogUtils.showDialog(context, "图片保存失败", null);
        }
    }

    public static void copyToClipboard(Context context, String content) {
        // Uses a toast with a fixed success message.
        copyToClipboard(context, content, true, "复制成功");
    }

    public static void copyToClipboard(Context context, String content, boolean isToast, String message) {
        // Empty content, as judged by MyUtils.isEmpty, copies nothing and shows no message.
        if (MyUtils.isEmpty(content)) {
            return;
        }
        // 声明一个剪贴板管理
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with a plain-text clip; the first argument is only the
        // clip's label.
        cmb.setPrimaryClip(ClipData.newPlainText("Copy from IBS", content));// 复制到剪贴板
        // An empty message copies silently. Otherwise isToast picks a toast, and false picks a
        // dialog.
        if (!MyUtils.isEmpty(message)) {
            if (isToast) {
                DialogUtils.showToast(context, message);
            } else {
                DialogUtils.showDialog(context, message, null);
            }
        }
    }

    public static long saveFileToDownload(Context context, File file, String mimeType) {
        // The file name serves as both the download title and its description.
        return saveFileToDownload(context, file, file.getName(), file.getName(), mimeType);
    }

    @SuppressWarnings("deprecation")
    public static long saveFileToDownload(Context context, File file, String title, String description, String mimeType) {
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Registers an existing file with DownloadManager as a completed, media-scannable
            // download, without a notification, and returns the new download id. Any exception
            // yields 0.
            return dm.addCompletedDownload(title, // title,
                    description, // description,
                    true, mimeType, file.getAbsolutePath(), // path,
                    file.length(), // length,
                    false);// showNotification);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        String filename = MyUtils.getUUID() + ".jpg";
        File appDir = FileManager.getExternalSaveFile(filename);
        // Missing parent directories are created first, or the FileOutputStream would fail with
        // FileNotFoundException.
        if (!appDir.getParentFile().exists()) {
            appDir.getParentFile().mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(appDir);
            // Quality 100 is the highest JPEG quality setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // This insertImage variant copies the saved file into the media store, using the file
            // name as title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), appDir.getAbsolutePath(), appDir.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir.getAbsolutePath())));
    }

    public static boolean isRunningApp(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Up to 100 tasks are checked. The result is true as soon as one task has both its top and
        // base activity in packageName.
        List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(100);
        boolean flag = false;
        for (ActivityManager.RunningTaskInfo temp : appTask) {
            if (temp.topActivity.getPackageName().equals(packageName) && temp.baseActivity.getPackageName().equals(packageName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 判断应用是否已经退到后台
     *
     * @param context 一个context
     * @return boolean
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is checked. An empty list gives false, so "not in background"
        // is the default.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isApplicationFront(Context context) {
        // A null context gives false. Otherwise the result is true only when the top task's top
        // activity belongs to this app's package.
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            if (!taskList.isEmpty()) {
                String topPackageName = taskList.get(0).topActivity.getPackageName();
                if (!TextUtils.isEmpty(topPackageName) && topPackageName.equals(context.getPackageName())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * No-op callbacks let a subclass override only the events it needs; getAnimation takes one as
     * its listener.
     */
    public static class AnimationListenerAdapter implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * Registration order is kept, with the newest activity at the end. Entries stay referenced
     * here until removeAct, removeLast or a clearing call drops them.
     */
    private static ArrayList<Activity> actList = new ArrayList<Activity>();

    public static final void addAct(Activity ac) {
        // Nothing prevents duplicates, so an activity added twice needs two removals.
        actList.add(ac);
    }

    public static final void removeLast() {
        // Drops the newest entry without finishing it; an empty list is left as is.
        if (actList.size() > 0) {
            actList.remove(actList.size() - 1);
        }
    }

    public static final void removeAct(Activity ac) {
        // ArrayList.remove(Object) drops the first equal entry and does nothing when the activity
        // is absent.
        actList.remove(ac);
    }

    public static final void finishAllButMe(Activity me) {
        // Walks from newest to oldest, compares by reference and finishes every other activity.
        // The final clear also drops `me`. For [A, B, me], B then A are finished and the list ends
        // empty.
        for (int i = actList.size() - 1; i >= 0; i--) {
            if (me != actList.get(i)) {
                actList.get(i).finish();
            }
        }
        actList.clear();
    }

    public static final void finishAll() {
        // Finishes from newest to oldest, then forgets them all.
        for (int i = actList.size() - 1; i >= 0; i--) {
            actList.get(i).finish();
        }
        actList.clear();
    }

    public static final void clearAll() {
        // Forgets every entry without finishing any activity.
        actList.clear();
    }

    public static final void shutdownMyself() {
        // Kills this app's own process by pid, so code after this call does not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //****************** 打开 Activity ************************//

    public static final void to(Context act, Class<?> cls) {
        // Delegates with no extras.
        to(act, cls, null);
    }

    public static final void to(Context act, Intent intent) {
        // The activity starts first, then the cast to Activity applies the slide transition. A
        // non-Activity context throws ClassCastException only after the start.
        act.startActivity(intent);
        ((Activity) act).overridePendingTransition(R.anim.jump_right_in, R.anim.jump_right_out);
    }

    public static final void to(Context act, Class<?> cls, Bundle bundle) {
        // Builds an explicit intent for cls; extras are added only when a bundle is given.
        Intent inten = new Intent(act, cls);
        if (bundle != null) {
            inten.putExtras(bundle);
        }
        act.startActivity(inten);
        ((Activity) act).overridePendingTransition(R.anim.jump_right_in, R.anim.jump_right_out);
    }

    public static final void forResult(Activity act, Class<?> cls, int requestCode) {
        forResult(act, cls, requestCode, null);
    }

    public static final void forResult(Activity act, Class<?> cls, int requestCode, Bundle bundle) {
        Intent inten = new Intent(act, cls);
        if (bundle != null) {
            inten.putExtras(bundle);
        }
        // The result comes back to act's onActivityResult under requestCode, and the same slide
        // transition is applied.
        act.startActivityForResult(inten, requestCode);
        act.overridePendingTransition(R.anim.jump_right_in, R.anim.jump_right_out);
    }

    public static final void forResult(Activity act, Intent intent, int requestCode) {
        // Like the class-based variant, but starts a ready-made intent.
        act.startActivityForResult(intent, requestCode);
        act.overridePendingTransition(R.anim.jump_right_in, R.anim.jump_right_out);
    }

    public static final void startServer(Context act, Class<?> cls) {
        // Starts the service with an explicit intent and no extras.
        act.startService(new Intent(act, cls));
    }

    public static final void startServer(Context act, Class<?> cls, Bundle bundle) {
        Intent inten = new Intent(act, cls);
        inten.putExtras(bundle);
        act.startService(inten);
    }

    public static final void gotoHome(Context act) {
        // Opens the launcher home screen. NEW_TASK allows any context to start it.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        act.startActivity(home);
    }

    public static final void download(Activity ac, String url) {
        // The URL goes to whichever app handles ACTION_VIEW for it. Nothing is caught, so a
        // missing handler throws out of this method.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        ac.startActivity(it);
    }

    public static void createShorcut(Context context, int iconResourceId,
                                     String appName, Class<?> activityClass) {
        // Explicit intent that the shortcut will launch.
        Intent shortcut = new Intent();
        shortcut.setClass(context, activityClass);
        // Legacy launcher broadcast carrying the icon resource, label and target intent; a
        // launcher that does not listen for it ignores it.
        Intent intent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context,
                iconResourceId);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        context.sendBroadcast(intent);
    }

    public static final void call(Context context, String number) {
        // ACTION_CALL dials at once rather than opening the dialer. A missing handler or a denied
        // call permission throws, and the catch turns that into a toast.
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        try {
            call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(call);
        } catch (Exception e) {
            DialogUtils.showToast(context, "拨打电话不成功，请检查是否装有拨打电话的应用！");
        }
    }

    /**
     * Pattern "0.00" prints at least one integer digit and exactly two decimals; every caller
     * shares this one instance.
     */
    public static final DecimalFormat format = new DecimalFormat("0.00");

    /**
     * 转换为两位小数
     *
     * @param value
     * @return
     */
    public static final String formatToTwoDecimalPlaces(String value) {
        try {
            // "3.14159" becomes "3.14", "12" becomes "12.00", and a leading number followed by
            // text such as "1.5x" becomes "1.50". Text with no leading number throws
            // ParseException and is returned unchanged.
            value = format.format(format.parse(value));
        } catch (ParseException ignored) {
        }
        return value;
    }

    /**
     * Comment:转换为日期.
     *
     * @param dateTime
     * @return
     */
    public static final String formatToDate(String dateTime) {
        // Null gives "".
        if (dateTime == null) {
            return "";
        }
        // Keeps the part before the first space. The index > 0 test leaves a string that starts
        // with a space whole, and one without a space is kept as is.
        int index = dateTime.indexOf(" ");
        if (index > 0) {
            dateTime = dateTime.substring(0, index);
        }

        // replaceAll takes a regex, but "/" has no special meaning, so every slash becomes a dash:
        // "A/B/C" becomes "A-B-C".
        dateTime = dateTime.replaceAll("/", "-");

        return dateTime;
    }

    /**
     * 根据url获取mimeType
     *
     * @param url
     * @return
     */
    public static String getMimeType(String url) {
        // Takes the extension from the URL and maps it through MimeTypeMap; an unknown extension
        // maps to null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * 根据文件扩展取得mimeType
     *
     * @param fileExtension 文件扩展
     * @return
     */
    public static String getMimeTypeByFilenameExtension(String fileExtension) {
        // Null gives null. MimeTypeMap expects the extension without its leading dot.
        if (fileExtension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getMimeTypeFromExtension(fileExtension);
        }
        return null;
    }

    /**
     * Comment:打开一个文件.
     *
     * @param context
     * @param file
     * @param mimeType
     */
    public static final void openFile(Context context, File file, String mimeType) {
        try {
            // Any failure, including no app for the type, is swallowed, so the caller cannot tell
            // whether anything opened.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyUtils.changeFilePower(intent);
            intent.setDataAndType(MyUtils.changeFileToUri(context, file), mimeType);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * 调用本地浏览器访问
     *
     * @param context
     * @param url
     * @param mimeType
     */
    public static final void openUrl(Context context, String url, String mimeType) {
        try {
            // Like openFile but for a URL; the mimeType narrows which apps match, and failures are
            // swallowed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Data 是文件的地址，type 是文件的类型
            intent.setDataAndType(Uri.parse(url), mimeType);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * 直接发送短信
     *
     * @param context
     * @param numbers The destination address of phone numbers.
     * @param msg     The body of the message to send.
     * @param type
     */
    public void sendSMS(Context context, Set<String> numbers, String msg, long type) {
        // An instance method, unlike the rest, so it needs an ActivityUtils object. Both
        // PendingIntents use request code 0 and are shared by every number, so a SENT_SMS_ACTION
        // or DELIVERED_SMS_ACTION broadcast does not say which number it concerns.
        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("SENT_SMS_ACTION"), 0);
        PendingIntent deliver = PendingIntent.getBroadcast(context, 0, new Intent("DELIVERED_SMS_ACTION"), 0);
        for (String number : numbers) {
            // One separate message is sent per number in the set's iteration order.
            smsManager.sendTextMessage(number, null, msg, sentPendingIntent, deliver);
        }
    }

    /**
     * 调用短信应用群发
     *
     * @param numbers
     * @param smsbody
     */
    public static void sendSMS(Context context, List<String> numbers, String smsbody) {
        // A null or empty list returns before any intent is built.
        if (numbers == null || numbers.size() == 0) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Each number is prefixed with ";": for A and B the builder holds ";A;B".
        for (int i = 0, count = numbers.size(); i < count; i++) {
            stringBuilder.append(";");
            stringBuilder.append(numbers.get(i));
        }
        // substring(1) drops the leading separator, giving "smsto:A;B".
        String smsto = "smsto:" + stringBuilder.substring(1);
        Uri uri = Uri.parse(smsto);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // sms_body prefills the message text in the SMS app, which sends nothing on its own.
        intent.putExtra("sms_body", smsbody);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DialogUtils.showToast(context, "发送短信不成功，请检查是否装有发送短信的应用！");
        }
    }

    /**
     * 分享给联系人
     *
     * @param context
     * @param number
     * @param smsbody
     */
    public static void sendSMS(Context context, String number, String smsbody) {
        // Single-recipient form; the number is not checked, so null becomes "smsto:null".
        String smsto = "smsto:" + number;
        Uri uri = Uri.parse(smsto);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", smsbody);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DialogUtils.showToast(context, "发送短信不成功，请检查是否装有发送短信的应用！");
        }
    }


    //***************************** 返回主页 ****************************//

    public static void toHome(Activity activity) {
        // Unlike gotoHome, this adds RESET_TASK_IF_NEEDED to the NEW_TASK flag.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        activity.startActivity(home);
    }

    //***************************** 裁剪图片 *****************************//

    public static void cropImage(Activity activity, Uri uri, int outputWidth, int outputHeight, int requestCode) {
        // Starts an activity for the crop action on the image at uri; the result arrives in
        // onActivityResult under requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // Aspect 1:1 gives a square crop box, and outputX and outputY set the output size in
        // pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);// 裁剪框宽高比例
        intent.putExtra("outputX", outputWidth);
        intent.putExtra("outputY", outputHeight);// 输出X,Y方向的像素
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // 取消人脸识别
        // return-data asks the crop activity to hand the result back in the returned intent.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    //******************************** 图片 *******************************//

    /**
     * 从图库导入
     */
    public static final void importingPhoto(Activity activity) {
        // Fixed request code 2001, so onActivityResult has to check for that value.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 2001);
    }

    public static void importingPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Same picker as above, with a caller-chosen request code.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 拍照导入
     */
    public static final void takePhotos(final Activity activity, final File file) {
        // The camera launch is wrapped in a Runnable handed to toApply_TakePhotos, which decides
        // when it runs. The result uses fixed request code 2002.
        MyApplyForPermissionAct.toApply_TakePhotos(activity, new Runnable() {

            @Override
            public void run() {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                MyUtils.changeFilePower(cameraIntent);
                // EXTRA_OUTPUT tells the camera app to write the photo to this file's URI.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, MyUtils.changeFileToUri(activity, file)); // 该照片的保存路径
                activity.startActivityForResult(cameraIntent, 2002);
            }
        });
    }

    /**
     * 拍照导入
     */
    public static void takePhotos(final Activity context, final int requestCode, final File file) {
        MyApplyForPermissionAct.toApply_TakePhotos(context, new Runnable() {

            @Override
            public void run() {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                MyUtils.changeFilePower(cameraIntent);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, MyUtils.changeFileToUri(context, file)); // 该照片的保存路径
                // Same as above, with a caller-chosen request code.
                context.startActivityForResult(cameraIntent, requestCode);
            }
        });
    }

    public static final String getPhotoPathByUri(final Activity activity, final Uri uri) {
        String photoPath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // A null cursor throws here, and an empty result gives null. managedQuery ties the cursor
        // to the activity's lifecycle, so it is not closed in this method.
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (cursor.moveToFirst()) {
            photoPath = cursor.getString(column_index);
        }
        return photoPath;
    }

    //*********************** 版本号 **************************//

    /**
     * 返回当前程序版本号
     */
    public static int getVersionCode(Context context) {
        try {
            // A ComponentName built from the context carries the context's package name, so this
            // reads the app's own PackageInfo. A failed lookup returns -1.
            ComponentName cn = new ComponentName(context, App.class);
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    cn.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return -1;
    }

    /**
     * 返回当前程序版本名称
     */
    public static String getVersionName(Context context) {
        try {
            // Same lookup as getVersionCode; a failed lookup returns null.
            ComponentName cn = new ComponentName(context, App.class);

            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    cn.getPackageName(), 0);

            return pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {

        }
        return null;
    }

    //******************* 动画 **********************//

    public static Animation getAnimation(Context context, int animRes, AnimationListenerAdapter l) {
        // The listener is optional; null leaves the animation without one.
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        if (l != null) {
            animation.setAnimationListener(l);
        }
        return animation;
    }

    //***************************** 文件 *******************************//

    /**
     * 4.4及以上返回true
     */
    public static final boolean isMoreThan4d4() {
        // KITKAT is API level 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return false;
    }

    /**
     * 获取文件真正的绝对路径
     */
    public static final String getFilePath(Activity act, Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = null;
        if (isMoreThan4d4()) {
            // KitKat and above query through the ContentResolver; older versions use managedQuery
            // on the activity.
            cursor = act.getContentResolver().query(uri, filePathColumn, null, null, null);
        } else {
            cursor = act.managedQuery(uri, filePathColumn, null, null, null);
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return "";
        }
        // Unlike getMediaImageFilePath, this method does not handle a null cursor, and a cursor
        // with a row is never closed.
        return cursor.getString(column_index);
    }

    //********************* 通知 *******************//

    public static int notificationId = 100;

    /****
     * 创建Notification
     */
    public static final void startANotification(Context ctx, String tickerText, String contentTitle, String contentText) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Post-increment, so the first call posts id 100 and leaves the counter at 101.
        int id = notificationId++;
        Intent intent = new Intent(ctx, MyNotificationBroadcastReceiver.class);
        intent.setAction("action_click"); // 跟intent-filter里的action对应
        intent.putExtra("TYPE", id);//标识符
        // Both PendingIntents use the notification id as request code and differ only in their
        // action, so each notification gets its own PendingIntents carrying its own "TYPE".
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_ONE_SHOT);

        // A delete intent fires when the user dismisses the notification.
        Intent intent2 = new Intent(ctx, MyNotificationBroadcastReceiver.class);//通知被清除时触发
        intent2.setAction("action_cancel");
        intent2.putExtra("TYPE", id);//标识符
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(ctx, id, intent2, PendingIntent.FLAG_ONE_SHOT);

        // DEFAULT_ALL turns on the default sound, vibration and lights. The large icon is decoded
        // from resources on every call.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx).setContentTitle(contentTitle)
                .setContentText(contentText).setTicker(tickerText).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher).setDefaults(NotificationCompat.DEFAULT_ALL)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
                .setContentIntent(pendingIntent)// 跟intent-filter里的action对应
                .setDeleteIntent(pendingIntent2);
        Notification notification = builder.build();
        // Each call has a fresh id, so notifications stack instead of replacing one another.
        manager.notify(id, notification);
    }

    // delayTime 为以 currentTimeMillis 计的触发时刻，换算为 elapsedRealtime 时基
    public static final void sendDelay(Context ctx, long delayTime, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // With wall clock W and elapsed time E, a delayTime of W + 5000 gives delay = E + 5000, so
        // the alarm fires five seconds later.
        long delay = SystemClock.elapsedRealtime() + delayTime - System.currentTimeMillis();
        // setClass changes the caller's intent object, aiming it at MyAlarmReceiver.
        intent.setClass(ctx, MyAlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means that intents equal under
        // Intent.filterEquals share one PendingIntent. A later call with the same action and data
        // updates the extras and replaces the pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake a sleeping device; the alarm is delivered once the device
        // is awake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, delay, pendingIntent);
    }
}
