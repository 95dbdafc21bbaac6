package com.quavovo.hsing.utils.http;

import java.io.File;

public class SingletonDownloadManager extends DownloadManager {

    private static SingletonDownloadManager instance;

    private SingletonDownloadManager() {
    }

    /**
     * Created lazily. The second null check inside the lock stops a thread that waited on the lock
     * from creating a second instance.
     */
    public static SingletonDownloadManager getInstance() {
        if (instance == null) {
            synchronized (SingletonDownloadManager.class) {
                if (instance == null) {
                    instance = new SingletonDownloadManager();
                }
            }
        }
        return instance;
    }


    /**
     * 下载文件。
     * <p/>
     * 如果已有同url的任务则继续该任务；文件已存在且不重新下载时直接回调listener；否则新建任务下载
     *
     * @param url            url
     * @param taskId         以便对下载任务进行取消操作，任务id
     * @param fileName       文件名
     * @param dir            文件存放的目录
     * @param listener       回调
     * @param restart        true:重头下载，可以重复下载。false:从未下载完的地方继续，无需重复下载
     * @param useMediaCache  true:下载完成后加入作品缓存，false:复制到目标文件
     * @param tag            上报用的标签
     * @param isSmallImage   是否统计下载速度
     */
    public void download(String url, long taskId, String fileName, String dir, DownloadListener listener, boolean restart, boolean useMediaCache, String tag, boolean isSmallImage) {
        File file = new File(dir, fileName);
        // 确保父目录存在
        File parentFile = file.getParentFile();
        // The parent directory is created first because the temp file is opened in that same
        // directory.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        startTask(url, taskId, file, listener, restart, useMediaCache, tag, isSmallImage);
    }

    /**
     * 取消某个下载任务。
     * <p/>
     * 如果任务不存在，则忽略。
     *
     * @param taskId 任务id
     */
    public void cancel(long taskId) {
        // A cancelled task calls no listener, neither onFinished nor progress.
        cancelTask(taskId);
    }

    /**
     * 移除一个进度监听
     *
     * @param listener 监听器
     */
    public void removeListener2(DownloadListener listener) {
        removeListener(listener);
    }

    /**
     * 注册一个进度监听
     *
     * @param listener 监听器
     */
    public void addListener2(DownloadListener listener) {
        addListener(listener);
    }

}
