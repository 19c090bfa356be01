/*
 * Drives PlayerModule through Host and checks the JSON events that its download and play callbacks
 * record. The checks cover the durations reported after a download, the order of play events, and
 * the effect of pause, stop, failing sources, unknown keys and Activity destruction. Each test
 * gets a fresh Host over the WAV folder, and its server is stopped afterwards. Most checks read
 * the events through played. The helpers download under key "a", wait for the state event and
 * clear the list, so played(0) starts at the first play event.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerModuleTest {
    /**
     * The path is relative, so the tests must run with the module folder as the working directory.
     */
    private static final File WAV = new File("src/test/resources/wav");
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(WAV);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Each event as its name and the "sec" it carries, e.g. "playSecond 4". */
    private String played(int from) {
        return host.events.subList(from, host.events.size()).stream().map(event -> {
            // Only the first key is read, which relies on each event object carrying a single key,
            // as the expected strings below show.
            String name = event.keySet().iterator().next();
            Object data = event.get(name);
            // Data that is not an object gives the name alone, as "playError" in the tests below.
            return data instanceof JSONObject ? name + " " + ((JSONObject) data).getIntValue("sec") : name;
        }).collect(Collectors.joining(", "));
    }

    private void downloadAndPlay(String... names) throws Exception {
        host.download("a", names);
        // Waits up to 100 looper seconds for the download's state event before play is called.
        host.runUntil(event -> event.containsKey("state"), 100);
        host.events.clear();
        host.play("a");
    }

    private void playToTheFirstSecond() throws Exception {
        downloadAndPlay("1.wav", "2.wav");
        // Returns once the first playSecond arrives, so the list has played about one second.
        host.runUntil(event -> event.containsKey("playSecond"), 5);
    }

    @Test
    public void downloadSavesEachListInTurnAndReportsItsWholeSeconds() throws Exception {
        host.download("a", "1.wav", "2.wav");
        host.download("b", "1.wav");
        // Both lists download at once, and their events may come in either order, so they are
        // compared as a set. List a gives 5 (1.wav 3 s plus 2.wav 2 s), and list b gives 3.
        host.runUntil(event -> host.events.size() == 2, 100);
        assertEquals(Set.of("{\"duration\":5,\"state\":\"success\"}", "{\"duration\":3,\"state\":\"success\"}"),
                host.events.stream().map(Object::toString).collect(Collectors.toSet()));
        // Each file is saved under its key at its one-based position in the list, and its bytes
        // must equal the served file.
        assertArrayEquals(Files.readAllBytes(new File(WAV, "1.wav").toPath()), Files.readAllBytes(new File(Host.downloadPath("a", 1)).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(WAV, "2.wav").toPath()), Files.readAllBytes(new File(Host.downloadPath("a", 2)).toPath()));
        host.events.clear();
        host.download("b", "2.wav");
        // Reset clears the duration just registered for b's file, while a's durations are
        // registered again by the next download. The expected set pairs a with 5 and b with 0.
        ShadowMediaMetadataRetriever.reset();
        host.download("a", "1.wav", "2.wav");
        host.runUntil(event -> host.events.size() == 2, 100);
        assertEquals(Set.of("{\"duration\":5,\"state\":\"success\"}", "{\"duration\":0,\"state\":\"success\"}"),
                host.events.stream().map(Object::toString).collect(Collectors.toSet()));
    }

    @Test
    public void downloadOfAMissingFileReportsError() throws Exception {
        host.download("a", "missing.wav");
        host.runUntil(event -> event.containsKey("state"), 100);
        // The server answers 404 for a missing file, and the only expected event is the error
        // state.
        assertEquals("[{\"state\":\"error\"}]", host.events.toString());
    }

    @Test
    public void downloadOutsideTheRootOrOfNoListDoesNothing() throws Exception {
        // With "../x" the save path would leave the download root, and the test expects no file
        // there.
        host.download("../x", "1.wav");
        host.module.download("a", null);
        // A predicate that is always true stops at the first event, so with no events the loop
        // runs the full 20 seconds.
        host.runUntil(event -> true, 20);
        assertEquals("[]", host.events.toString());
        assertFalse(new File(Host.downloadPath("../x", 1)).exists());
    }

    @Test
    public void playReportsEachSongInTurn() throws Exception {
        downloadAndPlay("1.wav", "2.wav");
        host.runUntil(event -> event.containsKey("allPlayFinished"), 20);
        // Seconds count from the start of the list. 1.wav lasts 3 s, so the second song begins at
        // 3, and its first second is reported as 4. It ends at 3 + 2 = 5.
        assertEquals("partBeginPlay 0, playSecond 1, playSecond 2, partWillEnd 2, partFinished 3, "
                + "partBeginPlay 3, playSecond 4, partWillEnd 4, partFinished 5, allPlayFinished 5", played(0));
        // The final event carries the list total, the last part's own seconds, its position and
        // the attr given at download, which is the file name.
        assertEquals("{\"allPlayFinished\":{\"sec\":5,\"partSec\":2,\"index\":2,\"attr\":\"2.wav\"}}",
                host.events.get(host.events.size() - 1).toJSONString());
    }

    @Test
    public void playOfAnUnreadableSongOrOfNothingReportsNoProgress() throws Exception {
        // Registering an IOException for the first saved file makes setting it as the player's
        // source fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Host.downloadPath("a", 1)), new IOException());
        downloadAndPlay("1.wav");
        host.runUntil(event -> false, 3);
        assertEquals("playError", played(0));
        // The list still holds only the single playError, so playing a key with nothing downloaded
        // adds no event here.
        host.play("none");
        host.runUntil(event -> false, 3);
        assertEquals("playError", played(0));
    }

    @Test
    public void pauseHoldsOnlyItsOwnListUntilPlayGoesOn() throws Exception {
        playToTheFirstSecond();
        host.module.pause("other");
        // Pausing another key leaves list a playing, which is why playSecond 2 still appears
        // below.
        host.runUntil(event -> false, 1);
        host.module.pause("a");
        host.runUntil(event -> false, 3);
        assertEquals("partBeginPlay 0, playSecond 1, playSecond 2, partWillEnd 2", played(0));
        host.play("a");
        host.runUntil(event -> event.containsKey("partFinished"), 1);
        // played(4) skips the four events from before the pause. Resuming sends partBeginPlay 0
        // again, and the first song then ends at 3.
        assertEquals("partBeginPlay 0, partFinished 3, partBeginPlay 3", played(4));
    }

    @Test
    public void stopEndsTheListAndPlayStartsItOver() throws Exception {
        playToTheFirstSecond();
        host.module.stop("a");
        host.runUntil(event -> false, 3);
        assertEquals("partBeginPlay 0, playSecond 1", played(0));
        host.play("a");
        host.runUntil(event -> event.containsKey("partWillEnd"), 5);
        // played(2) skips the two events from before the stop. The same sequence as a fresh start
        // shows that play begins the list again at 0.
        assertEquals("partBeginPlay 0, playSecond 1, playSecond 2, partWillEnd 2", played(2));
    }

    @Test
    public void activityDestroyEndsThePlay() throws Exception {
        playToTheFirstSecond();
        host.module.onActivityDestroy();
        host.runUntil(event -> false, 5);
        // A second Host on the same application downloads and plays the same key. The assertion is
        // on the first host's events, which must stay at the two recorded before destroy.
        Host next = new Host(WAV);
        next.download("a", "1.wav");
        next.runUntil(event -> event.containsKey("state"), 100);
        next.play("a");
        next.runUntil(event -> event.containsKey("partBeginPlay"), 5);
        next.close();
        assertEquals("partBeginPlay 0, playSecond 1", played(0));
    }
}
