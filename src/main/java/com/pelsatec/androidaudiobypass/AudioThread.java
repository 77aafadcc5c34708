package com.pelsatec.androidaudiobypass;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioThread extends Thread {

    private static final int MAX_STREAMS = 100;
    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private static final int SRC_QUALITY = 0;

    private AssetManager assetManager;
    private SoundPool soundPool;
    private Context context;
    private Queue<AudioItem> q;
    /**
     * Volatile so the loop sees the flag set by terminate from another thread.
     */
    private volatile boolean stop = false;

    public AudioThread(Context context) {
        this.context = context;
        assetManager = this.context.getAssets();
        soundPool = new SoundPool(MAX_STREAMS, STREAM_TYPE, SRC_QUALITY);
        // A concurrent queue lets play add items from other threads while run removes them here.
        q = new ConcurrentLinkedQueue<>();
    }

    @Override
    public void run() {
        // Polls the queue and plays each queued sound on this thread
        while (!stop && !Thread.interrupted()) {
            // Only this loop removes from the queue, so a non-empty check means remove cannot
            // fail.
            if (q.size() > 0) {
                AudioItem ai = q.remove();
                // One volume drives both channels, and priority is fixed at 1.
                soundPool.play(ai.id, ai.vol, ai.vol, 1, ai.loop, ai.rate);
            }
        }
    }

    /**
     * Loads an audio file into the system
     *
     * @param soundFile the mp3/ogg asset path
     * @return the sound id to be used by the play method, or -1 if the file could not be opened
     */
    public int load(String soundFile) {
        AssetFileDescriptor afd = null;
        try {
            afd = assetManager.openFd(soundFile);
        } catch (IOException ioe) {
            System.out.println("Failed to load " + soundFile + ": " + ioe);
            return -1;
        }
        return soundPool.load(afd, 1);
    }

    /**
     * Queues the sound id for playback
     *
     * @param soundId which sound to play
     * @param leftVolume the volume to play at, between 0.0f to 1.0f; used for both speakers
     * @param rightVolume unused
     * @param priority unused
     * @param loop 0 for no loop, -1 for loop forever
     * @param rate setting the playback speed, 1.0f for normal rate
     * @return always -1, since playback happens later on this thread
     */
    public int play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        int streamId = -1;
        q.add(new AudioItem(soundId, leftVolume, loop, rate));
        System.out.println("AudioThread: Playing + " + soundId + " = " + streamId);
        return streamId;
    }

    public void terminate() {
        stop = true;
        try {
            // Waits for run to exit before the pool is released, so the loop never calls play on a
            // released SoundPool.
            join();
        } catch (InterruptedException ie) {
            // Restores the interrupt flag for the caller; the pool is still released even if the
            // wait was cut short.
            Thread.currentThread().interrupt();
        }
        soundPool.release();
        soundPool = null;
        assetManager = null;
    }

    public class AudioItem {
        public int id;
        public float vol;
        public int loop;
        public float rate;

        public AudioItem(int id, float vol, int loop, float rate) {
            this.id = id;
            this.vol = vol;
            this.loop = loop;
            this.rate = rate;
        }
    }
}
