/*
 * Plays the Song paths of a list one after another on a single MediaPlayer and reports to
 * registered callbacks. setTotalList starts at index 0, or resumes when the same key is paused.
 * playAt resets the player and prepares it asynchronously, and onPrepared starts it. A Runnable on
 * the main-looper Handler then reports progress each second, sending willFinish once per song when
 * at most one second is left. onCompletion moves to the next index or, after the last song, sends
 * onFinish with the summed whole seconds. Once a list is set, each state change goes to the
 * Callbacks, and one instance is kept per application context.
 */
package com.nulldreams.media.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.nulldreams.media.manager.ruler.Rule;
import com.nulldreams.media.model.Album;
import com.nulldreams.media.model.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of the outside media library's PlayManager: plays a list of songs one after another
 * through android.media.MediaPlayer and reports states and each second of progress.
 */
public class PlayManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_INITIALIZED = 1,
            STATE_PREPARING = 2, STATE_PREPARED = 3, STATE_STARTED = 4, STATE_PAUSED = 5,
            STATE_STOPPED = 6, STATE_COMPLETED = 7, STATE_RELEASED = 8;

    public interface Callback {
        void onPlayListPrepared(List<Song> songs);

        void onAlbumListPrepared(List<Album> albums);

        void onPlayStateChanged(int state, Song song, int total);

        void onShutdown();

        void onPlayRuleChanged(Rule rule);
    }

    public interface ProgressCallback {
        void onProgress(int seconds, int partDuration, Song song, int sumDuration);

        void willFinish(int sumDuration, int seconds, Song song, int partDuration);

        void onFinish(Song song, int sec);
    }

    private static PlayManager sManager;

    public static synchronized PlayManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sManager == null || sManager.mContext != app) {
            sManager = new PlayManager(app);
        }
        return sManager;
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> mCallbacks = new ArrayList<>();
    private final List<ProgressCallback> mProgressCallbacks = new ArrayList<>();
    private MediaPlayer mPlayer;
    private List<Song> mList;
    private String mKey;
    private int mIndex;
    private int mState = STATE_IDLE;
    private boolean mWillFinishSent;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            Song song = mList.get(mIndex);
            int seconds = mPlayer.getCurrentPosition() / 1000;
            int part = song.getDuration() / 1000;
            int sum = sumTo(mIndex);
            for (ProgressCallback callback : mProgressCallbacks) {
                callback.onProgress(seconds, part, song, sum);
            }
            if (!mWillFinishSent && part - seconds <= 1) {
                mWillFinishSent = true;
                for (ProgressCallback callback : mProgressCallbacks) {
                    callback.willFinish(sum - part, part - seconds, song, part);
                }
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    private PlayManager(Context context) {
        mContext = context;
    }

    public void registerCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void registerProgressCallback(ProgressCallback callback) {
        if (!mProgressCallbacks.contains(callback)) {
            mProgressCallbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void unregisterProgressCallback(ProgressCallback callback) {
        mProgressCallbacks.remove(callback);
    }

    public void initSong() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
        }
    }

    /** Plays songs from the first; the same key while paused goes on where it paused. */
    public void setTotalList(List<Song> songs, String key) {
        if (key.equals(mKey) && mState == STATE_PAUSED) {
            start();
            return;
        }
        if (songs == null || songs.isEmpty()) {
            throw new IllegalArgumentException("nothing to play under " + key);
        }
        mList = songs;
        mKey = key;
        for (Callback callback : mCallbacks) {
            callback.onPlayListPrepared(songs);
        }
        playAt(0);
    }

    public void pause(String key) {
        if (key.equals(mKey) && mState == STATE_STARTED) {
            mHandler.removeCallbacks(mTick);
            mPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public void stop(String key) {
        if (key.equals(mKey) && (mState == STATE_STARTED || mState == STATE_PAUSED)) {
            mHandler.removeCallbacks(mTick);
            mPlayer.stop();
            setState(STATE_STOPPED);
        }
    }

    public void release() {
        mHandler.removeCallbacks(mTick);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        setState(STATE_RELEASED);
        for (Callback callback : mCallbacks) {
            callback.onShutdown();
        }
    }

    private void playAt(int index) {
        mIndex = index;
        mWillFinishSent = false;
        mHandler.removeCallbacks(mTick);
        initSong();
        mPlayer.reset();
        try {
            mPlayer.setDataSource(mList.get(index).getPath());
        } catch (IOException e) {
            setState(STATE_ERROR);
            return;
        }
        setState(STATE_INITIALIZED);
        mPlayer.prepareAsync();
        setState(STATE_PREPARING);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setState(STATE_PREPARED);
        start();
    }

    /** Starts or resumes the current song and its ticks, the first one a second from now. */
    private void start() {
        mPlayer.start();
        setState(STATE_STARTED);
        mHandler.postDelayed(mTick, 1000);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacks(mTick);
        setState(STATE_COMPLETED);
        if (mIndex + 1 < mList.size()) {
            playAt(mIndex + 1);
            return;
        }
        for (ProgressCallback callback : mProgressCallbacks) {
            callback.onFinish(mList.get(mIndex), sumTo(mIndex));
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mHandler.removeCallbacks(mTick);
        setState(STATE_ERROR);
        return true;
    }

    /** The whole seconds of the list up to the end of the song at index. */
    private int sumTo(int index) {
        int sum = 0;
        for (int i = 0; i <= index; i++) {
            sum += mList.get(i).getDuration() / 1000;
        }
        return sum;
    }

    private void setState(int state) {
        mState = state;
        if (mList == null) {
            return;
        }
        for (Callback callback : mCallbacks) {
            callback.onPlayStateChanged(state, mList.get(mIndex), sumTo(mIndex));
        }
    }
}
