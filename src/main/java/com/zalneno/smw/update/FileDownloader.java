/*
 * Downloads one file over HTTP GET into a fixed file name inside a save directory. The constructor
 * makes a first GET only to check the response code and read the content length, then disconnects;
 * download() opens a second GET and streams the body to disk, reporting the running byte total
 * after each chunk. Both requests share downloadUrl and the timeouts through openConnection, so
 * the constructor must succeed before download can be called. createSimilarFile is a separate
 * static helper that picks an unused name next to a given file.
 */
package com.zalneno.smw.update;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器：下载到 saveDir/smw.apk，并报告累计下载的字节数
 */
public class FileDownloader {

    /** 下载后的文件名，安装时按此名打开 */
    private static final String FILE_NAME = "smw.apk";

    /**
     * Milliseconds, used for both the connect and the read timeout of every connection opened
     * here.
     */
    private static final int TIMEOUT = 15 * 1000;

    private String downloadUrl;
    private File saveFile;
    /**
     * Set only by the constructor's probe request, so after a successful construction it is always
     * greater than zero.
     */
    private int fileSize;

    /**
     * 连接下载地址，取得文件大小（只用一个线程下载，threadNum 不再分段）
     */
    public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) throws IOException {
        this.downloadUrl = downloadUrl;
        if (!fileSaveDir.exists()) {
            fileSaveDir.mkdirs();
        }
        HttpURLConnection conn = openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("server response " + conn.getResponseCode());
            }
            fileSize = conn.getContentLength();
        } finally {
            conn.disconnect();
        }
        // getContentLength returns -1 when the server sends no length, so a response without
        // Content-Length is rejected here and no downloader is built.
        if (fileSize <= 0) {
            throw new IOException("unknown file size");
        }
        saveFile = new File(fileSaveDir, FILE_NAME);
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * 下载文件，listener 收到累计下载的字节数
     *
     * @return 已下载的字节数
     */
    public int download(DownloadProgressListener listener) throws Exception {
        // An int running total: with a 4096-byte buffer the listener sees values such as 4096,
        // 8192 and so on, and its last value equals the returned total. The total is never
        // compared with fileSize.
        int downloadSize = 0;
        HttpURLConnection conn = openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("server response " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            // Opening without append truncates any existing file of the same name, so each
            // download overwrites the previous one.
            FileOutputStream out = new FileOutputStream(saveFile);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                downloadSize += count;
                if (listener != null) {
                    listener.onDownloadSize(downloadSize);
                }
            }
            out.close();
            in.close();
        } finally {
            conn.disconnect();
        }
        return downloadSize;
    }

    private HttpURLConnection openConnection() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("GET");
        return conn;
    }

    /**
     * 存在同名文件时生成相近的文件名（如 smw(1).apk）并创建该文件
     */
    public static File createSimilarFile(File file) throws IOException {
        File target = file;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // For an existing smw.apk this tries smw(1).apk, then smw(2).apk, until a name is free.
        // Because of the dot > 0 test, a name such as ".apk" is kept whole as the base and gets no
        // extension. If the given file does not exist, it is returned unchanged.
        for (int i = 1; target.exists(); i++) {
            target = new File(file.getParentFile(), base + "(" + i + ")" + ext);
        }
        target.createNewFile();
        return target;
    }
}
