package tordarel.westernmania.Helpers

import android.content.Context

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import tordarel.westernmania.Models.Config
import tordarel.westernmania.callbacks.IDataLoadingCallBack

/**
 * A retriever class and manager for config object values.
 *
 * Loads the local config file asynchronously.
 * @see ConfigParser
 * @see Config
 */
open class ConfigManager {
    companion object {
        /**
         * Parses the local config off the UI thread and sends the parsed Config object
         * back to the callback on the UI thread.
         *
         * @param context The context used to read the local config
         * @param callback The callback handler to receive the parsed data
         */
        fun getConfig(context: Context, callback: IDataLoadingCallBack<Config>) {
            doAsync { // Background thread
                // Reading the local file stays on this background thread; only the finished Config
                // crosses to the UI thread, so the callback may touch views.
                val config: Config = ConfigParser.parseLocalConfig(context)
                uiThread { // UI Thread
                    callback.onFinish(config)
                }
            }
        }

    }
}
