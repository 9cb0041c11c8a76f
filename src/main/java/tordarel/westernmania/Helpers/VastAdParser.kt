/*
 * Fetches ad data over the network on background threads and delivers results to callbacks on the
 * UI thread. parse builds a Vast from the first object of a JSON array response, or gives null on
 * empty or failing input. parseVastUrl tries URLs in order, one fetch per round, and tracks its
 * place in a shared counter.
 */
package tordarel.westernmania.Helpers

import android.text.TextUtils
import android.util.Log

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray

import tordarel.westernmania.Models.Vast
import tordarel.westernmania.callbacks.IDataLoadingCallBack
import tordarel.westernmania.utils.NetworkUtils

class VastAdParser {
    companion object {
        /**
         * Index of the URL parseVastUrl is fetching; it is shared by all calls and reset to 0 when
         * a run ends.
         */
        private var URL_INDEX: Int = 0
        private const val INVALID_VAST_RESPONSE_LEN: Int = 500

        private fun parseVastAPI(url: String): Vast? {

            try {

                val response = NetworkUtils.fetchContent(url)

                // A null or empty response gives null without parsing.
                return if (TextUtils.isEmpty(response)) {
                    null
                } else {
                    val child = JSONArray(response).getJSONObject(0)
                    /*
                       We parse only JSON Array pre_roll, mid_roll, post_roll, interval
                    */
                    val pre_roll = child.getJSONArray("preroll")
                    val mid_roll = child.getJSONArray("midroll")
                    val post_roll = child.getJSONArray("postroll")
                    // Only interval is optional; a missing preroll, midroll or postroll key
                    // throws, and the catch returns null.
                    var interval: JSONArray? = null
                    if (child.has("interval")) {
                        interval = child.getJSONArray("interval")
                    }

                    Vast(pre_roll, mid_roll, post_roll, interval)

                }

            } catch (e: Exception) {
                Log.e("SDK_LOG", ">>>>> Error: " + e.localizedMessage)

                return null
            }

        }


        fun parse(url: String, callBack: IDataLoadingCallBack<Vast>) {
            doAsync {
                val vast = parseVastAPI(url)
                uiThread {
                    callBack.onFinish(vast)
                }
            }
        }





        fun parseVastUrl(urls: List<String>, callback: IDataLoadingCallBack<String>) {

            doAsync {
                val response = NetworkUtils.fetchContent(urls.get(URL_INDEX))
                uiThread {
                    Log.d(">>>>>>RESPONSE ", "" + response)
                    // With three URLs whose first two responses are 500 characters or shorter, the
                    // index goes 0, 1, 2, then equals size - 1, so the callback gets null and the
                    // index resets.
                    if (response != null && response.length > INVALID_VAST_RESPONSE_LEN) {
                        URL_INDEX = 0
                        callback.onFinish(response)
                    } else if (urls.size - 1 == URL_INDEX) {
                        URL_INDEX = 0
                        callback.onFinish(null)
                    } else {
                        URL_INDEX += 1
                        parseVastUrl(urls, callback)
                    }
                }
            }
        }


    }
}
