/*
 * Turns the answer of a version check into one of two dialogs. The download button hands the
 * address to whichever app handles ACTION_VIEW for that URI.
 */
package com.cyrotor.bagency;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cyrotor.bagency.db.Fields;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;

/**
 * Shows the answer of the version check: the new version with its notes and a button that opens
 * the download address, or that this version is the newest.
 */
public class UpdateDialog {

	/**
	 * versionInfo holds FlagNew ("1" when a newer version exists), Version, VersionDesc and
	 * UrlUpdateAndroid.
	 */
	public static void startMyself(final Context context, Record versionInfo) {
		// Unless FlagNew is yes, only the newest-version message is shown, and no address or notes
		// are read.
		if (!versionInfo.isYes("FlagNew")) {
			DialogUtils.showDialog(context, "已是最新版本！", null);
			return;
		}
		// Read before the dialog opens, so the click listener only needs this final value.
		final String url = versionInfo.getFieldNotEmpty(Fields.UrlUpdateAndroid);
		DialogUtils.showDialog(context, "发现新版本 " + versionInfo.getFieldNotEmpty("Version"),
				versionInfo.getFieldNotEmpty(Fields.VersionDesc), "下载", new DialogUtils.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}, "取消", null);
	}
}
