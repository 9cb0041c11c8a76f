/*
 * Parses the grid of TV items for one series on a background thread and delivers the list to the
 * listener on the UI thread; each execute call starts a new load.
 */
package tordarel.westernmania.Tasks

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import tordarel.westernmania.Models.MovieItem
import tordarel.westernmania.callbacks.IDataLoadingCallBack
import tordarel.westernmania.utils.CategoriesParser

class LoadTVGridMoviesTask(private val seriesName: String, private val background: String,
                           private val listener: IDataLoadingCallBack<java.util.ArrayList<MovieItem>?>){

    fun execute(){
        doAsync {
            // Any failure is caught, so the listener is still called on the main thread, with null.
            var movies: java.util.ArrayList<MovieItem>? = null
            try {
                // Both constructor values go to the parser unchanged; this task adds no checks of
                // its own.
                movies = CategoriesParser.parseTVItems(seriesName,background)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                listener.onFinish(movies)
            }
        }
    }
}
