/*
 * Tests AudioThread under Robolectric: loading assets by name, queued playback on its background
 * thread, and shutdown. Reflection reads the private soundPool and queue fields, and the shadow
 * pool's list of played sounds shows what the thread actually played.
 */
package com.pelsatec.androidaudiobypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.media.SoundPool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioThreadTest {

    /**
     * JUnit makes a new test-class instance per test, so each test gets its own AudioThread.
     */
    private final AudioThread audio = new AudioThread(RuntimeEnvironment.getApplication());

    @Test
    public void loadGivesAnIdOrMinusOneForAMissingAsset() {
        assertNotEquals(-1, audio.load("beep.wav"));
        assertEquals(-1, audio.load("missing.wav"));
    }

    @Test
    public void playQueuesAndTheThreadPlaysInOrder() throws Exception {
        int id = audio.load("beep.wav");
        SoundPool pool = ReflectionHelpers.getField(audio, "soundPool");
        List<Playback> played = ReflectionHelpers.getField(Shadows.shadowOf(pool), "playedSounds");
        audio.start();
        // play only queues and returns -1. The expected playbacks below use the first volume for
        // both channels and priority 1, whatever the second and fourth arguments are.
        assertEquals(-1, audio.play(id, 0.5f, 0.2f, 3, 0, 1.0f));
        assertEquals(-1, audio.play(id, 0.9f, 0.1f, 5, -1, 2.0f));
        // Polls at most 500 times at 10 ms, about five seconds, stopping once two sounds are
        // recorded.
        for (int i = 0; i < 500 && played.size() < 2; i++) {
            Thread.sleep(10);
        }
        audio.terminate();
        assertEquals(Arrays.asList(new Playback(id, 0.5f, 0.5f, 1, 0, 1.0f),
                new Playback(id, 0.9f, 0.9f, 1, -1, 2.0f)), played);
    }

    @Test
    public void terminateEndsTheThread() throws Exception {
        Queue<AudioThread.AudioItem> q = ReflectionHelpers.getField(audio, "q");
        q.addAll(Collections.nCopies(100000, audio.new AudioItem(audio.load("beep.wav"), 1f, 0, 1f)));
        audio.start();
        // Waits until the thread has taken an item, so terminate runs while nearly 100000 items
        // remain queued.
        while (q.size() == 100000) {
            Thread.sleep(1);
        }
        audio.terminate();
        // Passes only if terminate returns after the thread has ended, despite the backlog.
        assertFalse(audio.isAlive());
    }
}
