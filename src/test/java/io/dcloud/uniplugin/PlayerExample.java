package io.dcloud.uniplugin;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the uni-app host's part under Robolectric, downloading the WAV files of the folder
 * given as -Dwav (in name order) from 127.0.0.1, playing them, and printing each callback's data.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    @Test
    public void run() throws Exception {
        File folder = new File(System.getProperty("wav", "src/test/resources/wav"));
        String[] names = folder.list((dir, name) -> name.endsWith(".wav"));
        Arrays.sort(names);
        Host host = new Host(folder);
        host.download("example", names);
        host.runUntil(event -> event.containsKey("state"), 600);
        host.play("example");
        host.runUntil(event -> event.containsKey("allPlayFinished") || event.containsKey("playError"), 3600);
        host.module.onActivityDestroy();
        host.close();
    }
}
