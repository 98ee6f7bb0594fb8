/*
 * Static helpers for files on the device: building paths together with their parent folders,
 * reporting free and total storage, deleting files and folder trees, copying through a temporary
 * file, saving images to the system gallery, and splitting a name from its extension. The gallery
 * methods build on the copy methods, which stream bytes through CopyStream. The gallery overloads
 * that take a MyCallback report success or failure by handing it a Runnable that shows a dialog.
 */
package com.alvafen.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.alvafen.lazyloader.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{

	public static File getImageCacheFile()
	{
		// Resolves to an "imgs" entry under the lazy loader's save path; changeToFile makes sure
		// that save path exists as a folder, but the "imgs" entry itself is not created here.
		return changeToFile(new File(FileManager.getSaveFilePath()), "imgs");
	}

	/**
	 * 获取file，如果父文件夹不存在则创建
	 */
	public static File changeToFile(File file, String url)
	{
		// Only the parent of the joined path is created, so url may hold subfolders: for "a/b.jpg"
		// the folder "a" is made under file and b.jpg is left for the caller to write.
		File resultFile = new File(file, url);
		if (!resultFile.getParentFile().exists())
		{
			resultFile.getParentFile().mkdirs();
		}

		return resultFile;
	}

	/**
	 * 检查文件保存空间是否足够
	 * 
	 * @param length
	 *            文件大小
	 * @return
	 */
	public static boolean canSaveFile(int length)
	{
		// The short-circuit matters: when storage is not mounted, the size call would return -1,
		// and this returns false before comparing. The comparison is strict, so exactly length
		// free bytes is not enough.
		return externalMemoryAvailable() && getAvailableExternalMemorySize() > length;
	}

	/**
	 * 获取手机内部可用空间大小
	 * 
	 * @return
	 */
	public static long getAvailableInternalMemorySize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Block size and count are held as long before multiplying, so large volumes do not
		// overflow int; for example, 4096-byte blocks times 1,000,000 free blocks gives
		// 4,096,000,000 bytes.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 获取手机内部空间大小
	 * 
	 * @return
	 */
	public static long getTotalInternalMemorySize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 * 
	 * @return
	 */
	public static boolean externalMemoryAvailable()
	{
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SDCard可用空间
	 * 
	 * @return
	 */
	public static long getAvailableExternalMemorySize()
	{
		if (externalMemoryAvailable())
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		}
		else
		{
			// -1 marks storage that is not mounted, distinct from a real size of 0.
			return -1;
		}
	}

	/**
	 * 获取SDCard总可用空间
	 * 
	 * @return
	 */
	public static long getTotalExternalMemorySize()
	{
		if (externalMemoryAvailable())
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param filePathAndName
	 */
	public static void delFile(String filePathAndName)
	{
		File myDelFile = new File(filePathAndName);
		if (myDelFile.exists())
		{
			// A missing file is ignored, and callers get no signal whether the deletion succeeded.
			myDelFile.delete();
		}
	}

	/**
	 * 删除文件夹
	 * 
	 * @param folderPath
	 *            文件夹完整绝对路径
	 */
	public static void delFolder(String folderPath)
	{
		// Contents go first because File.delete removes a directory only when it is empty; any
		// exception is printed and swallowed, which can leave a partly deleted tree.
		try
		{
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete(); // 删除空文件夹
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param path
	 *            文件夹完整绝对路径
	 * @return
	 */
	public static boolean delAllFile(String path)
	{
		// The result is true only when at least one subdirectory was met and removed through
		// recursion; a folder holding only plain files, a missing path or a plain file all give
		// false, even though files may have been deleted.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists())
		{
			return flag;
		}
		if (!file.isDirectory())
		{
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++)
		{
			// This avoids a doubled separator when the caller's path already ends with one, e.g.
			// "/data/x/" plus "a.txt".
			if (path.endsWith(File.separator))
			{
				temp = new File(path + tempList[i]);
			}
			else
			{
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile())
			{
				temp.delete();
			}
			if (temp.isDirectory())
			{
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	public static boolean copyFile(String sourcePath, String destPath)
	{
		return copyFile(new File(sourcePath), new File(destPath));
	}

	/**
	 * 复制文件
	 */
	public static boolean copyFile(File sourceFile, File destFile)
	{
		try
		{
			// Parent folders are created and any old destination is removed first, so the rename
			// at the end has a free target.
			if (!destFile.getParentFile().exists())
			{
				destFile.getParentFile().mkdirs();
			}

			if (destFile.exists())
			{
				delFile(destFile.getAbsolutePath());
			}

			FileInputStream inputStream = new FileInputStream(sourceFile);
			// Bytes land in a sibling ".tmp" file and only become destFile through the rename, so
			// a copy that fails midway leaves no half-written file under the final name.
			File tempFile = new File(destFile.getAbsolutePath() + ".tmp");
			OutputStream outputStream = new FileOutputStream(tempFile);
			CopyStream(inputStream, outputStream);

			outputStream.close();
			inputStream.close();
			tempFile.renameTo(destFile);
			return true;
		}
		catch (Exception e)
		{
		}
		// Any exception, including the RuntimeException from CopyStream or a missing source, ends
		// here as false.
		return false;
	}

	/**
	 * Same steps as copyFile(File, File), but failures propagate to the caller instead of becoming
	 * false.
	 */
	public static void copyFileWithException(File sourceFile, File destFile) throws Exception
	{
		if (!destFile.getParentFile().exists())
		{
			destFile.getParentFile().mkdirs();
		}

		if (destFile.exists())
		{
			delFile(destFile.getAbsolutePath());
		}

		FileInputStream inputStream = new FileInputStream(sourceFile);
		File tempFile = new File(destFile.getAbsolutePath() + ".tmp");
		OutputStream outputStream = new FileOutputStream(tempFile);
		CopyStream(inputStream, outputStream);

		outputStream.close();
		inputStream.close();
		tempFile.renameTo(destFile);
	}

	public static void CopyStream(InputStream is, OutputStream os)
	{
		try
		{
			// Neither stream is closed here; the caller owns both and closes them after this
			// returns.
			byte[] buf = new byte[1024];
			int bytecount;
			while (true)
			{
				// Reads in 1024-byte chunks until -1 marks end of stream; read and write errors
				// are rethrown unchecked, so a partial copy is not taken as complete.
				bytecount = is.read(buf, 0, 1024);
				if (bytecount == -1)
				{
					break;
				}
				os.write(buf, 0, bytecount);
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 保存图片到系统相册
	 * 
	 * @param sourceFile
	 * @param targetFile
	 * @param sourceDesc
	 * @param needChangeFile
	 * @return
	 */
	public static boolean saveImageToGallery(Context context, final File sourceFile, final File targetFile,
			final String sourceDesc, final boolean needChangeFile)
	{
		try
		{
			// needChangeFile chooses between two routes: copying to targetFile and asking the
			// media scanner to index it, or letting MediaStore import the source directly under
			// targetFile's name with sourceDesc as the description.
			if (needChangeFile)
			{
				// The scan broadcast is sent only if the copy succeeded.
				if (!copyFile(sourceFile, targetFile))
				{
					return false;
				}
				// 通知图库更新，让其在系统图库查询的时候同步
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ targetFile.getAbsolutePath())));
			}
			else
			{
				// insertImage declares FileNotFoundException, which is the only failure this
				// method catches; other exceptions propagate.
				MediaStore.Images.Media.insertImage(context.getContentResolver(), sourceFile.getAbsolutePath(),
						targetFile.getName(), sourceDesc);
			}

			return true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 保存图片到系统相册
	 * 
	 * @param sourceFile
	 * @param targetFile
	 * @param sourceDesc
	 * @param needChangeFile
	 * @param callback
	 * @return
	 */
	public static boolean saveImageToGallery(Context context, final File sourceFile, final File targetFile,
			final String sourceDesc, final boolean needChangeFile, final MyCallback callback)
	{
		try
		{
			if (needChangeFile)
			{
				// A failed copy is turned into FileNotFoundException so it reaches the same
				// failure dialog as a missing source in insertImage.
				if (!copyFile(sourceFile, targetFile))
				{
					throw new FileNotFoundException(sourceFile.getAbsolutePath());
				}
				// 通知图库更新，让其在系统图库查询的时候同步
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ targetFile.getAbsolutePath())));
			}
			else
			{
				MediaStore.Images.Media.insertImage(context.getContentResolver(), sourceFile.getAbsolutePath(),
						targetFile.getName(), sourceDesc);
			}

			final Context _context = context;
			// With a Runnable argument, the two-parameter overload of MyCallback is chosen over
			// the varargs one; showing the dialog depends on what the callback does with the
			// Runnable.
			callback.myCallback("", new Runnable()
			{
				public void run()
				{
					DialogUtils.showDialog(_context, "图片保存成功", null);
				}
			});

			return true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			final Context _context = context;
			callback.myCallback("", new Runnable()
			{
				public void run()
				{
					DialogUtils.showDialog(_context, "图片保存失败", null);
				}
			});

			return false;
		}
	}

	/**
	 * 保存图片到系统相册
	 * 
	 * @param sourceFile
	 * @param sourceFileName
	 * @param sourceDesc
	 * @param needBackup
	 * @param callback
	 * @return
	 */
	public static boolean saveImageToGallery(final Context context, File sourceFile, final String sourceFileName,
			final String sourceDesc, final boolean needBackup, final MyCallback callback)
	{
		try
		{
			String url;
			// needBackup routes the import through a temporary copy on external storage when that
			// directory exists; otherwise, or when not backing up, MediaStore reads the source
			// directly.
			if (needBackup)
			{
				File sdCard = Environment.getExternalStorageDirectory();
				if (sdCard == null || !sdCard.exists())
				{
					url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
							sourceFile.getAbsolutePath(), sourceFileName, sourceDesc);
				}
				else
				{
					// The millisecond timestamp name keeps successive saves from colliding, and
					// the copy is deleted right after insertImage has read it.
					File targetFile = changeToFile(sdCard, "examplecorp/ibs/pic/" + System.currentTimeMillis() + ".jpg");
					copyFileWithException(sourceFile, targetFile);
					url = MediaStore.Images.Media.insertImage(context.getContentResolver(), targetFile.getAbsolutePath(),
							sourceFileName, sourceDesc);
					targetFile.delete();
				}
			}
			else
			{
				url = MediaStore.Images.Media.insertImage(context.getContentResolver(), sourceFile.getAbsolutePath(),
						sourceFileName, sourceDesc);
			}

			// When MyUtils.isEmpty reports the returned URL as empty, the save is treated as
			// failed and goes down the catch path below.
			if (MyUtils.isEmpty(url))
			{
				throw new Exception("图片保存失败");
			}

			callback.myCallback("", new Runnable()
			{
				public void run()
				{
					DialogUtils.showDialog(context, "图片保存成功", null);
				}
			});
			return true;
		}
		catch (final Exception e)
		{
			callback.myCallback("", new Runnable()
			{
				public void run()
				{
					DialogUtils.showDialog(context, "图片保存失败：" + e.toString(), null);
				}
			});

			return false;
		}
	}

	/**
	 * 获取无拓展名的文件名
	 */
	public static final String getFileName(File file)
	{
		String fileName = file.getName();
		// The last dot splits the name from the extension: "photo.tar.gz" gives "photo.tar", a
		// name with no dot is returned whole, and ".nomedia" gives an empty string.
		int index = fileName.lastIndexOf(".");
		if (index >= 0)
		{
			fileName = fileName.substring(0, index);
		}

		return fileName;
	}

	/**
	 * 取File的文件扩展名
	 */
	public static final String getFileExtension(File file, String ext)
	{
		// ext is the fallback returned when the name has no dot.
		String fileName = file.getName();
		int index = fileName.lastIndexOf(".");
		if (index >= 0)
		{
			ext = fileName.substring(index + 1);
			// Everything from a "?" on is dropped, so "img.jpg?v=2" gives "jpg"; a "?" right after
			// the dot (pos 0) is kept.
			int pos = ext.indexOf("?");
			if (pos > 0)
			{
				ext = ext.substring(0, pos);
			}
		}
		return ext;
	}
}
