/*
 * Listener for keyboard layout switches, identified by the integer constants declared here.
 */
package tordarel.westernmania.callbacks;

public interface IKeyboardTypeChangeListener {
    int ALL_CAP = 0;
    int ALL_LOW_CAP = 1;
    int ALL_NUMBER = 2;
    int ALL_SPEC_CHAR = 3;

    void onKeyTypeChange(int keyType);
}
