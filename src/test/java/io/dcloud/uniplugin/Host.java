package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The uni-app host's part, under Robolectric: the app hook, FileDownloader's service bound as the
 * OS would, an Activity with a PlayerModule, files served on 127.0.0.1, and the durations that the
 * device would decode from them. Each callback's data is printed as one JSON line.
 */
class Host {
    final File folder;
    final PlayerModule module;
    final List<JSONObject> events = new ArrayList<>();
    private final HttpServer server;

    Host(File folder) throws Exception {
        this.folder = folder;
        Application app = RuntimeEnvironment.getApplication();
        new PlayerAppHook().onCreate(app);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        // The service's process would hand its messages over IPC; in this one process they go to the app's gate.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new PlayerModule();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        module.onActivityCreate();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Downloads the named files of the folder under key, as the script would. */
    void download(String key, String... names) throws Exception {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            JSONObject bean = new JSONObject();
            bean.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + names[i]);
            bean.put("attr", names[i]);
            arr.add(bean);
            if (file.isFile()) {
                AudioFileFormat audio = AudioSystem.getAudioFileFormat(file);
                long ms = (long) (audio.getFrameLength() * 1000L / audio.getFormat().getFrameRate());
                String path = downloadPath(key, i + 1);
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
            }
        }
        module.downloadCallback(key, this::record);
        module.download(key, arr);
    }

    static String downloadPath(String key, int position) {
        return FileDownloadUtils.getDefaultSaveRootPath() + File.separator + key + File.separator + position + ".mp3";
    }

    void play(String key) {
        module.playCallback(key, this::record);
        module.play(key);
    }

    private void record(Object data) {
        System.out.println(JSON.toJSONString(data));
        events.add((JSONObject) data);
    }

    /**
     * Runs the main looper in steps of 100 ms, with a real pause for the download threads after each,
     * until an event matches or the given seconds of the looper's clock have passed.
     */
    void runUntil(Predicate<JSONObject> done, int seconds) throws InterruptedException {
        for (int step = 0; step < seconds * 10 && events.stream().noneMatch(done); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    void close() {
        server.stop(0);
    }
}
