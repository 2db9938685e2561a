/*
 * Callback contract for reporting a download's progress, completion or failure, each call keyed by
 * an integer download id.
 */
package com.belnobex.cemetery.downloadmanager;

public interface DownloadStatusListener {
  //下载进度
  void onProgress(int downLoadId, long progress, long total, int rate);
  //下载成功
  void onDownloadComplete(int downLoadId);
  //下载失败
  void onDownloadFailed(int downLoadId,int errorCode, String failedReason);
}
