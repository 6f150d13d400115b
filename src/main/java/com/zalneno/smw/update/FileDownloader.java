package com.zalneno.smw.update;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器：按线程数分段下载到 saveDir/smw.apk，并报告累计下载的字节数
 */
public class FileDownloader {

    /** 下载后的文件名，安装时按此名打开 */
    public static final String FILE_NAME = "smw.apk";

    private static final int TIMEOUT = 15 * 1000;

    private String downloadUrl;
    private File saveFile;
    private int threadNum;
    private int fileSize;
    private int downloadSize = 0;

    /**
     * 连接下载地址，取得文件大小
     */
    public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) throws IOException {
        this.downloadUrl = downloadUrl;
        this.threadNum = Math.max(1, threadNum);
        if (!fileSaveDir.exists()) {
            fileSaveDir.mkdirs();
        }
        HttpURLConnection conn = openConnection(null);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("server response " + conn.getResponseCode());
            }
            fileSize = conn.getContentLength();
        } finally {
            conn.disconnect();
        }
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
    public int download(final DownloadProgressListener listener) throws Exception {
        RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
        file.setLength(fileSize);
        file.close();
        int block = (fileSize + threadNum - 1) / threadNum;
        DownloadThread[] threads = new DownloadThread[threadNum];
        for (int i = 0; i < threadNum; i++) {
            int start = i * block;
            int end = Math.min(fileSize, start + block) - 1;
            threads[i] = new DownloadThread(start, end, listener);
            threads[i].start();
        }
        for (DownloadThread thread : threads) {
            thread.join();
            if (thread.error != null) {
                throw thread.error;
            }
        }
        return downloadSize;
    }

    private synchronized void append(int size, DownloadProgressListener listener) {
        downloadSize += size;
        if (listener != null) {
            listener.onDownloadSize(downloadSize);
        }
    }

    private HttpURLConnection openConnection(String range) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("GET");
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        return conn;
    }

    /** 下载 [start, end] 一段 */
    private class DownloadThread extends Thread {

        private int start;
        private int end;
        private DownloadProgressListener listener;
        private Exception error;

        DownloadThread(int start, int end, DownloadProgressListener listener) {
            this.start = start;
            this.end = end;
            this.listener = listener;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile file = null;
            try {
                String range = threadNum > 1 ? "bytes=" + start + "-" + end : null;
                conn = openConnection(range);
                int expected = range == null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_PARTIAL;
                if (conn.getResponseCode() != expected) {
                    throw new IOException("server response " + conn.getResponseCode());
                }
                file = new RandomAccessFile(saveFile, "rw");
                file.seek(start);
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    file.write(buffer, 0, count);
                    append(count, listener);
                }
                in.close();
            } catch (Exception e) {
                error = e;
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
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
        for (int i = 1; target.exists(); i++) {
            target = new File(file.getParentFile(), base + "(" + i + ")" + ext);
        }
        target.createNewFile();
        return target;
    }
}
