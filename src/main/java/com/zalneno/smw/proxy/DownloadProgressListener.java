/*
 * Callback for download progress and for the finished file path with its status code.
 */
package com.zalneno.smw.proxy;

public interface DownloadProgressListener {
	public void onProgress(float progress);
	
	
	public void onDownloadCompleted(String filePath,int statusCode);

}
