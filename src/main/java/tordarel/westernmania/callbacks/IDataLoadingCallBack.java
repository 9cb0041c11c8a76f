/*
 * Generic callback that hands a loaded result of type T back to its caller.
 */
package tordarel.westernmania.callbacks;

public interface IDataLoadingCallBack<T> {
    void onFinish(T output);
}
