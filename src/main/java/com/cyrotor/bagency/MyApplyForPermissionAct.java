/*
 * Runs runtime permission requests through a dedicated activity. The static toApply_* helpers
 * check a permission and run the caller's Runnable at once when it is already granted or the OS is
 * below Android M. Otherwise they store the Runnable in a static field and start this activity for
 * result with requestCode_applayPermission. onCreate asks the system for one permission or a list,
 * and onRequestPermissionsResult either finishes with RESULT_OK or shows a dialog that can send
 * the user to a settings screen, whose return is rechecked in onActivityResult. Failure clears the
 * stored Runnable; success leaves it for runApplayRunnable, which this class never calls itself.
 */
package com.cyrotor.bagency;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.alvafen.utils.MyUtils;

@SuppressWarnings("ALL")
public class MyApplyForPermissionAct extends Activity
{
    /**
     * Request code under which the launching activity receives this activity's result: RESULT_OK
     * on grant and 0 otherwise.
     */
    public static final int requestCode_applayPermission = 9999;
    /**
     * Marker written to the ApplayType extra; single-permission requests send no such extra, so
     * mApplayType stays null and isMulti() is false.
     */
    private static final String applayType_Multi = "Multi";
    /**
     * Used both for the single system permission request and for the settings screen started from
     * the dialogs, so onActivityResult treats every settings return as this code.
     */
    private static final int _REQUESTCODE = 1;
    private static final int _REQUESTCODE_Multi = 2;
    /**
     * Held so each dialog button handler can dismiss the dialog it belongs to before acting.
     */
    private AlertDialog mAlertDialog;
    private String mPermissionString, mApplyMessageString, mSettingString, mApplayType;
    private String[] mPermissionList;
    /**
     * Shared across instances: each toApplay call overwrites it, so only the most recent pending
     * request's callback is kept.
     */
    private static Runnable applayCompleted_Runnable;

    /**
     * Runs the pending callback once and clears it, so repeated calls do nothing;
     * setPermissionResult(false) clears it first, which makes this a no-op after a denial.
     */
    public static void runApplayRunnable()
    {
        if (applayCompleted_Runnable != null)
        {
            applayCompleted_Runnable.run();
            applayCompleted_Runnable = null;
        }
    }

    public static boolean needToDetect()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean needToDetect_InstallPackages()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Returns false when the Runnable has already run synchronously and true when the request
     * activity was started and the Runnable is deferred; the other toApply_* helpers follow the
     * same contract.
     */
    public static boolean toApply_InstallPackages(Activity activity, Runnable runnable)
    {
        if (!MyApplyForPermissionAct.needToDetect_InstallPackages())
        {
            runnable.run();
            return false;
        }

        // Both the package manager's install-from-unknown-sources flag and the manifest permission
        // must pass; if either fails, the request activity is started with the unknown-sources
        // settings screen as the dialog's target.
        if (activity.getPackageManager().canRequestPackageInstalls()
            && MyApplyForPermissionAct.selfPermissionGranted(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES))
        {
            // 애플리케이션 설치 권한이 부여 된 경우
            runnable.run();
            return false;
        }

        toApplay(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES, "为了正常升级 App，请点击设置按钮，允许安装未知来源应用，本功能只限用于 APP版本升级", Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, runnable);
        return true;
    }

    public static boolean toApply_TakePhotos(Activity activity, Runnable runnable)
    {
        if (!MyApplyForPermissionAct.needToDetect())
        {
            runnable.run();
            return false;
        }

        if (MyApplyForPermissionAct.selfPermissionGranted(activity, Manifest.permission.CAMERA))
        {
            // 카메라 권한이 부여 된 경우
            runnable.run();
            return false;
        }

        toApplay(activity, Manifest.permission.CAMERA, "为了正常使用 App，请开启 相机 权限", runnable);
        return true;
    }

    /**
     * True only on Android M and later when RECORD_AUDIO is not yet granted; it never starts a
     * request.
     */
    public static boolean needToDetect_RecordAudio(Context context)
    {
        if (MyApplyForPermissionAct.needToDetect())
        {
            return !MyApplyForPermissionAct.selfPermissionGranted(context, Manifest.permission.RECORD_AUDIO);
        } else
        {
            return false;
        }
    }

    public static boolean toApply_RecordAudio(Activity activity, Runnable runnable)
    {
        if (!MyApplyForPermissionAct.needToDetect())
        {
            runnable.run();
            return false;
        }

        if (MyApplyForPermissionAct.selfPermissionGranted(activity, Manifest.permission.RECORD_AUDIO))
        {
            // 레코딩 권한이 부여 된 경우
            runnable.run();
            return false;
        }

        toApplay(activity, Manifest.permission.RECORD_AUDIO, "为了正常使用 App，请开启 录音 权限", runnable);
        return true;
    }

    /**
     * Checks without requesting: the Runnable runs when both storage permissions are held or the
     * OS is below M, and otherwise nothing happens and nothing is returned.
     */
    public static void toCheck_Storage(Activity activity, Runnable runnable)
    {
        if (!MyApplyForPermissionAct.needToDetect())
        {
            runnable.run();
            return;
        }

        if (MyApplyForPermissionAct.selfPermissionGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && MyApplyForPermissionAct.selfPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // 저장 권한이 부여 된 경우
            runnable.run();
        }
    }

    public static boolean toApply_Storage(Activity activity, Runnable runnable)
    {
        if (!MyApplyForPermissionAct.needToDetect())
        {
            runnable.run();
            return false;
        }

        if (MyApplyForPermissionAct.selfPermissionGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && MyApplyForPermissionAct.selfPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // 저장 권한이 부여 된 경우
            runnable.run();
            return false;
        }

        // Both storage permissions are checked above, but only WRITE_EXTERNAL_STORAGE is
        // requested, and the activity's later grant check looks at that one permission.
        toApplay(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, "为了正常使用 App，请开启 存储 权限", runnable);
        return true;
    }

    public static boolean toApply_CallPhone(Activity activity, Runnable runnable)
    {
        if (!MyApplyForPermissionAct.needToDetect())
        {
            runnable.run();
            return false;
        }

        if (MyApplyForPermissionAct.selfPermissionGranted(activity, Manifest.permission.CALL_PHONE))
        {
            // 전화 권한을 부여 경우
            runnable.run();
            return false;
        }

        toApplay(activity, Manifest.permission.CALL_PHONE, "为了正常使用 App，请开启 拨打电话 权限", runnable);
        return true;
    }

    /**
     * 장치 정보를 요청
     */
    public static boolean toApply_ReadPhoneState(Activity activity, Runnable runnable)
    {
        if (!MyApplyForPermissionAct.needToDetect())
        {
            runnable.run();
            return false;
        }

        if (MyApplyForPermissionAct.selfPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE))
        {
            // 장치 읽기 권한을 부여
            runnable.run();
            return false;
        }

        toApplay(activity, Manifest.permission.READ_PHONE_STATE, "为了正常使用 App，请开启 读取设备信息 权限", runnable);
        return true;
    }

    /**
     * 신청 권한
     */
    private void checkPermissions(String[] permissions, String permissionNames)
    {
        // Stops at the first permission still missing. If the system would show a rationale, the
        // list-request dialog is shown again; otherwise the user is sent to app settings through a
        // dialog with a single button. Only when every entry is granted does it finish with
        // RESULT_OK.
        for (int i = 0, len = permissions.length; i < len; i++)
        {
            if (!MyApplyForPermissionAct.selfPermissionGranted(MyApplyForPermissionAct.this, permissions[i]))
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MyApplyForPermissionAct.this, permissions[i]))
                {
                    showDialogForMulti();
                } else
                {
                    // 시스템 기본 대화 상자를 설정 화면으로 이동
                    showDialog("请允许 app获取以下权限", "某些权限被 禁止后不再提示，需要到设置页面手动授权：" + permissionNames, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "去授权", null);
                }
                return;
            }
        }
        setPermissionResult(true);
        finish();
    }

    /**
     * Checks every entry. Below Android M or for an empty array it returns true, and it returns
     * false at the first denied one.
     */
    public static boolean selfPermissionGranted(Context context, String[] permissions)
    {
        if (!needToDetect())
        {
            return true;
        }
        for (String permission : permissions)
        {
            if (!MyApplyForPermissionAct.selfPermissionGranted(context, permission))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Below Android M it reports true without checking. Apps targeting M or later use
     * Context.checkSelfPermission; older targets use PermissionChecker, which also consults the
     * app-op state, so a permission switched off in settings reads as denied.
     */
    public static boolean selfPermissionGranted(Context context, String permission)
    {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)
            {
                result = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            } else
            {
                result = (PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return result;
    }

    /**
     * Defaults the dialog's settings target to the app details screen.
     */
    public static void toApplay(Activity activity, String permission, String message, Runnable runnable)
    {
        MyApplyForPermissionAct.toApplay(activity, permission, message, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, runnable);
    }

    /**
     * Stores the callback before launching so it is in place when runApplayRunnable is later
     * called; the result arrives in the launching activity's onActivityResult under
     * requestCode_applayPermission.
     */
    public static void toApplay(Activity activity, String permission, String message, String settingAction, Runnable runnable)
    {
        applayCompleted_Runnable = runnable;
        Intent intent = new Intent();
        intent.setClass(activity, MyApplyForPermissionAct.class);
        intent.putExtra("PermissionString", permission);
        intent.putExtra("SettingString", settingAction);
        intent.putExtra("ApplyMessageString", message);
        activity.startActivityForResult(intent, requestCode_applayPermission);
    }

    /**
     * List variant: it sends no SettingString, so a denial in this mode leads to the app details
     * settings screen chosen in checkPermissions.
     */
    public static void toApplay(Activity activity, String[] permissionList, String message, Runnable runnable)
    {
        applayCompleted_Runnable = runnable;
        Intent intent = new Intent();
        intent.setClass(activity, MyApplyForPermissionAct.class);
        intent.putExtra("PermissionList", permissionList);
        intent.putExtra("ApplyMessageString", message);
        intent.putExtra("ApplayType", applayType_Multi);
        activity.startActivityForResult(intent, requestCode_applayPermission);
    }

    private boolean isMulti()
    {
        return applayType_Multi.equals(mApplayType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads the extras written by the toApplay overloads and issues the request straight away;
        // no layout is set, so only the system prompt and this activity's dialogs are seen.
        mApplayType = getIntent().getStringExtra("ApplayType");
        if (isMulti())
        {
            mPermissionList = getIntent().getStringArrayExtra("PermissionList");
            mApplyMessageString = getIntent().getStringExtra("ApplyMessageString");
            //부여 권한
            ActivityCompat.requestPermissions(this, mPermissionList, _REQUESTCODE_Multi);
            return;
        }
        mPermissionString = getIntent().getStringExtra("PermissionString");
        mSettingString = getIntent().getStringExtra("SettingString");
        mApplyMessageString = getIntent().getStringExtra("ApplyMessageString");
        //부여 권한
        ActivityCompat.requestPermissions(this, new String[]{mPermissionString}, _REQUESTCODE);
    }

    //권한 요청 결과의 연산 콜백
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case _REQUESTCODE:
                // Re-queries the permission instead of reading grantResults.
                if (MyApplyForPermissionAct.selfPermissionGranted(MyApplyForPermissionAct.this, mPermissionString))
                {
                    //부여 성공 반품
                    setPermissionResult(true);
                    finish();
                } else
                {
                    //로컬 권한 대화 상자 호출
                    showDialog(mApplyMessageString, mSettingString);
                }
                break;
            case _REQUESTCODE_Multi:
                // Collects the denied names, each preceded by a newline, for the settings dialog.
                // For example, permissions [CAMERA, RECORD_AUDIO] with results [granted, denied]
                // give a newline followed by android.permission.RECORD_AUDIO.
                StringBuilder sb = new StringBuilder();
                for (int i = 0, len = permissions.length; i < len; i++)
                {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    {
                        sb.append("\n");
                        sb.append(permissions[i]);
                    }
                }
                // checkPermissions re-queries each permission itself; sb only supplies the text
                // listed in the settings dialog.
                checkPermissions(mPermissionList, sb.toString());
                break;
            default:
                break;
        }
    }

    private void showDialog(String message, String settingAction)
    {
        // Single-permission denial dialog: the app name as title, with both a settings button and
        // a cancel button.
        showDialog(getResources().getString(R.string.app_name), message, settingAction, "设置", "取消");
    }

    /**
     * A button is added only when its label is not empty per MyUtils.isEmpty. The multi-permission
     * settings path passes null for the cancel label, so that dialog offers only the settings
     * button.
     */
    private void showDialog(String title, String message, final String settingAction, String ACCEPT_BUTTON_CLICK, String REGUSE_BUTTON_CLICK)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        if (!MyUtils.isEmpty(ACCEPT_BUTTON_CLICK))
        {
            builder.setPositiveButton(ACCEPT_BUTTON_CLICK, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    mAlertDialog.dismiss();

                    // 시스템 기본 대화 상자 호출 설정에 액세스
                    Intent intent = new Intent(settingAction, Uri.parse("package:" + MyApplyForPermissionAct.this.getPackageName()));
                    // Uses _REQUESTCODE so onActivityResult rechecks the permission on return; the
                    // package: URI points the settings screen at this app.
                    MyApplyForPermissionAct.this.startActivityForResult(intent, _REQUESTCODE);
                }
            });
        }

        if (!MyUtils.isEmpty(REGUSE_BUTTON_CLICK))
        {
            builder.setNegativeButton(REGUSE_BUTTON_CLICK, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Cancelling marks failure, which also drops the stored callback.
                    mAlertDialog.dismiss();
                    setPermissionResult(false);
                    finish();
                }
            });
        }

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * 신청 권한
     */
    private void showDialogForMulti()
    {
        // Shown when the system says a rationale is due. Confirming issues the whole list request
        // again, which returns through onRequestPermissionsResult; cancelling ends with failure.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(mApplyMessageString);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                mAlertDialog.dismiss();

                /* 권한 부여 */
                ActivityCompat.requestPermissions(MyApplyForPermissionAct.this, mPermissionList, _REQUESTCODE_Multi);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                mAlertDialog.dismiss();
                setPermissionResult(false);
                finish();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings return is rechecked, using the list in multi mode and the single
        // permission otherwise.
        if (requestCode == _REQUESTCODE)
        {
            boolean granted = isMulti()
                    ? MyApplyForPermissionAct.selfPermissionGranted(MyApplyForPermissionAct.this, mPermissionList)
                    : MyApplyForPermissionAct.selfPermissionGranted(MyApplyForPermissionAct.this, mPermissionString);
            if (granted)
            {
                //부여 성공 반품
                setPermissionResult(true);
            } else
            {
                setPermissionResult(false);
            }
        }
        // Finishes for every request code; for other codes no result is set here, so the caller
        // receives the default RESULT_CANCELED.
        finish();
    }

    /**
     * Success sets RESULT_OK and keeps the stored callback for runApplayRunnable; failure clears
     * it and sets result code 0.
     */
    private void setPermissionResult(boolean success)
    {
        if (success)
        {
            setResult(Activity.RESULT_OK);
        } else
        {
            applayCompleted_Runnable = null;
            setResult(0);
        }
    }

}
