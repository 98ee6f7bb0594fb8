package com.alvafen.lazyloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/** 文件保存位置管理 **/
public class FileManager {

	private static File saveDir;        // 应用的保存根目录
	private static File externalSaveDir;// 给用户查看、分享的文件

	/**
	 * 在 ResourceUtils.init 中调用。根目录是应用的外部文件目录，没有外部存储时用内部文件目录
	 */
	public static void init(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		saveDir = dir;

		File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		externalSaveDir = pictures != null ? pictures : new File(saveDir, "save");
	}

	public static String getSaveFilePath() {
		return saveDir.getAbsolutePath();
	}

	/**
	 * 附件（拍照、上传用的临时图片）文件
	 */
	public static File getAccessoryFile(String name) {
		return toFile(new File(saveDir, "accessory"), name);
	}

	/**
	 * 保存给用户查看、分享的文件
	 */
	public static File getExternalSaveFile(String fileName) {
		return toFile(externalSaveDir, fileName);
	}

	/**
	 * 图片的缓存文件，与 FileUtils.getImageCacheFile() 同一目录
	 */
	public static File getImageFileByUrl(String key) {
		return toFile(new File(saveDir, "imgs"), key);
	}

	/**
	 * 以 JPEG 保存图片，出错只打印
	 */
	public static void saveMyBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// 目录不存在时先建立
	private static File toFile(File dir, String name) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}
}
