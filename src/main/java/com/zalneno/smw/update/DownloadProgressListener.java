/*
 * Single callback through which a download reports a size as an int.
 */
package com.zalneno.smw.update;

/**
 * 定义 下载进度监听者
 */

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
