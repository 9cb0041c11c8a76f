/*
 * Drives a Leanback transport-controls row from an ExoPlayer LeanbackPlayerAdapter and adds
 * 10-second rewind and fast-forward seeks. Player events arrive at mAdapterCallback, which updates
 * the controls row's duration, position and buffered position and forwards size, error and
 * buffering events to the host's PlayerCallback. Size, error and buffering state are cached in
 * fields, so a host that attaches later gets them replayed on attach, and detaching clears the
 * cached error. Each progress update also reports the raw position to an optional
 * IVideoPositionChangeListener.
 */
package tordarel.westernmania.player;

import android.content.Context;
import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter;

import java.util.concurrent.TimeUnit;

import tordarel.westernmania.callbacks.IVideoPositionChangeListener;

/**
 * VideoPlayerGlue for a Fast Forward and Rewind controls.
 */
public class VideoPlayerGlue extends PlaybackTransportControlGlue<LeanbackPlayerAdapter> {

    private static final long TEN_SECONDS = TimeUnit.SECONDS.toMillis(10);
    boolean mBuffering;
    int mErrorCode;
    boolean mErrorSet;
    String mErrorMessage;
    /**
     * Zero means no size has been reported yet; the size is replayed to a host only when both
     * values are non-zero.
     */
    int mVideoWidth, mVideoHeight;
    PlaybackGlueHost.PlayerCallback mPlayerCallback;
    private IVideoPositionChangeListener mListener;

    public VideoPlayerGlue(Context context, LeanbackPlayerAdapter playerAdapter) {
        super(context, playerAdapter);
        mVideoWidth = mVideoHeight = 0;
        mBuffering = false;
        mErrorSet = false;
        // mAdapterCallback is a field initializer and is already built here, because initializers
        // run after super() returns. Registering it routes every player event through this class.
        getPlayerAdapter().setCallback(mAdapterCallback);
    }

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        // No primary actions are shown.
    }

    @Override
    protected void onCreateSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
        super.onCreateSecondaryActions(secondaryActionsAdapter);
    }

    @Override
    public void onActionClicked(Action action) {
        if (shouldDispatchAction(action)) {
            dispatchAction(action);
        }
    }

    // No custom actions are dispatched.
    private boolean shouldDispatchAction(Action action) {
        return false;
    }

    private void dispatchAction(Action action) {
        if (action instanceof PlaybackControlsRow.MultiAction) {
            PlaybackControlsRow.MultiAction multiAction = (PlaybackControlsRow.MultiAction) action;
            multiAction.nextIndex();
            notifyActionChanged(multiAction,
                    (ArrayObjectAdapter) getControlsRow().getSecondaryActionsAdapter());
        }
    }

    private void notifyActionChanged(
            PlaybackControlsRow.MultiAction action, ArrayObjectAdapter adapter) {
        if (adapter != null) {
            int index = adapter.indexOf(action);
            if (index >= 0) {
                adapter.notifyArrayItemRangeChanged(index, 1);
            }
        }
    }

    final PlayerAdapter.Callback mAdapterCallback = new PlayerAdapter.Callback() {
        @Override
        public void onPlayStateChanged(PlayerAdapter wrapper) {
            VideoPlayerGlue.this.onPlayStateChanged();
        }

        @Override
        public void onCurrentPositionChanged(PlayerAdapter adapter) {
            VideoPlayerGlue.this._onUpdateProgress();
        }

        @Override
        public void onBufferedPositionChanged(PlayerAdapter adapter) {
            VideoPlayerGlue.this._onUpdateBufferedProgress();
        }

        @Override
        public void onDurationChanged(PlayerAdapter adapter) {
            VideoPlayerGlue.this._onUpdateDuration();
        }

        @Override
        public void onPlayCompleted(PlayerAdapter wrapper) {
            VideoPlayerGlue.this.onPlayCompleted();
        }

        @Override
        public void onPreparedStateChanged(PlayerAdapter wrapper) {
            VideoPlayerGlue.this.onPreparedStateChanged();
        }

        @Override
        public void onVideoSizeChanged(PlayerAdapter adapter, int w, int h) {
            // Cached so that a host attaching after this event still receives the size.
            mVideoWidth = w;
            mVideoHeight = h;
            if (mPlayerCallback != null) {
                mPlayerCallback.onVideoSizeChanged(w, h);
            }
        }

        @Override
        public void onError(PlayerAdapter adapter, int errorCode, String errorMessage) {
            // Kept until detach so that a later host is told about the error when it attaches.
            mErrorSet = true;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            if (mPlayerCallback != null) {
                mPlayerCallback.onError(errorCode, errorMessage);
            }
        }

        @Override
        public void onBufferingStateChanged(PlayerAdapter adapter, boolean start) {
            mBuffering = start;
            if (mPlayerCallback != null) {
                mPlayerCallback.onBufferingStateChanged(start);
            }
        }
    };

    private void _onUpdateDuration() {
        if (getControlsRow() != null) {
            // Reports -1 while the adapter is not prepared, so the row shows no duration yet.
            getControlsRow().setDuration(getPlayerAdapter().isPrepared() ? getPlayerAdapter().getDuration() : -1);
        }
    }

    private void _onUpdateBufferedProgress() {
        if (getControlsRow() != null) {
            getControlsRow().setBufferedPosition(getPlayerAdapter().getBufferedPosition());
        }
    }

    private void _onUpdateProgress() {
        if (getControlsRow() != null) {
            long currentPosition = getPlayerAdapter().getCurrentPosition();
            // The row gets -1 until the adapter is prepared, but the listener always receives the
            // adapter's raw position.
            getControlsRow().setCurrentPosition(getPlayerAdapter().isPrepared() ? currentPosition : -1);
            if (mListener != null) {
                mListener.onPositionChange(currentPosition);
            }
        }
    }

    @Override
    protected void onAttachedToHost(PlaybackGlueHost host) {
        super.onAttachedToHost(host);
        // The host's callback is only available once attached, so all forwarding before this point
        // only updates the cached fields.
        mPlayerCallback = getHost().getPlayerCallback();
        onAttachHostCallback();
    }

    private void onAttachHostCallback() {
        if (mPlayerCallback != null) {
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                mPlayerCallback.onVideoSizeChanged(mVideoWidth, mVideoHeight);
            }
            if (mErrorSet) {
                mPlayerCallback.onError(mErrorCode, mErrorMessage);
            }
            // Buffering state is always replayed, even when false, so the new host starts in the
            // right state.
            mPlayerCallback.onBufferingStateChanged(mBuffering);
        }
    }

    private void onDetachHostCallback() {
        // Clearing the error stops a stale error from being replayed to the next host that
        // attaches.
        mErrorSet = false;
        mErrorCode = 0;
        mErrorMessage = null;
        if (mPlayerCallback != null) {
            mPlayerCallback.onBufferingStateChanged(false);
        }
    }

    @Override
    protected void onDetachedFromHost() {
        super.onDetachedFromHost();
        onDetachHostCallback();
        // Cleared only after onDetachHostCallback, which still needs the callback to send the
        // final buffering-off event.
        mPlayerCallback = null;
        getPlayerAdapter().onDetachedFromHost();

        getPlayerAdapter().setProgressUpdatingEnabled(false);
    }

    public void rewind() {
        // Clamped at the start, e.g. position 4000 gives -6000, which becomes 0.
        long newPosition = getCurrentPosition() - TEN_SECONDS;
        newPosition = (newPosition < 0) ? 0 : newPosition;
        getPlayerAdapter().seekTo(newPosition);
    }

    public void fastForward() {
        // A duration of -1 means it is not known yet, so no seek is made. Otherwise the target is
        // clamped at the end, e.g. position 95000 with duration 100000 gives 105000, which becomes
        // 100000.
        if (getDuration() > -1) {
            long newPosition = getCurrentPosition() + TEN_SECONDS;
            newPosition = (newPosition > getDuration()) ? getDuration() : newPosition;
            getPlayerAdapter().seekTo(newPosition);
        }
    }

    /**
     * Passing null stops position reports, because _onUpdateProgress checks for null.
     */
    public void setVideoPositionListener(IVideoPositionChangeListener listener) {
        mListener = listener;
    }
}
