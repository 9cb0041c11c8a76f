/*
 * Reads the whole config asset into one string and builds a Config from that text.
 */
package tordarel.westernmania.Helpers

import android.content.Context

import tordarel.westernmania.Models.Config
import tordarel.westernmania.utils.Constants

/**
 * Reads the app config shipped in assets (Constants.LOCAL_APP_CONFIG).
 */
object ConfigParser {
    @JvmStatic
    fun parseLocalConfig(context: Context): Config {
        // The reader is closed by use() even if reading throws. Nothing here catches a missing
        // asset, so its exception leaves parseLocalConfig.
        val json = context.assets.open(Constants.LOCAL_APP_CONFIG).bufferedReader().use { it.readText() }
        return Config(json)
    }
}
