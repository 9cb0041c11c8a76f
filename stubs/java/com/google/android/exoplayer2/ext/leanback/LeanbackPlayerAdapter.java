/*
 * Stand-in for ExoPlayer's leanback extension
 * (com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter, made for the 2.7 API that the
 * player stand-in gives): it drives leanback's PlayerAdapter.Callback from the player's events
 * (play state, prepared, buffering, duration, completion, errors) and reports the position every
 * update period while progress updating is enabled.
 */
package com.google.android.exoplayer2.ext.leanback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.leanback.media.PlayerAdapter;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Turns player state changes into leanback callback calls, firing the prepared callback only when
 * isPrepared flips, while a self-reposting runnable on the main looper pushes position updates
 * until it is disabled or the adapter is detached. Unlike ExoPlayer's adapter, it attaches no
 * video surface to a host.
 */
public final class LeanbackPlayerAdapter extends PlayerAdapter implements Player.EventListener {

    private final SimpleExoPlayer player;
    private final int updatePeriodMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            Callback callback = getCallback();
            callback.onCurrentPositionChanged(LeanbackPlayerAdapter.this);
            callback.onBufferedPositionChanged(LeanbackPlayerAdapter.this);
            handler.postDelayed(this, updatePeriodMs);
        }
    };
    private boolean reportedPrepared;

    public LeanbackPlayerAdapter(Context context, SimpleExoPlayer player, int updatePeriodMs) {
        this.player = player;
        this.updatePeriodMs = updatePeriodMs;
        player.addListener(this);
    }

    @Override
    public void onDetachedFromHost() {
        player.removeListener(this);
        handler.removeCallbacks(updateProgress);
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        handler.removeCallbacks(updateProgress);
        if (enabled) {
            handler.postDelayed(updateProgress, updatePeriodMs);
        }
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long positionInMs) {
        player.seekTo(positionInMs);
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    @Override
    public boolean isPlaying() {
        int state = player.getPlaybackState();
        return player.getPlayWhenReady() && (state == Player.STATE_BUFFERING || state == Player.STATE_READY);
    }

    @Override
    public boolean isPrepared() {
        int state = player.getPlaybackState();
        return state == Player.STATE_READY || state == Player.STATE_ENDED;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Callback callback = getCallback();
        if (reportedPrepared != isPrepared()) {
            reportedPrepared = isPrepared();
            callback.onPreparedStateChanged(this);
        }
        callback.onBufferingStateChanged(this, playbackState == Player.STATE_BUFFERING);
        callback.onDurationChanged(this);
        callback.onPlayStateChanged(this);
        if (playbackState == Player.STATE_ENDED) {
            callback.onPlayCompleted(this);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // ExoPlayer's adapter passes the exception's type as the error code; this stub always
        // passes 0 and the cause's text.
        getCallback().onError(this, 0, String.valueOf(error.getCause()));
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
        getCallback().onCurrentPositionChanged(this);
    }
}
