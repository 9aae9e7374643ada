/*
 * Hosts a single WebView page loaded from the app's assets and gives its scripts a Java object
 * named Android, through which the page plays sound and reads and writes files. Single notes go
 * through one MediaPlayer at a time, held in m_player. Chord samples and a looping metronome tick
 * share one SoundPool and the sound array of sample ids, with slot 0 kept for the tick.
 * load_chord_seq must run before play_chord because it fills the name-to-sample table that
 * play_chord reads, and set_tick_speed swaps the sample that play_tick uses. Volumes and screen
 * sizes sit in fields that later calls from the page read.
 */
package com.quarara.stave8;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The activity's fields are shared with the inner bridge class: the bridge reads cal_width,
 * cal_height and vol, and replaces m_player whenever start_play gets a name it knows.
 */
public class MainActivity extends AppCompatActivity {

    WebView myWebView;
    /**
     * Page size in density-independent units, stored as text such as "345.0" because get_width and
     * get_height hand it to JavaScript as a string. Both are set only in onCreate.
     */
    private String cal_width;
    private String cal_height;
    /**
     * Volume passed to setVolume for each note that start_play creates. set_volume changes it, and
     * a note already sounding keeps the value it started with.
     */
    private float vol = 5.0f;
    /**
     * Player for the most recent note. onCreate fills it with a fresh player, so the first
     * start_play has a non-null previous player to release once a note replaces it.
     */
    private MediaPlayer m_player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate has to run first, because an activity that skips it fails with an
        // exception when created.
        super.onCreate(savedInstanceState);
        // Inflates activity_main, which must contain a view with the id webview for the lookup
        // below to find.
        setContentView(R.layout.activity_main);

        // findViewById can only see the WebView once setContentView has inflated the layout, which
        // is why these two steps keep this order.
        myWebView = findViewById(R.id.webview);
        // Without JavaScript the page's scripts would not run, so none of the bridge methods could
        // be called.
        myWebView.getSettings().setJavaScriptEnabled(true);


        // Scripts reach the bridge as window.Android, for example Android.play_tick(). An object
        // added this way only appears after the next page load, so it is registered before loadUrl
        // below.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel width divided by density gives the width in dp, less a 15 dp margin, rounded up.
        // For a 1080 px screen at density 3.0: 1080 / 3.0 = 360, minus 15 is 345, and ceil gives
        // 345.0, stored as "345.0". Because density is a float, the division is done in floating
        // point and no integer truncation happens.
        cal_width = String.valueOf( Math.ceil(dm.widthPixels / dm.density - 15) );
        // Same calculation for height, with a 60 dp margin: 2340 px at density 3.0 gives 780 - 60
        // = 720, stored as "720.0".
        cal_height = String.valueOf( Math.ceil(dm.heightPixels / dm.density - 60) );

        // Starts as an idle player with no source, so that start_play's finally block has a
        // non-null player to compare and release when the first note arrives.
        m_player = new MediaPlayer();

        myWebView.loadUrl("file:///android_asset/stave8.html");

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // getStreamVolume returns a step index from 0 up to the stream's maximum, which differs
        // between devices. The value is only shown in the toast below and is not stored.
        int default_vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        show_toast("Your media volume is found to be " + default_vol);
    }

    /**
     * Activity-level toast used by onCreate. Inside WebAppInterface the same name resolves to the
     * inner class's own method, so calls made there go to that method instead of this one.
     */
    public void show_toast(String txt){
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a modal dialog with one button over the activity, using the given text as the message.
     */
    public void show_dialog(String txt){
        new AlertDialog.Builder(this)
            .setTitle("Alert")
            .setMessage(txt)
            .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                // Left empty because an AlertDialog button dismisses the dialog on its own, so the
                // Close button needs no extra action.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
    }

    public class WebAppInterface {

        Context mContext;

        /**
         * Maps each chord name from the latest load_chord_seq to its SoundPool sample id. It is
         * cleared at the start of every load, so names from an earlier sequence stop resolving.
         */
        Hashtable<String, Integer> arr_chord = new Hashtable<String, Integer>();

        /**
         * One pool shared by chords and the metronome tick. The first argument allows at most 10
         * streams to play at the same time.
         */
        SoundPool mySP  = new SoundPool(10, AudioManager.STREAM_MUSIC, 0) ;

        /**
         * Sample ids: slot 0 is the tick and the slots from 1 on hold chord samples. The
         * initializer calls mySP.load, so this field must stay declared after mySP, or Java
         * rejects the forward reference. SoundPool.load returns an id at once and decodes the
         * sample in the background.
         */
        int[] sound = new int[]{
                mySP.load(MainActivity.this, R.raw.tick_60, 1), 0, 0 , 0, 0, 0, 0, 0, 0, 0, 0 ,
        };

        /**
         * Stream id of the last play_tick, used by stop_tick. It is -1 until the first tick is
         * played.
         */
        int tick_id = -1;
        /**
         * Stream id of the chord now playing, or -1 when no chord has started since the last
         * load_chord_seq. play_chord uses it to stop the previous chord first.
         */
        int stream_id = -1;
        /**
         * Left and right volume handed to SoundPool.play for the tick and for chords.
         * set_tick_volume and set_chord_volume replace these values with numbers parsed from the
         * page's text.
         */
        float tick_vol = 5.0f;
        float chord_vol = 5.0f;

        WebAppInterface(MainActivity c){
            mContext = c;
        }

        @JavascriptInterface
        public String get_width(){
            // Returns the width text computed in onCreate, such as "345.0". The page gets a
            // string, not a number.
            return cal_width;
        }

        @JavascriptInterface
        public String get_height(){
            // Returns the height text computed in onCreate, such as "720.0".
            return cal_height;
        }

        @JavascriptInterface
        public void exit_program(){
            // Calls finish on the activity, closing the screen that shows the page.
            finish();
        }

        @JavascriptInterface
        public void start_play(String txt){
            // Kept so the old player is released only after a new one has been assigned. Releasing
            // it first would cut the old note even when txt matches no name.
            MediaPlayer previous = m_player;
            try{
                // Each name maps to the raw file with the underscore removed: "c6_s" loads c6s,
                // "c6" loads c6 and "c6_b" loads c6b. The chain covers each note letter from c6
                // down to f2 in those three forms, and equals is case-sensitive.
                if ( txt.equals("c6_s") ){
                    // A new MediaPlayer is created for every note and replaces m_player, so
                    // stop_play only reaches the most recent note; the one it replaces is released
                    // below, which ends its sound. If create returns null, the next call throws and
                    // the catch shows the error toast.
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c6s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("c6") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c6 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("c6_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c6b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b5_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b5s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b5") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b5 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b5_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b5b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a5_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a5s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a5") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a5 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a5_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a5b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g5_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g5s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g5") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g5 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g5_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g5b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f5_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f5s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f5") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f5 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f5_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f5b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("e5_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.e5s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("e5") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.e5 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("e5_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.e5b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("d5_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.d5s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("d5") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.d5 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("d5_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.d5b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("c5_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c5s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("c5") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c5 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("c5_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c5b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b4_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b4s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b4") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b4 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b4_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b4b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a4_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a4s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a4") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a4 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a4_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a4b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g4_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g4s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g4") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g4 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g4_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g4b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f4_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f4s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f4") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f4 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f4_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f4b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("e4_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.e4s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("e4") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.e4 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("e4_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.e4b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("d4_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.d4s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("d4") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.d4 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("d4_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.d4b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("c4_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c4s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("c4") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c4 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("c4_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c4b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b3_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b3s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b3") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b3 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b3_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b3b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a3_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a3s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a3") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a3 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a3_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a3b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g3_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g3s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g3") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g3 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g3_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g3b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f3_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f3s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f3") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f3 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f3_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f3b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("e3_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.e3s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("e3") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.e3 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("e3_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.e3b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("d3_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.d3s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("d3") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.d3 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("d3_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.d3b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("c3_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c3s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("c3") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c3 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("c3_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.c3b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b2_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b2s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b2") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b2 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("b2_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.b2b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a2_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a2s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a2") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a2 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("a2_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.a2b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g2_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g2s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g2") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g2 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("g2_b") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.g2b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f2_s") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f2s );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f2") ){
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f2 );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
                else if( txt.equals("f2_b") ){
                    // f2_b is the last name checked. Any other text, such as "C4" or "c4 ",
                    // matches no branch, so m_player and the note already playing are left as they
                    // are.
                    m_player = MediaPlayer.create(MainActivity.this, R.raw.f2b );
                    m_player.setVolume(vol, vol);
                    m_player.start();
                }
            }
            catch(Exception err){
                // The page gets no return value from this method, so this toast is the only sign
                // of failure. By the time it runs, m_player may already hold the new player, or
                // null.
                show_toast("error in start playing");
            }
            finally{
                // Runs after both success and failure. A player is released only when m_player now
                // differs from it, for example when "c4" replaces an earlier "d4". If no name
                // matched, both refer to the same object and the earlier note keeps playing.
                if (previous != null && m_player != previous) previous.release();
            }

        }

        @JavascriptInterface
        public void stop_play(){
            try{
                // Stops and then frees the player of the most recent note; notes replaced earlier
                // were already released by start_play. An exception from either call becomes a
                // toast instead of reaching the page.
                m_player.stop();
                m_player.release();
            }catch(Exception err){
                show_toast("error in stop playing");
            }

        }

        @JavascriptInterface
        public void set_volume(String v) {
            // Parses page text such as "0.8" into vol. Text that is not a number makes parseFloat
            // throw NumberFormatException, which this method does not catch, and vol keeps its old
            // value.
            vol = Float.parseFloat(v);
        }
        /**
         * chord must be a key registered by the latest load_chord_seq. The lookup returns an
         * Integer that is unboxed to int.
         */
        @JavascriptInterface
        public void play_chord(String chord){
            int soundId = arr_chord.get(chord) ;
            // Stops the previous chord so that only one chord stream sounds at a time. Right after
            // load_chord_seq, stream_id is -1 and this step is skipped.
            if (stream_id != -1) mySP.stop(stream_id);
            // The arguments set both channels to chord_vol, priority 1, loop 0 so the sample plays
            // once, and rate 1.0 for normal speed. The returned stream id is kept for the next
            // play_chord and for stop_chord. SoundPool returns 0 when it cannot play.
            stream_id = mySP.play( soundId ,chord_vol ,chord_vol,1,0,1.0f);
        }

        @JavascriptInterface
        public void stop_chord(){
            // Stops the stream from the latest play_chord. stream_id is not reset, so calling this
            // again, or after the chord has ended, targets a stream that is no longer playing, and
            // SoundPool ignores that.
            mySP.stop(stream_id);
        }

        @JavascriptInterface
        public void set_tick_speed(String s){
            mySP.unload( sound[0] ); // unload existing tick

            // Only these four strings load a new tick, each followed by a toast, and the next
            // play_tick uses the new id in slot 0. Any other text loads nothing and shows no
            // toast.
            if( s.equals("60bpm") ){
                sound[0] = mySP.load(MainActivity.this, R.raw.tick_60, 1) ;
                show_toast("set 60bpm");
            }
            else if( s.equals("80bpm") ){
                sound[0] = mySP.load(MainActivity.this, R.raw.tick_80, 1) ;
                show_toast("set 80bpm");
            }
            else if( s.equals("100bpm") ){
                sound[0] = mySP.load(MainActivity.this, R.raw.tick_100, 1) ;
                show_toast("set 100bpm");
            }
            else if( s.equals("120bpm") ){
                sound[0] = mySP.load(MainActivity.this, R.raw.tick_120, 1) ;
                show_toast("set 120bpm");
            }

        }

        @JavascriptInterface
        public void play_tick(){
            // Loop -1 repeats the tick until stop_tick. Each call starts a new stream and
            // overwrites tick_id, so after two calls stop_tick reaches only the second loop.
            tick_id = mySP.play( sound[0] , tick_vol, tick_vol,1,-1,1.0f);
        }

        @JavascriptInterface
        public void stop_tick(){
            // Stops only the stream whose id play_tick stored last.
            mySP.stop( tick_id );
        }


        @JavascriptInterface
        public void set_tick_volume(String s){
            // Used only by the next play_tick; a tick loop already running keeps its volume. Text
            // that is not a number makes parseFloat throw NumberFormatException.
            tick_vol = Float.parseFloat(s);
        }

        @JavascriptInterface
        public void set_chord_volume(String s){
            // Used only by the next play_chord; the chord now sounding keeps its volume. Text that
            // is not a number makes parseFloat throw NumberFormatException.
            chord_vol = Float.parseFloat(s);
        }

        /**
         * Writes the text to a private app file with the given name, replacing any file already
         * there. openFileOutput accepts a bare name, not a path, and throws
         * IllegalArgumentException for a name with "/". The page gets "OK" or a message starting
         * with "save error: ".
         */
        @JavascriptInterface
        public String save_chord(String file_name, String timeChord_seq){
            try {
                // MODE_PRIVATE puts the file in the app's own files directory, the same place
                // openFileInput in load reads from, so a name saved here can be passed to load
                // unchanged.
                FileOutputStream fOut = openFileOutput(file_name, MODE_PRIVATE);
                // getBytes without a charset uses the platform default, which is UTF-8 on Android.
                fOut.write(timeChord_seq.getBytes());
                fOut.close();
                return "OK";
            }
            catch (IOException | IllegalArgumentException e){
                return "save error: " + e.getMessage();
            }

        }



        /**
         * Parses a comma-separated list of chord names, such as "c,g,am". Each recognised token
         * loads one sample into the next slot of sound and maps the token to that sample id in
         * arr_chord, which is the table play_chord reads. Slots run from 1 to 10, and sound grows
         * by one slot for each token past the tenth. An empty string loads nothing and still
         * returns "OK".
         */
        @JavascriptInterface
        public String load_chord_seq(String timeChord_seq) {

            // Commas split the text and empty pieces are skipped, so "c,,g" gives two tokens.
            // Spaces are kept, so "c, g" yields " g", which matches no name and ends the load with
            // "error".
            StringTokenizer stString = new StringTokenizer (timeChord_seq,",");

            // Clearing first means that a name from the previous sequence which is missing from
            // this one no longer resolves in play_chord.
            arr_chord.clear();
            boolean found;
            // Frees the chord samples kept in slots from 1 on before new ones are loaded. Slot 0
            // stays with the metronome tick.
            for(int ii=1; ii<sound.length; ii++){
                mySP.unload( sound[ii] );
            }

            int iii=1; // slot 0 holds the tick sound
            while (stString.hasMoreTokens()) {
                String chord = stString.nextToken();
                // At most one branch below matches a token, so iii rises by at most one per token
                // and growing the array by one slot is enough. With 11 tokens, slots 1 to 10 fill
                // the starting array of length 11; the eleventh token finds iii at 11 and grows
                // the array to length 12.
                if (iii == sound.length) sound = Arrays.copyOf(sound, iii + 1);

                // Reset for every token. It stays false only when no branch below matched.
                found = false;

                // A repeated token loads a second sample into a new slot, and put replaces the
                // stored id, so "c,c" fills slots 1 and 2 and maps "c" to the id in slot 2. The
                // names in each pair here load the same file ("bb" and "as" both load a3s), yet
                // each name gets its own slot and sample id.
                if( chord.equals("bb") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a3s, 1) ;
                    arr_chord.put("bb", sound[iii]);
                    iii++; found = true;
                }

                if( chord.equals("as") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a3s, 1) ;
                    arr_chord.put("as", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("ab") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g3s, 1) ;
                    arr_chord.put("ab", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("gs") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g3s, 1) ;
                    arr_chord.put("gs", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("gb") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.f3s, 1) ;
                    arr_chord.put("gb", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("fs") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.f3s, 1) ;
                    arr_chord.put("fs", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("eb") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.d3s, 1) ;
                    arr_chord.put("eb", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("ds") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.d3s, 1) ;
                    arr_chord.put("ds", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("db") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.c3s, 1) ;
                    arr_chord.put("db", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("cs") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.c3s, 1) ;
                    arr_chord.put("cs", sound[iii]);
                    iii++; found = true;
                }


                // Single-letter names load the file with 3 appended, so "g" loads g3, except "b",
                // which loads b2.
                if( chord.equals("g") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g3, 1) ;
                    arr_chord.put("g", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("f") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.f3, 1) ;
                    arr_chord.put("f", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("e") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.e3, 1) ;
                    arr_chord.put("e", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("d") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.d3, 1) ;
                    arr_chord.put("d", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("c") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.c3, 1) ;
                    arr_chord.put("c", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.b2, 1) ;
                    arr_chord.put("b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("a") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a3, 1) ;
                    arr_chord.put("a", sound[iii]);
                    iii++; found = true;
                }


                // Names that carry an octave digit load the raw file of exactly the same name, for
                // example "c4s" loads c4s. These names cover c5 down to f2.
                if( chord.equals("c5b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.c5b, 1) ;
                    arr_chord.put("c5b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("c5") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.c5, 1) ;
                    arr_chord.put("c5", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("b4s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.b4s, 1) ;
                    arr_chord.put("b4s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("b4b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.b4b, 1) ;
                    arr_chord.put("b4b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("b4") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.b4, 1) ;
                    arr_chord.put("b4", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("a4s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a4s, 1) ;
                    arr_chord.put("a4s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("a4b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a4b, 1) ;
                    arr_chord.put("a4b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("a4") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a4, 1) ;
                    arr_chord.put("a4", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("g4s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g4s, 1) ;
                    arr_chord.put("g4s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("g4b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g4b, 1) ;
                    arr_chord.put("g4b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("g4") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g4, 1) ;
                    arr_chord.put("g4", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("f4s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.f4s, 1) ;
                    arr_chord.put("f4s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("f4b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.f4b, 1) ;
                    arr_chord.put("f4b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("f4") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.f4, 1) ;
                    arr_chord.put("f4", sound[iii]);
                    iii++; found = true;
                }

                if( chord.equals("e4s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.e4s, 1) ;
                    arr_chord.put("e4s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("e4b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.e4b, 1) ;
                    arr_chord.put("e4b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("e4") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.e4, 1) ;
                    arr_chord.put("e4", sound[iii]);
                    iii++; found = true;
                }

                if( chord.equals("d4s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.d4s, 1) ;
                    arr_chord.put("d4s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("d4b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.d4b, 1) ;
                    arr_chord.put("d4b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("d4") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.d4, 1) ;
                    arr_chord.put("d4", sound[iii]);
                    iii++; found = true;
                }

                if( chord.equals("c4s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.c4s, 1) ;
                    arr_chord.put("c4s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("c4") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.c4, 1) ;
                    arr_chord.put("c4", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("c4b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.c4b, 1) ;
                    arr_chord.put("c4b", sound[iii]);
                    iii++; found = true;
                }


                if( chord.equals("b3s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.b3s, 1) ;
                    arr_chord.put("b3s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("b3") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.b3, 1) ;
                    arr_chord.put("b3", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("a3") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a3, 1) ;
                    arr_chord.put("a3", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("a3s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a3s, 1) ;
                    arr_chord.put("a3s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("b3b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.b3b, 1) ;
                    arr_chord.put("b3b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("g3") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g3, 1) ;
                    arr_chord.put("g3", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("g3s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g3s, 1) ;
                    arr_chord.put("g3s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("a3b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a3b, 1) ;
                    arr_chord.put("a3b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("f3") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.f3, 1) ;
                    arr_chord.put("f3", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("f3s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.f3s, 1) ;
                    arr_chord.put("f3s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("f3b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.f3b, 1) ;
                    arr_chord.put("f3b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("g3b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g3b, 1) ;
                    arr_chord.put("g3b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("e3") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.e3, 1) ;
                    arr_chord.put("e3", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("d3") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.d3, 1) ;
                    arr_chord.put("d3", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("d3s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.d3s, 1) ;
                    arr_chord.put("d3s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("e3s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.e3s, 1) ;
                    arr_chord.put("e3s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("e3b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.e3b, 1) ;
                    arr_chord.put("e3b", sound[iii]);
                    iii++; found = true;
                }

                if( chord.equals("c3") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.c3, 1) ;
                    arr_chord.put("c3", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("c3s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.c3s, 1) ;
                    arr_chord.put("c3s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("c3b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.c3b, 1) ;
                    arr_chord.put("c3b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("d3b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.d3b, 1) ;
                    arr_chord.put("d3b", sound[iii]);
                    iii++; found = true;
                }


                if( chord.equals("b2") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.b2, 1) ;
                    arr_chord.put("b2", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("b2s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.b2s, 1) ;
                    arr_chord.put("b2s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("a2") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a2, 1) ;
                    arr_chord.put("a2", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("a2s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a2s, 1) ;
                    arr_chord.put("a2s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("b2b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.b2b, 1) ;
                    arr_chord.put("b2b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("g2") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g2, 1) ;
                    arr_chord.put("g2", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("g2s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g2s, 1) ;
                    arr_chord.put("g2s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("a2b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.a2b, 1) ;
                    arr_chord.put("a2b", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("f2") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.f2, 1) ;
                    arr_chord.put("f2", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("f2s") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.f2s, 1) ;
                    arr_chord.put("f2s", sound[iii]);
                    iii++; found = true;
                }
                if( chord.equals("g2b") ) {
                    sound[iii] = mySP.load(MainActivity.this, R.raw.g2b, 1) ;
                    arr_chord.put("g2b", sound[iii]);
                    iii++; found = true;
                }



                // An unknown name stops the load at once with "error". Tokens before it stay
                // loaded and mapped, tokens after it are never read, and stream_id is not reset.
                // For "c,x,g", "c" gets slot 1, "x" triggers the error and "g" is never loaded.
                if(!found){
                    show_toast("chord un-match " + chord);
                    return "error";
                }

            }

            // Cleared so that the next play_chord skips its stop call, since the stream id it held
            // came from before this load.
            stream_id = -1;
            show_toast("Auto chord start");

            return "OK";
        }

        /**
         * Returns the whole text of a private file written by save_chord, or "load error: "
         * followed by the exception message.
         */
        @JavascriptInterface
        public String load(String file_name) {

            try {
                // Opens the file by bare name in the app's private files directory, where
                // save_chord writes. A missing file raises FileNotFoundException, which is an
                // IOException, so the page receives "load error: " and the message.
                FileInputStream fis = openFileInput(file_name);
                StringBuffer fileContent = new StringBuffer("");
                // Decodes as UTF-8, the charset save_chord writes.
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));
                String str;

                // readLine drops line endings and nothing puts them back, so a file holding "c,g"
                // and "am" on two lines returns "c,gam". A sequence saved on one line comes back
                // unchanged.
                while ((str = in.readLine()) != null){
                    fileContent.append(str);
                }

                in.close();
                fis.close();

                // An empty file returns an empty string.
                return fileContent.toString();
            }
            catch (IOException | IllegalArgumentException e){
                return "load error: " + e.getMessage();
            }

        }

        @JavascriptInterface
        public String load_dir(final String path) {
            // Takes whatever path the page passes, not the bare names that save_chord and load
            // use, so listing saved files needs the full path of the app's files directory.
            File f = new File(path);
            File[] files;
            // listFiles returns null when the path is not a directory or cannot be read. The next
            // line swaps in an empty array so the loop runs zero times. The order of the returned
            // names is not guaranteed.
            files = f.listFiles() ;
            if (files == null) files = new File[0];
            String listResult = "";
            for ( int i=0; i < files.length; i++){
                // Directories are left out. Each file name is followed by "::", so two files give
                // "x.txt::y.txt::" and an empty or missing directory gives "".
                if( !files[i].isDirectory() ) listResult += files[i].getName() + "::" ;
            }
            return listResult;

        }


        /**
         * Reports "OK" when the path was removed, or an error text otherwise.
         */
        @JavascriptInterface
        public String delete_file(String fp) {

            // Like load_dir, this takes a path rather than the bare file name that save_chord and
            // load use.
            File d = new File(fp);

            // delete returns false when the file is missing, when the path is a directory that
            // still has entries, or when the file cannot be removed. In each of these cases the
            // page gets the error text.
            if( d.delete() ) return "OK" ;
            else return "error : cannot delete file.";

        }

        /**
         * Shadows the activity's show_toast, so calls made inside this class use this version,
         * with the activity as context. The page can call it too.
         */
        @JavascriptInterface
        public void show_toast(String txt){
            // Shows a short toast with the activity as context. load_chord_seq, set_tick_speed and
            // the error paths in this class report through this method.
            Toast.makeText(MainActivity.this, txt, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void show_dialog(String txt){
            // Same dialog as the activity's show_dialog, but callable from the page. The builder
            // is given the outer activity because a dialog needs an activity context.
            new AlertDialog.Builder(MainActivity.this)
                .setTitle("Alert")
                .setMessage(txt)
                .setNeutralButton("Close", new DialogInterface.OnClickListener() {
                    // Empty for the same reason as in the activity's version: the Close button
                    // dismisses the dialog by itself.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
        }


    }

}
