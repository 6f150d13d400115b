/*
 * Static helpers for the app's local file storage: unpacking zip archives from assets or disk,
 * copying files, directory trees and asset folders, deleting trees, and building paths under the
 * app's private root directory. The two one-time installers, extractZipFromAssets and
 * copyAssetSource, write a flag file once the work succeeds, and return
 * EXECUTE_RESULT_HAS_FINISHED on later calls without touching the data again. The per-user paths
 * hang off a single static user root that createUserRootDirectory sets, so that call must come
 * before the user, download-archive, behavior or audio getters. Avatar file names come from a
 * digit string run through three substitution tables plus a size-specific suffix.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.config.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /** 模型目录 */
    public static final String APP_DIRECTORY_MODEL = "model";
    /** 行为目录 */
    public static final String APP_DIRECTORY_BEHAVIOR = "behavior";
    /** 录音目录 */
    public static final String APP_DIRECTORY_AUDIO = "audio";
    /** 下载目录 */
    public static final String APP_DIRECTORY_DOWNLOAD = "download";
    /** 归档目录 */
    public static final String APP_DIRECTORY_ARCHIVES = "archives";

    /** app主目录=[内部存储器]/dfh */
    public static final String APP_DIRECTORY_ROOT = "dfh";

    /**
     * Upper bound for the copy buffers in copyFile and copyAssetsFile; inputs at least this large
     * are streamed in chunks of this size.
     */
    private static final int MAX_BUFFER_SIZE = 4 * 1024; // UNIT:Byte

    /**
     * Buffer length used when the reported input size is zero, so the read loop still gets a
     * non-empty array to read into.
     */
    private static final int MIN_BUFFER_SIZE = 10;

    public static final String FLAG_EXTRA_FILE_NAME = "extra.succeed";

    /**
     * The INDEX_* values are the ordinals of Constants.ImageType, so callers pass
     * ImageType.X.ordinal() as the int imageSize that getImageName compares against.
     */
    public static final int INDEX_SMALL = Constants.ImageType.SMALL.ordinal();

    public static final int INDEX_LARGE = Constants.ImageType.LARGE.ordinal();

    public static final int INDEX_DETAIL = Constants.ImageType.DETAIL.ordinal();

    public static final int INDEX_BACKGROUND = Constants.ImageType.BACKGROUND.ordinal();

    private static final String SUFFIX_CATBIG = "-largeicon";// 大图头像后缀

    private static final String SUFFIX_CATSMALL = "-smallicon"; // 小图头像后缀

    /**
     * With an empty suffix a DETAIL image name is just the encoded name plus ".jpg".
     */
    private static final String SUFFIX_DETAIL = "";// 中图头像后缀，此处不加后缀

    private static final String SUFFIX_BACKGROUND = "_background";

    private static final String JPG_IMAGE_EXTENSION = ".jpg";

    /**
     * The EXECUTE_RESULT_* codes are returned by extractZipFromAssets and copyAssetSource;
     * HAS_FINISHED means the flag file from an earlier successful run already exists.
     */
    public static final int EXECUTE_RESULT_SUCCESS = 0;

    public static final int EXECUTE_RESULT_FAILURE = 1;

    public static final int EXECUTE_RESULT_HAS_FINISHED = 2;

    /** 用户主目录=app主目录/{userName} */
    private static String sUserRootDirectoryPath = null;

    public static final String FLAG_FILE_NAME = "default.succeed";

    private static final String DOWNLOAD_DIR_DEFAULT = Environment.getExternalStorageDirectory().getAbsolutePath() + "goutong/download";

    private static final String DOWNLOAD_DIR_DEFAULT_INNER = "/data/data/goutong/download";


    /**
     * 描述：将ZIP文件内容解压到指定目录.
     *
     * @param context the context
     * @param desFolder 目的文件夹路径
     * @param zipFileName zip文件名
     * @param flag the flag
     * @return 解压结果 EXECUTE_RESULT_HAS_FINISHED or EXECUTE_RESULT_FAILURE or
     *         EXECUTE_RESULT_SUCCESS
     */
    public static int extractZipFromAssets(Context context, String desFolder, String zipFileName, String flag) {
        // Stays FAILURE unless the archive unpacks fully and the flag file is created afterwards.
        int result = EXECUTE_RESULT_FAILURE;

        // A flag name is mandatory, because its file is the only record that the extraction
        // already happened.
        if (TextUtils.isEmpty(flag)) {
            throw new RuntimeException("flag file name null ! ");
        }

        // 创建目的目录
        File descFile = new File(desFolder);
        if (!descFile.exists() || !descFile.isDirectory()) {
            // mkdir creates only the last path segment, so the parent of desFolder must already
            // exist.
            descFile.mkdir();
        }

        // 标志文件
        File flagFile = new File(FileUtil.getModelDirectory(context) + flag);
        // This check comes after the destination is created but before the asset is opened, so a
        // finished extraction costs no reading.
        if (flagFile.exists()) {
            Log.i(FileUtil.TAG, zipFileName + " already has been extracted.");
            return EXECUTE_RESULT_HAS_FINISHED;
        }

        InputStream inZipStream = null;
        ZipInputStream zipInputStream = null;

        boolean extraResult = false;
        try {
            // zipFileName is an asset path relative to the assets root, not a file-system path.
            inZipStream = context.getAssets().open(zipFileName);
            zipInputStream = new ZipInputStream(inZipStream);
            extraResult = FileUtil.unZipInputStream(desFolder, zipInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    Log.e(FileUtil.TAG, "Close ZipInputStream exception:" + e);
                }
            }
            if (inZipStream != null) {
                try {
                    inZipStream.close();
                } catch (IOException e) {
                    Log.e(FileUtil.TAG, "Close ZipInputStream exception:" + e);
                }
            }

            // The flag is written in the finally block after both streams are closed, and only
            // when every entry was written, so a partial extraction is retried on the next call.
            if (extraResult) {
                try {
                    flagFile.createNewFile();
                    result = EXECUTE_RESULT_SUCCESS;
                    Log.i(FileUtil.TAG, zipFileName + " already extract successful.");
                } catch (IOException e) {
                    Log.e(FileUtil.TAG, "decompress file exception ", e);
                }
            }
        }

        return result;
    }

    /**
     * 描述：将ZIP文件内容解压到指定目录.
     *
     * @param desFolder 目的文件夹路径
     * @param zipFilePath zip文件名
     * @return 解压结果 true or false
     */
    public static boolean unZip(String desFolder, String zipFilePath) {

        // The result stays false if the archive file cannot be opened.
        boolean result = false;

        // 创建目的目录
        File descFile = new File(desFolder);
        if (!descFile.exists() || !descFile.isDirectory()) {
            // As in extractZipFromAssets, only the last directory level is created here.
            descFile.mkdir();
        }

        FileInputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;

        try {
            fileInputStream = new FileInputStream(zipFilePath);
            zipInputStream = new ZipInputStream(fileInputStream);
            result = FileUtil.unZipInputStream(desFolder, zipInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    Log.e(FileUtil.TAG, "Close ZipInputStream exception:" + e);
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e(FileUtil.TAG, "Close ZipInputStream exception:" + e);
                }
            }
        }

        return result;
    }

    /**
     * 描述：将ZIP文件内容解压到指定目录.
     *
     * @param desFolder 目的文件夹路径
     * @param zipInputStream zip输入流
     * @return 解压结果 true or false
     */
    private static boolean unZipInputStream(String desFolder, ZipInputStream zipInputStream) {
        // Held outside the loop so the finally block can close a file that was still open when an
        // exception was thrown.
        FileOutputStream fosOut = null;
        ZipEntry zipEntry = null;
        try {
            zipEntry = zipInputStream.getNextEntry();
            File file = null;
            // One 4 KB buffer is reused for every entry.
            byte[] buf = new byte[4096];
            int readedBytes = 0;
            while (zipEntry != null) {
                try {
                    file = new File(desFolder + File.separator + zipEntry.getName());
                    // Both paths are canonicalised, which resolves ".." and symbolic links, and
                    // each entry must resolve strictly inside desFolder. For example, an entry
                    // named "../a.txt" resolves to the parent of desFolder and stops the whole
                    // extraction with false. Entries already written are kept.
                    if (!file.getCanonicalPath().startsWith(new File(desFolder).getCanonicalPath() + File.separator)) {
                        Log.e(TAG, "Zip entry outside of target folder: " + zipEntry.getName());
                        return false;
                    }
                    if (zipEntry.isDirectory()) {
                        // Directory entries are created one level at a time, so a file inside
                        // "sub/" relies on the archive listing the "sub/" entry before it.
                        // Otherwise createNewFile throws because the parent is missing, and the
                        // method returns false.
                        file.mkdir();
                    } else {
                        file.createNewFile();
                        fosOut = new FileOutputStream(file);
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies exactly one entry's data.
                        while ((readedBytes = zipInputStream.read(buf)) > 0) {
                            fosOut.write(buf, 0, readedBytes);
                        }
                        fosOut.close();
                        // Cleared after closing so the finally block does not close the same
                        // stream again.
                        fosOut = null;
                    }
                    // Advancing only after a successful write means the first failing entry ends
                    // the extraction with false.
                    zipEntry = zipInputStream.getNextEntry();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fosOut != null) {
                try {
                    fosOut.close();
                } catch (Exception e) {
                    Log.e(TAG, "An error occured while extract zip file ", e);
                }
            }
        }
        return true;
    }

    /**
     * copy单个文件.
     *
     * @param sourceFile 源文件
     * @param targetFile 目标文件
     * @return 是否copy成功
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        // Returned as false when the source is missing or when any open, read or write throws.
        boolean successful = false;

        if (!sourceFile.exists()) {
            Log.w(TAG, "source file is not exists");
            return successful;
        }

        // if the target's parent folder does not exist then create it
        File parentFolder = targetFile.getParentFile();
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }

        FileInputStream in = null;
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(sourceFile);
            inBuff = new BufferedInputStream(in);
            // FileOutputStream truncates an existing target, so the copy always overwrites.
            out = new FileOutputStream(targetFile);
            outBuff = new BufferedOutputStream(out);

            // The length is only used to size the buffer; the loop below reads until end of stream
            // whatever the length says.
            int size = (int) sourceFile.length();
            byte[] buffer;

            // Buffer sizing examples: a 100-byte file gets a 100-byte buffer, a 10000-byte file
            // gets 4096 bytes, and an empty file gets MIN_BUFFER_SIZE, so its loop ends on the
            // first read of -1.
            if (size < MAX_BUFFER_SIZE && size != 0) {
                buffer = new byte[size];
            } else {
                if (size >= MAX_BUFFER_SIZE) {
                    buffer = new byte[MAX_BUFFER_SIZE];
                } else {
                    buffer = new byte[MIN_BUFFER_SIZE];
                }
            }

            int len;
            while ((len = inBuff.read(buffer)) > 0) {
                outBuff.write(buffer, 0, len);
            }
            // Flushed before success is recorded, so buffered bytes reach the file before the
            // method reports true.
            outBuff.flush();
            successful = true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "An error ocurred when copy file" + e);
        } catch (IOException e) {
            Log.e(TAG, "An error ocurred when copy file" + e);
        } finally {
            // Every stream is closed separately with its own catch, so a failure closing one does
            // not stop the others from closing; close errors do not change the result.
            if (inBuff != null) {
                try {
                    inBuff.close();
                } catch (IOException e) {
                    Log.e(TAG, "An error ocurred when copy file" + e);
                }
            }
            if (outBuff != null) {
                try {
                    outBuff.close();
                } catch (IOException e) {
                    Log.e(TAG, "An error ocurred when copy file" + e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "An error ocurred when copy file" + e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "An error ocurred when copy file" + e);
                }
            }
        }

        return successful;
    }

    /**
     * copy一系列文件.
     *
     * @param sourceDir 源文件所在目录
     * @param targetDir 目标文件目录
     * @return 是否copy成功
     */
    public static boolean copyDirectory(String sourceDir, String targetDir) {
        // 创建目标目录
        (new File(targetDir)).mkdirs();
        // 获取源文件夹当前下的文件或目录
        File[] file = (new File(sourceDir)).listFiles();
        // listFiles returns null when sourceDir is missing, is not a directory, or cannot be read.
        if (file == null) {
            Log.e(TAG, "copyDirectory file is null");
            return false;
        }
        // Never set to false; each failure returns false at once instead, so a failed copy can
        // leave the target partly filled.
        boolean successful = true;
        for (int i = 0; i < file.length; i++) {
            // Entries that are neither plain files nor directories are skipped without affecting
            // the result.
            if (file[i].isFile()) {
                // 源文件
                File sourceFile = file[i];
                // 目标文件
                File targetFile = new File(new File(targetDir).getAbsolutePath() + File.separator + file[i].getName());
                if (!FileUtil.copyFile(sourceFile, targetFile)) {
                    return false;
                }
            }

            if (file[i].isDirectory()) {
                // 准备复制的源文件夹
                String dir1 = sourceDir + File.separator + file[i].getName();
                // 准备复制的目标文件夹
                String dir2 = targetDir + File.separator + file[i].getName();
                // Recursion descends one directory level per call and creates each target
                // subdirectory through mkdirs at the top of the call.
                if (!FileUtil.copyDirectory(dir1, dir2)) {
                    return false;
                }
            }
        }
        return successful;
    }

    /**
     * The result has four cases: with a mounted card and a context it is under external storage,
     * without a card but with a context it is under the app's internal files directory, and a null
     * context always gives DOWNLOAD_DIR_DEFAULT_INNER. The directory is not created here.
     */
    public static String getSavedFileDir(Context mContext) {
        String dir = null;
        if (hasSdCard()) {
            if (mContext != null) {
                dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/goutong/download";
            } else {
                dir = DOWNLOAD_DIR_DEFAULT_INNER;
            }
        } else {
            if (mContext != null) {
                dir = mContext.getFilesDir().getAbsolutePath() + "/goutong/download";
            } else {
                dir = DOWNLOAD_DIR_DEFAULT_INNER;
            }
        }
        return dir ;
    }

    /**
     * Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only reports false.
     */
    public static boolean hasSdCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 描述：copy一系列文件到指定路径.
     *
     * @param context the context
     * @param resourceFilePath 资源文件目录
     * @param desFolder 目标文件目录
     * @return 执行结果:EXECUTE_RESULT_FAILURE;EXECUTE_RESULT_SUCCESS;EXECUTE_RESULT_HAS_FINISHED
     */
    public static int copyAssetSource(Context context, String resourceFilePath, String desFolder) {
        int result = EXECUTE_RESULT_SUCCESS;

        // 标志文件
        String flagFilePath = desFolder + File.separator + FLAG_FILE_NAME;
        File flagFile = new File(flagFilePath);
        // A later call sees the flag and skips the copy entirely, even if copied files were
        // deleted in the meantime.
        if (new File(flagFilePath).exists()) {
            return EXECUTE_RESULT_HAS_FINISHED;
        }

        AssetManager am = context.getAssets();

        String[] filenames;
        try {
            // 获取源文件夹当前下的文件
            filenames = am.list(resourceFilePath);
        } catch (IOException e) {
            Log.e(TAG, "An error occurred while getting asset file list", e);
            result = EXECUTE_RESULT_FAILURE;
            return result;
        }
        // A null listing returns SUCCESS without writing the flag, so the next call lists the
        // folder again.
        if (filenames == null) {
            Log.w(TAG, "The files in assets folder " + resourceFilePath + "is null");
            return result;
        }

        // Copy assets_file.
        if (!FileUtil.copyAssetsFile(resourceFilePath, desFolder, am, filenames)) {
            result = EXECUTE_RESULT_FAILURE;
        } else {
            try {
                flagFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "create flag file failed while copy assets file finished");
                result = EXECUTE_RESULT_FAILURE;
            }
            return result;
        }

        return result;
    }

    /**
     * When storage is not mounted a fixed fallback path is returned without checking that it
     * exists.
     */
    public static String getExternalStorageDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return "/mnt/sdcard";
        }
    }
    
    /**
     * Writes the bitmap as JPEG at quality 80 into a fixed subfolder of the app's internal files
     * directory. It returns the absolute path of the saved file, or null if the file cannot be
     * opened or written. A file of the same name is overwritten.
     */
    public static String saveBitmapAsJpg(Context context, String fileName, Bitmap bitmap ){
		// 生成图像(要保存的路径)
    	String save_pic_path = context.getFilesDir().getAbsolutePath();
		String save_real_path = save_pic_path+"/good/savePic/"; 
		File folder = new File(save_real_path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		//保存的文件名字
		File myCaptureFile = new File(folder, fileName); // 要保存的文件名
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			Log.e(TAG, "Can't save the bitmap to " + fileName);
			return null;
		}
		return myCaptureFile.getAbsolutePath();
    }
       
    

    /**
     * copy文件.
     *
     * @param assetsFilePath 源文件目录
     * @param desFolder 目标文件目录
     * @param am source file manager
     * @param filenames 源文件名称列表
     * @return 执行结果
     */
    private static boolean copyAssetsFile(String assetsFilePath, String desFolder, AssetManager am, String[] filenames) {
        // Stays true unless some file fails; a failure does not stop the loop, so the other files
        // are still attempted.
        boolean result = true;
        int length = filenames.length;
        // filenames is only file
        for (int i = 0; i < length; i++) {
            // 准备复制的源文件名
            String assetFileName = filenames[i];
            InputStream in = null;
            BufferedInputStream inBuff = null;
            // 准备复制的目标文件名
            String targetFile = desFolder + assetFileName;
            File file = new File(targetFile);
            // Files already present are skipped and not compared, so a stale or partial target
            // from an earlier run is kept as it is.
            if (file.exists()) {
                continue;
            } else {
                BufferedOutputStream outBuff = null;
                FileOutputStream out = null;
                try {
                    in = am.open(assetsFilePath + File.separator + assetFileName, AssetManager.ACCESS_STREAMING);
                    inBuff = new BufferedInputStream(in);
                    File desFile = new File(desFolder);
                    if (!desFile.exists()) {
                        desFile.mkdirs();
                    }
                    out = new FileOutputStream(desFolder + assetFileName);
                    outBuff = new BufferedOutputStream(out);

                    // available() serves only as a size hint for the buffer; the same sizing rules
                    // as copyFile apply.
                    int size = in.available();
                    byte[] buffer;

                    if (size < MAX_BUFFER_SIZE && size != 0) {
                        buffer = new byte[size];
                    } else {
                        if (size >= MAX_BUFFER_SIZE) {
                            buffer = new byte[MAX_BUFFER_SIZE];
                        } else {
                            buffer = new byte[MIN_BUFFER_SIZE];
                        }
                    }

                    int len;
                    while ((len = inBuff.read(buffer)) > 0) {
                        outBuff.write(buffer, 0, len);
                    }
                    outBuff.flush();
                } catch (FileNotFoundException e) {
                    result = false;
                    Log.e(TAG, "An error ocurred when copy file " + assetFileName, e);
                } catch (IOException e) {
                    result = false;
                    Log.e(TAG, "An error ocurred when copy file" + assetFileName, e);
                } finally {
                    if (inBuff != null) {
                        try {
                            inBuff.close();
                        } catch (IOException e) {
                            Log.e(TAG, "An error ocurred when copy file " + assetFileName, e);
                        }
                    }
                    if (outBuff != null) {
                        try {
                            outBuff.close();
                        } catch (IOException e) {
                            Log.e(TAG, "An error ocurred when copy file" + assetFileName, e);
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            Log.e(TAG, "An error ocurred when copy file" + assetFileName, e);
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.e(TAG, "An error ocurred when copy file" + assetFileName, e);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 删除文件或文件夹.
     *
     * @param sourcePath 要删除的文件或文件夹的路径
     * @return boolean
     */
    public static boolean deleteFile(String sourcePath) {
        // Returned as false when the first delete fails, leaving whatever was not yet removed in
        // place.
        boolean successful = false;

        File file = new File(sourcePath);
        // A path that does not exist is not a directory either, so it lands here and delete()
        // returns false for it.
        if (!file.isDirectory()) { // is file
            successful = file.delete();
            if (!successful) {
                return successful;
            }
        } else if (file.isDirectory()) {
            // A null listing, for example an unreadable directory, returns false without deleting
            // anything.
            String[] filelist = file.list();
            if (filelist == null) {
                return successful;
            }
            for (int i = 0; i < filelist.length; i++) {
                File delfile = new File(sourcePath + File.separator + filelist[i]);
                if (!delfile.isDirectory()) { // 删除file
                    successful = delfile.delete();
                    if (!successful) {
                        return successful;
                    }
                } else if (delfile.isDirectory()) { // 删除folder
                    // Subdirectories are emptied recursively before their own delete, since
                    // File.delete removes only empty directories.
                    successful = FileUtil.deleteFile(sourcePath + File.separator + filelist[i]);
                    if (!successful) {
                        return successful;
                    }
                }
            }
            // An empty directory skips the loop and is deleted here directly.
            successful = file.delete();
            if (!successful) {
                return successful;
            }
        }
        return successful;
    }

    /**
     * Recursive post-order delete: the children go first, then the file or directory itself. A
     * null argument returns false, a path that does not exist returns true, and the first child
     * that cannot be deleted stops the walk with false.
     */
    public static boolean deleteFileOrDir(File file) {
        boolean delete = false;
        if (file != null) {
            if (file.exists() == false) {
                return true;
            } else {
                // For a plain file listFiles returns null, so only the delete below runs.
                File[] fFileArray = file.listFiles();
                if (fFileArray != null) {
                    for (int i = 0; i < fFileArray.length; i++) {
                        if (deleteFileOrDir(fFileArray[i]) == false) {
                            return delete;
                        }
                    }
                }

            }
            delete = file.delete();
        }
        
        return delete;
    }

    /*
     * 判断文件是否存在
     */
    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        if(file.isFile()){
        	
        }
        
        return file.exists();
    }

    /**
     * Empties the directory but keeps it. An empty or null path gives false, a directory that does
     * not exist gives true, and the first entry that cannot be deleted returns false with later
     * entries left in place.
     */
    public static boolean deleteAllFileInDir(String dir) {
        if(TextUtils.isEmpty(dir)){
            return false ;
        }
        File file = new File(dir);
        if (file != null) {
            if (file.exists() == false) {
                return true;
            } else {
                File[] fFileArray = file.listFiles();
                if (fFileArray != null) {
                    for (int i = 0; i < fFileArray.length; i++) {
                        if (deleteFileOrDir(fFileArray[i]) == false) {
                            return false;
                        }

                    }
                }
            }
        }
        return true;
    }

    /**
     * Deletes only the direct children of dir whose name contains s, and a matching subdirectory
     * is removed with all its contents. Names inside non-matching subdirectories are not checked.
     * Empty dir gives false; a missing dir gives true.
     */
    public static boolean deleteAllFileContains(CharSequence s, String dir) {
        if(TextUtils.isEmpty(dir)){
            return false ;
        }
        File file = new File(dir);
        if (file != null) {
            if (file.exists() == false) {
                return true;
            } else {
                File[] fFileArray = file.listFiles();
                if (fFileArray != null) {
                    for (int i = 0; i < fFileArray.length; i++) {
                        if(fFileArray[i].getName().contains(s)){
                            if (deleteFileOrDir(fFileArray[i]) == false) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 根据所给的路径来获取所有的文件的路径。
     * 
     * @param context 上下文环境
     * @param descDir 所要查找的目录
     * @param suffix 作为选取条件的后缀
     * @return 所要取的文件的文件路径
     */
    public static List<String> getFileNames(Context context, String descDir, String suffix) {
        // null is returned when suffix is empty, when descDir exists but is not a directory, or
        // when the listing is null or empty. A non-empty directory with no match gives an empty
        // list instead.
        List<String> filePathList = null;
        File srcDir = new File(descDir);
        if (TextUtils.isEmpty(suffix)) {
            Log.e(TAG, "the suffix should not be null!");
        } else if (srcDir != null && !srcDir.isDirectory()) {
            Log.e(TAG, "the descDir passed is not a directory!");
        } else {

            String[] files = srcDir.list();
            if (files != null && files.length > 0) {
                filePathList = new ArrayList<String>();
                for (String fileName : files) {
                    if (fileName.endsWith(suffix)) {
                        // The entry name is appended to descDir without a separator, so descDir
                        // must end with one to produce valid paths.
                        filePathList.add(descDir + fileName);
                    }
                }
            }

        }
        return filePathList;
    }

    /**
     * 以byte为单位 获取文件的大小
     * 
     * @param filePath
     * @return
     */
    public static int getFileSize(String filePath) {
        // An empty path gives -1. A file that cannot be opened gives 0, the same as an empty file.
        int byteSize = 0;
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        File file = new File(filePath);
        FileInputStream fis = null;
        if (file != null) {
            try {
                fis = new FileInputStream(file);
                // On a freshly opened FileInputStream, available() reports the bytes left to read,
                // which is the whole file size.
                byteSize = fis.available();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "an error occurred while getting file size ", e);
            } catch (IOException e) {
                Log.e(TAG, "an error occurred while getting file size ", e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return byteSize;
    }

    /**
     * 描述：获取当前模型所在目录.
     * 
     * @param context the context
     * @return 模型文件目录
     */
    public static String getModelDirectory(Context context) {
        // Model directory: the app root plus "model" with a trailing separator, which the
        // flag-file path in extractZipFromAssets relies on.
        return getAppRootDirectory(context) + File.separator + FileUtil.APP_DIRECTORY_MODEL + File.separator;
    }

    public static String getDownloadDirectory(Context context) {
        return getAppRootDirectory(context) + File.separator + FileUtil.APP_DIRECTORY_DOWNLOAD + File.separator;
    }

    public static String getDownloadPhotoDirectory(Context context) {
        return getAppRootDirectory(context) + File.separator + FileUtil.APP_DIRECTORY_DOWNLOAD + File.separator
                + "photo" + File.separator;
    }

    public static String getDownloadFileDirectory(Context context) {
        return getAppRootDirectory(context) + File.separator + FileUtil.APP_DIRECTORY_DOWNLOAD + File.separator
                + "file" + File.separator;
    }

    /**
     * The same path as getDownloadFileDirectory but without the trailing separator.
     */
    public static String getDownloadFileDirectory1(Context context) {
        return getAppRootDirectory(context) + File.separator + FileUtil.APP_DIRECTORY_DOWNLOAD + File.separator
                + "file";
    }

    /**
     * 描述：获取用户的下载目录.
     * 
     * @param context the context
     * @return str
     */
    public static String getUserDownloadDirectory(Context context) {
        // Built on the user root, so before createUserRootDirectory runs the result starts with
        // the string "null".
        return getUserRootDirectory(context) + File.separator + FileUtil.APP_DIRECTORY_DOWNLOAD + File.separator;
    }

    /**
     * 描述：获取用户的归档目录.
     * 
     * @param context the context
     * @return str
     */
    public static String getArchivesDirectory(Context context) {
        return getUserRootDirectory(context) + File.separator + FileUtil.APP_DIRECTORY_ARCHIVES + File.separator;
    }

    /**
     * 描述：获取App的根目录.
     * 
     * @param context the context
     * @return App根目录
     */
    public static String getAppRootDirectory(Context context) {
        // Context.getDir creates this private directory if it is missing, so every path built on
        // it has an existing root.
        return context.getDir(FileUtil.APP_DIRECTORY_ROOT, Context.MODE_PRIVATE).getPath();
    }

    /**
     * 描述：获取用户根目录路径
     * @return String 返回类型
     */
    public static String getUserRootDirectory(Context context) {
        // Holds whatever the last createUserRootDirectory call set; null before the first call.
        return sUserRootDirectoryPath;
    }

    /**
     * 描述：获取数据库存储路径.
     * 
     * @param context the context
     * @param databaseName the db name
     * @return String 返回类型
     */
    public static String getDatabasePath(Context context, String databaseName) {
        return context.getDatabasePath(databaseName).getPath();
    }

    /**
     * 描述：创建用户目录.
     * 
     * @param context the context
     * @param fileName 用户名
     * @return String 返回类型
     */
    public static String createUserRootDirectory(Context context, String fileName) {
        // Overwrites the shared static path, so every user-based getter afterwards resolves under
        // this user. The path has no trailing separator, and the getters add one.
        sUserRootDirectoryPath = getAppRootDirectory(context) + File.separator + fileName;
        File userFile = new File(sUserRootDirectoryPath);
        if (!userFile.exists()) {
            userFile.mkdirs();
        }
        return sUserRootDirectoryPath;
    }

    /**
     * 描述：判断是否为合法的zip文件.
     * 
     * @param zipFilePath zip文件名
     * @return true or false
     */
    public static boolean isZipValid(String zipFilePath) {
        boolean result = false;

        ZipFile zipFile = null;
        try {
            // Only opening the archive is tested, which reads its central directory; entry
            // contents are not read or checked.
            zipFile = new ZipFile(zipFilePath);
            result = true;
        } catch (ZipException e) {
            result = false;
        } catch (IOException e) {
            result = false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {

                }
            }
        }

        return result;
    }

    /**
     * 描述：获取用户行为文件所在目录.
     * 
     * @param context the context
     * @return User behavior directory.
     */
    public static String getBehaviorDirectory(Context context) {
        return getUserRootDirectory(context) + File.separator + FileUtil.APP_DIRECTORY_BEHAVIOR + File.separator;
    }

    /**
     * 描述：获取存储录音文件的目录.
     * 
     * @param context the context
     * @return Directory audio.
     */
    public static String getAudioDirectory(Context context) {
        return getUserRootDirectory(context) + File.separator + FileUtil.APP_DIRECTORY_AUDIO + File.separator;
    }

    /**
     * 处理创建文件的名字，替换文件名中的@、?、-、\、/、*、'、"等特殊符号
     * 
     * @param msg
     * @return
     */
    public static String processFileName(String msg) {
        // An empty or null name gives null rather than an empty string.
        if (TextUtils.isEmpty(msg)) {
            return null;
        } else {
            // Replacements run in this order; for example "a@b-c" becomes "a_at_b_hp_c". None of
            // the inserted texts contains a later target character, so no replacement alters the
            // output of an earlier one. The backslashes are regex escapes.
            msg = msg.replaceAll("@", "_at_").replaceAll("\\?", "_q_").replaceAll("-", "_hp_")
                    .replaceAll("\\\\", "_bs_").replaceAll("/", "_s_").replaceAll("\\*", "_ar_").replaceAll("'", "_sq_")
                    .replaceAll("\"", "_dq_");
        }
        return msg;
    }

    /**
     * 描述：获取表情文件名.
     * 
     * @param context the context
     * @return Emoji file.
     */
    public static List<String> getEmojiFile(Context context) {
        // Returns one entry per line of the asset "emoji", read as UTF-8 and in file order, or
        // null if the asset cannot be opened or read.
        List<String> list = null;
        try {
            list = new ArrayList<String>();
            InputStream in = context.getResources().getAssets().open("emoji");
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String str = null;
            while ((str = br.readLine()) != null) {
                list.add(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Maps an ImageType ordinal to a file name: the encoded name plus that type's suffix plus
     * ".jpg". An index that matches none of the four gives null.
     */
    public static String getImageName(String strMobile, int imageSize) {
        String strKeyAfter = null;
        String strHeadPhoneName = FileUtil.getHeadPhoneName(strMobile);
        if (strHeadPhoneName != null) {
            if (imageSize == INDEX_SMALL) {
                strKeyAfter = strHeadPhoneName + SUFFIX_CATSMALL + JPG_IMAGE_EXTENSION;
            } else if (imageSize == INDEX_LARGE) {
                strKeyAfter = strHeadPhoneName + SUFFIX_CATBIG + JPG_IMAGE_EXTENSION;
            } else if (imageSize == INDEX_DETAIL) {
                strKeyAfter = strHeadPhoneName + SUFFIX_DETAIL + JPG_IMAGE_EXTENSION;
            } else if (imageSize == INDEX_BACKGROUND) {
                strKeyAfter = strHeadPhoneName + SUFFIX_BACKGROUND + JPG_IMAGE_EXTENSION;
            }
        }
        return strKeyAfter;
    }

    /**
     * Each input digit is encoded through three tables, and the three results are joined. For an
     * n-digit input the joined text has 3n characters. The first character and the last two are
     * dropped and "co" is prepended, giving 3n-1 characters; 11 digits give 32. An empty input
     * makes substring throw.
     */
    public static String getHeadPhoneName(String strMobile) {
        String[] arra = { "b", "3", "i", "j", "m", "q", "8", "u", "x", "2" };
        String[] arrb = { "9", "d", "g", "k", "o", "0", "s", "v", "4", "y" };
        String[] arrc = { "a", "e", "h", "l", "7", "p", "t", "6", "w", "z" };
        String strMobilea = FileUtil.getSwapStr(strMobile, arra);
        String strMobileb = FileUtil.getSwapStr(strMobile, arrb);
        String strMobilec = FileUtil.getSwapStr(strMobile, arrc);
        String strMobileAll = strMobilea + strMobileb + strMobilec;
        strMobileAll = "co" + strMobileAll.substring(1, strMobileAll.length() - 2);
        return strMobileAll;
    }

    private static String getSwapStr(String myStr, String[] a_array) {
        StringBuffer b_arr = new StringBuffer();
        for (int i = 0; i < myStr.length(); i++) {
            // Subtracting 48, the code of '0', turns a digit character into a table index, so
            // every character must be 0 to 9. Any other character is out of range and throws.
            b_arr.append(a_array[myStr.charAt(i) - 48]);
        }
        return b_arr.toString();
    }

    /**
     * When getImageName returns null the concatenation ends in the text "null" rather than
     * failing.
     */
    public static String getLocalAvatarPath(Context context, String myPhone, int imageType) {
        return FileUtil.getDownloadPhotoDirectory(context) + getImageName(myPhone, imageType);
    }

}
