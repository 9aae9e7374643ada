/*
 * Drives MainActivity under Robolectric through the JavaScript bridge that its WebView exposes,
 * checking each bridge call by what it leaves behind. Each test gets a fresh activity and bridge
 * from start(). Results are read from Robolectric's records of MediaPlayers, SoundPool plays,
 * toasts, dialogs and the app's files directory. The players list is filled by a create listener,
 * so the most recently created player is the one a note just started. SoundPool stops are read
 * from StopRecordingSoundPool, which the class-level @Config installs.
 */
package com.quarara.stave8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StopRecordingSoundPool.class)
public class MainActivityTest {

    private MainActivity activity;
    private MainActivity.WebAppInterface bridge;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void start() {
        // The listener is registered before the activity is built, so players created during setup
        // are also captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The page calls the bridge as Android.start_play(, which the first test checks, so the
        // bridge is looked up under the name "Android".
        bridge = (MainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    private void giveEveryNoteMedia() {
        // A MediaInfo of 500 ms duration and no preparation delay is given for every source, so
        // any note's player can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private ShadowMediaPlayer lastPlayer() {
        // This throws if no player has been created yet, so call it only after a note has started.
        return players.get(players.size() - 1);
    }

    private static DataSource raw(int id) {
        // The expected source is built from the package and the raw resource id, and must equal
        // the source the bridge hands to the player.
        return DataSource.toDataSource("android.resource://com.quarara.stave8/" + id);
    }

    private StopRecordingSoundPool pool() {
        // The cast holds only because @Config swaps in StopRecordingSoundPool as the SoundPool
        // shadow.
        return (StopRecordingSoundPool) Shadow.extract(bridge.mySP);
    }

    @Test
    public void startLoadsThePageWithTheBridgeAndToastsTheMediaVolume() throws Exception {
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/stave8.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge);
        // The volume shown is whatever the shadowed audio manager reports, so only its form is
        // checked.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Your media volume is found to be \\d+"));
        try (InputStream page = activity.getAssets().open("stave8.html")) {
            assertTrue(new String(page.readAllBytes()).contains("Android.start_play("));
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void pageSizeIsTheScreenInDpLessMargins() {
        // On a 400x800 dp screen the bridge reports 385 and 740, which is 15 dp less in width and
        // 60 dp less in height.
        assertEquals("385.0", bridge.get_width());
        assertEquals("740.0", bridge.get_height());
    }

    @Test
    public void everyNoteFromF2ToC6PlaysItsOwnSampleAndStopReleasesIt() {
        giveEveryNoteMedia();
        String[] letters = {"c", "d", "e", "f", "g", "a", "b"};
        int played = 0;
        for (int octave = 2; octave <= 6; octave++) {
            for (int i = 0; i < letters.length; i++) {
                // Octave 2 skips c, d and e so that it starts at f, and octave 6 keeps only c.
                if ((octave == 2 && i < 3) || (octave == 6 && i > 0)) continue;
                for (String suffix : new String[] {"", "_s", "_b"}) {
                    String note = letters[i] + octave + suffix;
                    bridge.start_play(note);
                    // Resource names drop the underscore, so the note c4_s is looked up as c4s.
                    int id = activity.getResources().getIdentifier(note.replace("_", ""), "raw", activity.getPackageName());
                    assertEquals(note, raw(id), lastPlayer().getDataSource());
                    assertEquals(note, ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
                    played++;
                }
            }
        }
        // 4 letters in octave 2, 7 in each of octaves 3 to 5 and 1 in octave 6 make 26 notes, and
        // three suffixes each give 78.
        assertEquals(78, played);
        // Each note released the player it replaced.
        for (ShadowMediaPlayer earlier : players.subList(0, players.size() - 1)) {
            assertEquals(ShadowMediaPlayer.State.END, earlier.getState());
        }

        bridge.stop_play();
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
    }

    @Test
    public void noteVolumeAppliesToNotesStartedAfterIt() {
        giveEveryNoteMedia();
        bridge.start_play("c4");
        // The new level is checked on the next note's player, not on the one already playing.
        bridge.set_volume("0.5");
        assertEquals(5.0f, lastPlayer().getLeftVolume(), 0f);
        bridge.start_play("d4");
        assertEquals(0.5f, lastPlayer().getLeftVolume(), 0f);
        assertEquals(0.5f, lastPlayer().getRightVolume(), 0f);
    }

    @Test
    public void noteErrorsPlayNothingOrToast() {
        giveEveryNoteMedia();
        int created = players.size();
        // An unknown letter creates no player at all, so the count stays the same.
        bridge.start_play("h4");
        assertEquals(created, players.size());

        // With no media info for the source, setting the data source fails, and the bridge reports
        // that failure as a toast.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        bridge.start_play("c4");
        assertEquals("error in start playing", ShadowToast.getTextOfLatestToast());

        giveEveryNoteMedia();
        bridge.start_play("c4");
        bridge.stop_play();
        // As on a device, a player that was released throws when it is stopped again.
        lastPlayer().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        bridge.stop_play();
        assertEquals("error in stop playing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chordSequenceLoadsAndEachTokenPlaysOnceAtTheChordVolume() {
        assertEquals("OK", bridge.load_chord_seq("c,d,e,f,g,a,b,c,d,e,f,g"));
        // A second load takes the new sequence and announces it with a toast.
        assertEquals("OK", bridge.load_chord_seq("c,g,bb"));
        assertEquals("Auto chord start", ShadowToast.getTextOfLatestToast());

        bridge.set_chord_volume("0.3");
        bridge.play_chord("g");
        ShadowSoundPool.Playback g = pool().getResourcePlaybacks(R.raw.g3).get(0);
        assertEquals(0.3f, g.leftVolume, 0f);
        assertEquals(0.3f, g.rightVolume, 0f);
        // SoundPool loop 0 plays once, unlike the tick's -1, which repeats until stopped.
        assertEquals(0, g.loop);
        assertTrue(pool().stopped.isEmpty());

        bridge.play_chord("bb");
        // The token bb is played with the a3s sample.
        assertTrue(pool().wasResourcePlayed(R.raw.a3s));
        // Starting a new chord stops the stream of the one before it, and stop_chord then stops
        // the current one.
        assertEquals(1, pool().stopped.size());
        bridge.stop_chord();
        assertEquals(2, pool().stopped.size());
    }

    @Test
    public void unknownChordTokenStopsTheSequenceAndKeepsTheTokensBeforeIt() {
        // Loading stops at zz, so c stays loaded and the g after it never is.
        assertEquals("error", bridge.load_chord_seq("c,zz,g"));
        assertEquals("chord un-match zz", ShadowToast.getTextOfLatestToast());
        bridge.play_chord("c");
        assertTrue(pool().wasResourcePlayed(R.raw.c3));
        assertFalse(pool().wasResourcePlayed(R.raw.g3));
    }

    @Test
    public void metronomeSwapsTheTickSampleAndLoopsItAtTheTickVolume() {
        // The speed text picks the sample, so 80bpm loads tick_80 in place of tick_60.
        bridge.set_tick_speed("80bpm");
        assertEquals("set 80bpm", ShadowToast.getTextOfLatestToast());
        bridge.set_tick_volume("0.4");
        bridge.play_tick();
        ShadowSoundPool.Playback tick = pool().getResourcePlaybacks(R.raw.tick_80).get(0);
        assertEquals(-1, tick.loop);
        assertEquals(0.4f, tick.leftVolume, 0f);
        assertFalse(pool().wasResourcePlayed(R.raw.tick_60));
        bridge.stop_tick();
        assertEquals(1, pool().stopped.size());
    }

    @Test
    public void savedFileLoadsBackListsAndDeletes() {
        assertEquals("OK", bridge.save_chord("song", "c,g\nf"));
        File file = new File(activity.getFilesDir(), "song");
        assertTrue(file.isFile());
        // Saving then loading drops the line break, so c,g and f come back joined as c,gf.
        assertEquals("c,gf", bridge.load("song"));

        new File(activity.getFilesDir(), "folder").mkdir();
        // The listing for the one file reads song::, and the directory beside it is left out.
        assertEquals("song::", bridge.load_dir(activity.getFilesDir().getPath()));

        // Unlike save and load, which take a name inside the files directory, delete takes a full
        // path.
        assertEquals("OK", bridge.delete_file(file.getPath()));
        assertFalse(file.exists());
    }

    @Test
    public void fileErrorsComeBackAsText() {
        assertTrue(bridge.load("missing").startsWith("load error: "));
        assertEquals("error : cannot delete file.",
                bridge.delete_file(new File(activity.getFilesDir(), "missing").getPath()));
        new File(activity.getFilesDir(), "folder").mkdirs();
        // Saving over an existing directory fails, and so does a name with a slash into a folder
        // that does not exist.
        assertTrue(bridge.save_chord("folder", "c").startsWith("save error: "));
        assertTrue(bridge.save_chord("12/15", "c").startsWith("save error: "));
        assertTrue(bridge.load("12/15").startsWith("load error: "));
    }

    @Test
    public void messagesShowAToastAndAnAlertDialog() {
        bridge.show_toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // The dialog is titled Alert and has a single neutral Close button.
        bridge.show_dialog("load error: x");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Alert", shadowOf(dialog).getTitle().toString());
        assertEquals("load error: x", shadowOf(dialog).getMessage().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void exitFinishesTheActivity() {
        bridge.exit_program();
        assertTrue(activity.isFinishing());
    }
}
