/*
 * Stand-in for ExoPlayer 2.7's SimpleExoPlayer (com.google.android.exoplayer2; the versions served
 * have another API). No device decodes or renders here: prepare() opens the media URL on a
 * background thread and takes its duration from the server's X-Content-Duration header (seconds);
 * an unreachable or refused URL ends in onPlayerError. The state goes BUFFERING -> READY, the
 * position advances on the Android clock (SystemClock) while playing, and STATE_ENDED is reported
 * when it reaches the duration. Events reach the listeners through the main looper.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Simulates playback with no decoding by keeping a position snapshot and the uptime at which it
 * was taken, so the current position is derived on each read. Every play, seek or state change
 * first refreezes that snapshot, then reschedules the single end check on the main looper. Unlike
 * ExoPlayer, which turns ready once enough media is buffered, this stub reads the whole body
 * before it reports READY.
 */
public class SimpleExoPlayer implements Player {

    private static final String DURATION_HEADER = "X-Content-Duration";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoRendererEventListener> videoListeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnded;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = -1;
    /** The position at positionTimeMs (SystemClock.uptimeMillis). */
    private long positionMs;
    private long positionTimeMs;
    /** Counts prepare() calls, so that the answer for an older media is dropped. */
    private int preparations;
    private boolean released;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
        videoListeners.add(listener);
    }

    /** No audio is rendered here, so there is nothing to report to it. */
    public void addAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void prepare(MediaSource mediaSource) {
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        final int preparation = ++preparations;
        durationMs = -1;
        freezePosition();
        positionMs = 0;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            try {
                long duration = fetchDuration(source);
                handler.post(() -> {
                    if (preparation == preparations && !released) {
                        durationMs = duration;
                        positionMs = Math.min(positionMs, durationMs);
                        setState(STATE_READY);
                        for (VideoRendererEventListener listener : videoListeners) {
                            // Passes a null surface, where ExoPlayer passes the Surface the first
                            // frame was rendered to.
                            listener.onRenderedFirstFrame(null);
                        }
                    }
                });
            } catch (IOException | RuntimeException e) {
                handler.post(() -> {
                    if (preparation == preparations && !released) {
                        setState(STATE_IDLE);
                        ExoPlaybackException error = new ExoPlaybackException(e);
                        for (Player.EventListener listener : listeners) {
                            listener.onPlayerError(error);
                        }
                    }
                });
            }
        }, "exoplayer-stand-in-loader").start();
    }

    private static long fetchDuration(ExtractorMediaSource source) throws IOException {
        HttpURLConnection connection = source.getDataSourceFactory().open(source.getUri().toString());
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // the media is read through; nothing decodes it here
            }
            String duration = connection.getHeaderField(DURATION_HEADER);
            if (duration == null) {
                throw new IOException("no " + DURATION_HEADER + " for " + source.getUri());
            }
            return Math.round(Double.parseDouble(duration) * 1000);
        } finally {
            connection.disconnect();
        }
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        freezePosition();
        this.playWhenReady = playWhenReady;
        scheduleEndCheck();
        dispatchStateChanged();
    }

    /** The duration in milliseconds, -1 while unknown. */
    public long getDuration() {
        // ExoPlayer gives C.TIME_UNSET rather than -1 while the duration is unknown.
        return durationMs;
    }

    public long getCurrentPosition() {
        if (!isAdvancing()) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - positionTimeMs);
    }

    public long getBufferedPosition() {
        return state == STATE_READY || state == STATE_ENDED ? durationMs : getCurrentPosition();
    }

    public void seekTo(long position) {
        freezePosition();
        positionMs = Math.max(0, durationMs < 0 ? position : Math.min(position, durationMs));
        if (state == STATE_ENDED && positionMs < durationMs) {
            state = STATE_READY;
            dispatchStateChanged();
        }
        scheduleEndCheck();
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        });
    }

    public void release() {
        released = true;
        handler.removeCallbacks(endCheck);
        listeners.clear();
        videoListeners.clear();
    }

    private boolean isAdvancing() {
        return playWhenReady && state == STATE_READY;
    }

    private void freezePosition() {
        positionMs = getCurrentPosition();
        positionTimeMs = SystemClock.uptimeMillis();
    }

    private void setState(int newState) {
        freezePosition();
        state = newState;
        scheduleEndCheck();
        dispatchStateChanged();
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (isAdvancing()) {
            handler.postDelayed(endCheck, Math.max(0, durationMs - positionMs));
        }
    }

    private void checkEnded() {
        if (isAdvancing() && getCurrentPosition() >= durationMs) {
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    private void dispatchStateChanged() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
            }
        });
    }
}
