/*
 * Offers the same progress, completion and failure callbacks as the id-based listener, but each
 * call passes the DownloadRequest object itself instead of an int.
 */
package com.belnobex.cemetery.downloadmanager;

public interface DownloadStatusListenerV1 {
  //下载进度
  void onProgress(DownloadRequest downLoadId, long progress, long total, int rate);
  //下载成功
  void onDownloadComplete(DownloadRequest downLoadId);
  //下载失败
  void onDownloadFailed(DownloadRequest downLoadId,int errorCode, String failedReason);
}
