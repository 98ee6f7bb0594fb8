/*
 * Shows toasts, progress dialogs, confirm and alert dialogs, and list choosers with fixed Chinese
 * default titles and button labels. Each call builds and shows its UI at once, and only the
 * progress dialog methods return what they show, so callers otherwise react only through the
 * listeners they pass. showToastByView positions a toast beside a view using ResourceUtils screen
 * metrics and then shakes the view. The nested listener interfaces add nothing to
 * DialogInterface's own and only narrow what the showDialog overloads accept.
 */
package com.alvafen.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.cyrotor.bagency.R;

public class DialogUtils {

    /**
     * Platform info icon shown on the single-choice dialogs.
     */
    public final static int default_icon = android.R.drawable.ic_dialog_info;

    /**
     * Shows a fixed not-yet-implemented placeholder message.
     */
    public static void showToastTest(Context ctx) {
        showToast(ctx, "有待实现~~");
    }

    /**
     * Null or empty messages show nothing.
     */
    public static void showToast(Context ctx, String message) {
        if (message != null && message.length() > 0) {
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Anchors on the parent, which must be a View for the cast to succeed.
     */
    public static void showToastByChildView(Context ctx, View vCurrent, String message) {
        View vParent = (View) vCurrent.getParent();
        showToastByView(ctx, vParent, message);
    }


    /**
     * Places the toast just below the view when it fits above the window height less 48dp,
     * otherwise just above it. Example: a view at y 600 and 100 tall, a 120-tall toast and a limit
     * of 1776 give 820 < 1776, so the y offset is 700 minus the status bar height.
     */
    public static void showToastByView(Context ctx, View viewRelations, String message) {
        if (message != null && message.length() > 0) {
            Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
            int[] location = new int[2];
            viewRelations.getLocationOnScreen(location);
            int statusBarHeight = ResourceUtils.getStatusBarHeight();
            int windowHeight = ResourceUtils.getWindowHeight() - ResourceUtils.dpToPixel(48);
            View toastView = toast.getView();
            toastView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int measuredHeight = toastView.getMeasuredHeight();

            if (((location[1] + viewRelations.getHeight() + measuredHeight) < windowHeight)) {
                // Subtracting the status bar height turns the screen coordinate into the toast's y
                // offset.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + viewRelations.getHeight() - statusBarHeight);
            } else {
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] - statusBarHeight - measuredHeight);
            }

            toast.show();
        }

        // The shake plays whenever the view is non-null, even when the message was empty and no
        // toast showed.
        if (viewRelations != null) {
            viewRelations.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.shake));
        }
    }

    /**
     * Only outside taps are blocked from cancelling; the dialog is already showing when returned,
     * so the caller must dismiss it.
     */
    @SuppressLint("NewApi")
    public static ProgressDialog showProgressDialogCannotCancel(Context ctx, String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(ctx);
        if (title != null) {
            progressDialog.setTitle(title);
        }
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * The dismiss listener is attached only when non-null and runs however the dialog closes.
     */
    public static ProgressDialog showProgressDialog(Context ctx, String title, String message, OnDismissListener onDismissListener) {
        ProgressDialog progressDialog = new ProgressDialog(ctx);
        if (title != null) {
            progressDialog.setTitle(title);
        }
        if (message != null) {
            progressDialog.setMessage(message);
        }
        if (onDismissListener != null) {
            progressDialog.setOnDismissListener(onDismissListener);
        }
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Null listeners are allowed; a button with none just closes the dialog.
     */
    public static void showDialog(Context ctx, String title, String message, OnClickListener positive, OnClickListener negative) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setPositiveButton("确定", positive)
                .setNegativeButton("取消", negative).create().show();
    }

    public static void showDialog(Context ctx, String message, OnClickListener positive, OnClickListener negative) {
        new AlertDialog.Builder(ctx).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", positive)
                .setNegativeButton("取消", negative).create().show();
    }

    public static void showDialog(Context ctx, String message, OnClickListener positive) {
        new AlertDialog.Builder(ctx).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", positive).create().show();
    }

    public static void showDialog(Context ctx, String title, String message,
                                  String positiveText, OnClickListener positive,
                                  String negativeText, OnClickListener negative) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative).create().show();
    }

    /**
     * Not cancelable, so back and outside taps do nothing and only the two buttons close it; the
     * dismiss listener runs after either one.
     */
    public static void showDialog(Context ctx, String title, String message, String positiveText, OnClickListener positive, String negativeText, OnClickListener negative, OnDismissListener onDismissListener) {

        Dialog dialog = new AlertDialog.Builder(ctx).setCancelable(false).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative).create();
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }


    public static void showDialog(Context ctx, String title, String message, OnClickListener positive) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setPositiveButton("确定", positive).create().show();
    }

    /**
     * A back or outside-tap cancel calls the same listener with BUTTON_POSITIVE, so the listener
     * cannot tell a cancel from the button.
     */
    public static void showDialogOnclickSameWithCancel(Context ctx, String title, String message, OnClickListener negative) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setPositiveButton("确定", negative)
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (negative != null) {
                            negative.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                }).create().show();
    }

    /**
     * Same routing with a custom button label: both the button and a cancel reach onClickListener
     * as a positive click.
     */
    public static void showDialogAbsolute(Context ctx, String title, String message, String btnTitle, OnClickListener onClickListener) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
                .setPositiveButton(btnTitle, onClickListener)
                .setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                }).create().show();
    }

    /**
     * Variant with the default title and button label.
     */
    public static void showDialogAbsolute(Context ctx, String message, OnClickListener onClickListener) {
        new AlertDialog.Builder(ctx).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", onClickListener)
                .setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                }).create().show();
    }

    /**
     * Radio list with checkedItem preselected (-1 for none); a tap forwards the item index as
     * which and closes the dialog, while Cancel closes it without calling the listener.
     */
    public static void showSingleChoice(Context ctx, String title, String[] items, int checkedItem, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(ctx).setTitle(title)
                .setIcon(default_icon)
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, which);
                        }
                        dialog.dismiss(); //取消弹出框
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Plain list variant; which is the tapped item's index.
     */
    public static void showSingleChoice(Context ctx, String title, String[] items, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(ctx).setTitle(title)
                .setIcon(default_icon)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, which);
                        }
                        dialog.dismiss(); //取消弹出框
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Empty subinterfaces: a listener must be declared as one of these types, not the plain
     * DialogInterface type, to fit the methods that take them.
     */
    public interface OnDismissListener extends DialogInterface.OnDismissListener {
    }

    /**
     * Inside this class OnClickListener means this type; showSingleChoice takes
     * DialogInterface.OnClickListener directly.
     */
    public interface OnClickListener extends DialogInterface.OnClickListener {
    }

    public interface OnCancelListener extends DialogInterface.OnCancelListener {
    }

}
