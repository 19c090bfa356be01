/*
 * Downloads lists of audio files under a caller-chosen key and plays each list back in order
 * through PlayManager, reporting to script callbacks. download parses the JSON array into
 * MusicBean items and queues them one after another into downloadDir/key/N.mp3. The listener built
 * by createListener turns each finished file into a Song in mSongs under that key and, once every
 * item is accounted for, reports the total duration to the callback registered by
 * downloadCallback. play hands a key's songs to PlayManager, and playCallback subscribes this
 * module so that progress and state events go to the callback stored under getSongKey of the last
 * played key.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.nulldreams.media.manager.PlayManager;
import com.nulldreams.media.manager.ruler.Rule;
import com.nulldreams.media.model.Album;
import com.nulldreams.media.model.Song;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerModule extends UniModule implements PlayManager.ProgressCallback, PlayManager.Callback {

    /**
     * Tag for most log lines; the download listener logs under "Down" and the state switch looks
     * up its callback under "xx".
     */
    String TAG = "TestModule";
    /**
     * Last key passed to play; every player event looks up its script callback with it, so events
     * report to whichever list was started most recently.
     */
    public String key;
    /**
     * Replaced with a new empty list each time createListener runs.
     */
    private List<Song> mList;
    private List<Integer> mIntegers;
    private List<Integer> mSongTime;
    /**
     * Songs per list key, appended by the download listener as files finish and read by play.
     */
    private HashMap<String, List<Song>> mSongs = new HashMap<>();
    /**
     * Script callbacks for both kinds of event: download results under the plain key, player
     * events under getSongKey(key). The listener and player methods call what they find here, so a
     * callback must be registered under the matching key before events arrive.
     */
    private HashMap<String, UniJSCallback> mMap = new HashMap<>();

    /**
     * Default save root of the download library plus a separator; each list gets its own
     * subdirectory named by its key.
     */
    private String downloadDir = FileDownloadUtils.getDefaultSaveRootPath() + File.separator;

    /**
     * One retriever shared by every completed callback to read file durations; it is released in
     * onActivityDestroy.
     */
    private MediaMetadataRetriever mmr = new MediaMetadataRetriever();


    // 下载音乐列表
    @UniJSMethod(uiThread = true)
    public void download(String key, JSONArray arr) {
        // A null array is ignored with no callback; parseArray maps each element onto MusicBean,
        // whose url and attr fields are used later.
        if (arr != null) {
            List<MusicBean> musicList = JSONObject.parseArray(arr.toJSONString(), MusicBean.class);
            Log.e(TAG, key + " testAsyncFunc--" + musicList.size());
            downloadMusic(key, musicList);
        }
    }


    // 开始轮播逻辑
    @UniJSMethod(uiThread = true)
    public void play(String key) {
        try {
            // Set before setTotalList so that player events raised while the list is set up
            // already find the callback for this key.
            this.key = key;
            List<Song> songs = mSongs.get(key);
            // A key that was never downloaded gives null songs; any exception from setTotalList is
            // caught below and only printed.
            PlayManager.getInstance(mUniSDKInstance.getContext()).setTotalList(songs, key);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // 暂停播放
    @UniJSMethod(uiThread = true)
    public void pause(String key) {
        Log.e(TAG, "pause--" + key);
        // Pause and stop pass the key straight to PlayManager; this module keeps no playback state
        // of its own.
        PlayManager.getInstance(mUniSDKInstance.getContext()).pause(key);
    }

    // 停止播放
    @UniJSMethod(uiThread = true)
    public void stop(String key) {
        Log.e(TAG, "stop--" + key);
        PlayManager.getInstance(mUniSDKInstance.getContext()).stop(key);
    }

    // 下载回调
    @UniJSMethod(uiThread = true)
    public void downloadCallback(String key, UniJSCallback uniJSCallback) {
        // Replaces any callback stored before under this key; the download listener reads it at
        // completion and on every failure.
        mMap.put(key, uniJSCallback);
        Log.e(TAG, "downloadCallback--" + key);
    }

    //播放回调
    @UniJSMethod(uiThread = true)
    public void playCallback(String key, UniJSCallback uniJSCallback) {
        // Stored under the prefixed key so the play callback and the download callback for the
        // same list do not overwrite each other.
        mMap.put(getSongKey(key), uniJSCallback);
        PlayManager.getInstance(mUniSDKInstance.getContext()).initSong();
        PlayManager.getInstance(mUniSDKInstance.getContext()).registerProgressCallback(this);
        PlayManager.getInstance(mUniSDKInstance.getContext()).registerCallback(this);
    }


    private  String getSongKey(String key) {
        // For example "a1" becomes "playa1".
        return String.format("play%s",key);
    }

    private boolean isInsideDownloadDir(String path) {
        try {
            // Canonical paths resolve ".." segments, so a key such as "../x" lands outside the
            // base and is refused. The trailing separator stops a sibling directory that only
            // shares the prefix from passing.
            String base = new File(downloadDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }






    private void downloadMusic(String key, List<MusicBean> arr) {
        final List<BaseDownloadTask> tasks = new ArrayList<>();

        // Created before the path checks, so even a refused key has already had its song list
        // reset to empty.
        final FileDownloadListener queueTarget = createListener(key, arr);

        // 每个任务保存到 key 目录下，以序号命名
        int i = 0;


        for (MusicBean bean : arr) {
            BaseDownloadTask task = FileDownloader.getImpl().create(bean.url);
            i++;

                // Files are numbered from 1 in list order: key "k" with three items gives k/1.mp3,
                // k/2.mp3 and k/3.mp3. The same number goes into the tag, which the listener uses
                // to find the item again.
                String path = downloadDir + key + File.separator + i + ".mp3";
                // The key is the same for every item, so the first check decides for all; a
                // refused key returns before any task starts.
                if (!isInsideDownloadDir(path)) {
                    Log.e(TAG, "invalid download key: " + key);
                    return;
                }
                tasks.add(task.setTag(i)
                        .setPath(path)
                );
        }
        final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(queueTarget);
        // Progress is asked for once per task; the progress callback is empty anyway.
        queueSet.setCallbackProgressTimes(1);
        // Tasks run one after another in list order, which keeps completions in queue order.
        queueSet.downloadSequentially(tasks);
        queueSet.start();

    }


    /**
     * 创建下载队列的监听器
     * Create listener for the download queue.
     */
    private FileDownloadListener createListener(String key, List<MusicBean> arr) {
        // Runs once per download call, on the calling thread, before any task starts.
        mList = new ArrayList<>();
        // A new list under a key takes the place of the songs downloaded under it before.
        mSongs.put(key, new ArrayList<Song>());
        return new FileDownloadListener() {
            // Each list counts its own files, so lists that download at once keep apart.
            private long finalCounts;
            private final int totalCounts = arr.size();

            @Override
            protected boolean isInvalid() {
                // Callbacks stop being delivered once the hosting activity is finishing; the
                // context is cast to Activity, so it must be one.
                return ((Activity) mUniSDKInstance.getContext()).isFinishing();
            }


            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                super.retry(task, ex, retryingTimes, soFarBytes);

            }


            @Override
            protected void completed(BaseDownloadTask task) {
                // Song ids come from this list's counter, so they follow its queue order.
                finalCounts++;
                Log.e("Down", String.format("path %s", key));
                Log.e("Down", String.format("path %s", task.getTargetFilePath()));
                Log.e("Down", String.format("---------------------------------- %d/%d", finalCounts, totalCounts));

                // Tags start at 1 while list indexes start at 0: tag 3 maps to arr.get(2).
                MusicBean bean = arr.get((int)task.getTag() - 1);

                // The shared retriever is pointed at the finished local file before its duration
                // is read.
                mmr.setDataSource(task.getTargetFilePath());
                String durationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//获得音频时长

                // The duration metadata is in milliseconds; a file that reports none counts as 0.
                Song song = new Song((int) finalCounts, task.getTargetFilePath(), durationText == null ? 0 : Integer.parseInt(durationText), bean.attr);

                List<Song> songs = mSongs.get(key);
                // Songs are appended in completion order, so the list handed to play follows the
                // queue.
                songs.add(song);
                // The paused, error and warn callbacks also advance finalCounts and report an
                // error. The total can therefore be reached on one of them, and then this block
                // does not run.
                if (finalCounts == totalCounts) {
                    // Durations are summed in milliseconds and divided once: 185400 + 200900 =
                    // 386300 ms is reported as 386 seconds.
                    int duration = 0;
                    for (int i = 0; i < songs.size(); i++) {
                        duration += songs.get(i).getDuration();
                    }
                    UniJSCallback uniJSCallback = mMap.get(key);
                    JSONObject data = new JSONObject();
                    data.put("state", "success");
                    data.put("duration", duration / 1000);
                    uniJSCallback.invokeAndKeepAlive(data);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // A paused, failed or warned task adds no Song but still counts toward the total
                // and reports an error each time.
                finalCounts++;
                UniJSCallback uniJSCallback = mMap.get(key);
                JSONObject data = new JSONObject();
                data.put("state", "error");
                uniJSCallback.invokeAndKeepAlive(data);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                finalCounts++;
                UniJSCallback uniJSCallback = mMap.get(key);
                JSONObject data = new JSONObject();
                data.put("state", "error");
                uniJSCallback.invokeAndKeepAlive(data);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                finalCounts++;
                UniJSCallback uniJSCallback = mMap.get(key);
                JSONObject data = new JSONObject();
                data.put("state", "error");
                uniJSCallback.invokeAndKeepAlive(data);
            }

            @Override
            protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {}
            @Override
            protected void blockComplete(BaseDownloadTask task) {}
            @Override
            protected void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {}
        };
    }

    @Override
    public void onProgress(int seconds, int partDuration, Song song, int sumDuration) {
        // Elapsed time over the whole list, reading sumDuration as the total up to the end of the
        // current part: sumDuration 300, partDuration 120 and seconds 30 give 300 - 120 + 30 =
        // 210.
        int sec = sumDuration - partDuration + seconds;
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        json.put("partSec", seconds);
        json.put("sec", sec);
        json.put("index", song.getId());
        json.put("attr", song.getAttr());
        data.put("playSecond", json);
        mMap.get(getSongKey(key)).invokeAndKeepAlive(data);
        Log.e(TAG, "partSec--" + "play" + key + "  " + seconds + "duration--" + partDuration + "index--" + song.getId() + "sec--" + sec);
    }

    @Override
    public void onFinish(Song song, int sec) {
        Log.e(TAG, "onFinish");
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        // Song durations are in milliseconds, so a finished part reports its length in whole
        // seconds.
        json.put("partSec", song.getDuration() / 1000);
        json.put("sec", sec);
        json.put("index", song.getId());
        json.put("attr", song.getAttr());
        data.put("allPlayFinished", json);
        mMap.get(getSongKey(key)).invokeAndKeepAlive(data);

    }

    @Override
    public void onPlayRuleChanged(Rule rule) {

    }

    @Override
    public void onPlayListPrepared(List<Song> list) {

    }

    @Override
    public void willFinish(int sumDuration, int seconds, Song song, int partDuration) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        json.put("partSec", seconds);
        // With partDuration 120, seconds 100 and sumDuration 300, sec is 120 - 100 + 300 = 320.
        json.put("sec", partDuration - seconds + sumDuration);
        json.put("index", song.getId());
        json.put("attr", song.getAttr());
        data.put("partWillEnd", json);
        mMap.get(getSongKey(key)).invokeAndKeepAlive(data);
    }

    @Override
    public void onPlayStateChanged(int state, Song song, int total) {
        UniJSCallback uniJSCallback = mMap.get(getSongKey(key));
        Log.e("xx", "key:" + getSongKey(key));
        // The second at which this part begins within the list: total 300 and a 120500 ms song
        // give 300 - 120 = 180, sent as sec when the part starts.
        int sec = total - song.getDuration() / 1000;
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        // Only error, started and completed are forwarded to the script.
        switch (state) {
            case PlayManager.STATE_ERROR:
                //出现异常错误播放失败
                Log.e(TAG, "STATE_ERROR");
                data.put("playError", "playError");
                uniJSCallback.invokeAndKeepAlive(data);
                break;
            case PlayManager.STATE_INITIALIZED:
                Log.e(TAG, "STATE_INITIALIZED");
                break;
            case PlayManager.STATE_STARTED:
                Log.e(TAG, "STATE_STARTED");
                json.put("partSec", 0);
                json.put("sec", sec);
                json.put("index", song.getId());
                json.put("attr", song.getAttr());
                data.put("partBeginPlay", json);
                uniJSCallback.invokeAndKeepAlive(data);
                break;
            case PlayManager.STATE_PAUSED:
                //暂停
                Log.e(TAG, "STATE_PAUSED");
                break;
            case PlayManager.STATE_STOPPED:
                //结束
                Log.e(TAG, "STATE_STOPPED");
                break;
            case PlayManager.STATE_COMPLETED:
                //播放完毕
                Log.e(TAG, "STATE_COMPLETED");
                json.put("partSec", song.getDuration() / 1000);
                json.put("sec", total);
                json.put("index", song.getId());
                json.put("attr", song.getAttr());
                data.put("partFinished", json);
                uniJSCallback.invokeAndKeepAlive(data);
                break;
            case PlayManager.STATE_RELEASED:
                //释放资源
                Log.e(TAG, "STATE_RELEASED");
                break;
        }

    }

    @Override
    public void onShutdown() {

    }

    @Override
    public void onAlbumListPrepared(List<Album> list) {

    }

    /**
     * The lifecycle hooks other than destroy only print their name.
     */
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        System.out.println("onActivityCreate");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        System.out.println("onActivityDestroy");
        //销毁轮播的资源
        PlayManager.getInstance(mUniSDKInstance.getContext()).release();
        PlayManager.getInstance(mUniSDKInstance.getContext()).unregisterProgressCallback(this);
        PlayManager.getInstance(mUniSDKInstance.getContext()).unregisterCallback(this);
        try {
            // The shared retriever is released last; its release declares IOException, which is
            // only printed.
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        System.out.println("onActivityPause");
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        System.out.println("onActivityStop");
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        System.out.println("onActivityResume");
    }
}
