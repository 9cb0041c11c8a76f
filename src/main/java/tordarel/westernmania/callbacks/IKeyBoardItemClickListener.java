/*
 * Listener that receives the string of a pressed on-screen keyboard key.
 */
package tordarel.westernmania.callbacks;

public interface IKeyBoardItemClickListener {
    void onKeyClick(String key);
}
