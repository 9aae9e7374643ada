/*
 * Shadows SoundPool for MainActivityTest, keeping the base shadow's records of loads and plays
 * while noting each stream id sent to stop.
 */
package com.quarara.stave8;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's SoundPool shadow records loads and plays but not stops; this one also keeps the
 * stream ids passed to stop, so the tests can see stop_chord and stop_tick reach the pool.
 */
@Implements(SoundPool.class)
public class StopRecordingSoundPool extends ShadowSoundPool {

    /**
     * Ids are kept in call order, duplicates included, and the tests read the list directly.
     */
    final List<Integer> stopped = new ArrayList<>();

    @Implementation
    protected void stop(int streamId) {
        // The id is only recorded and no other stop behaviour runs.
        stopped.add(streamId);
    }
}
