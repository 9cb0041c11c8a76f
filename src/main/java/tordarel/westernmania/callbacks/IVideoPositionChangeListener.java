/*
 * Listener that receives the playback position each time the player reports one.
 */
package tordarel.westernmania.callbacks;

public interface IVideoPositionChangeListener {
    void onPositionChange(long position);
}
