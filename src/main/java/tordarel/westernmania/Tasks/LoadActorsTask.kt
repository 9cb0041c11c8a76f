/*
 * Loads one item's actor names on a background thread, using the movie or TV-episode parser
 * according to isMovie, and hands them to the listener on the UI thread.
 */
package tordarel.westernmania.Tasks

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import tordarel.westernmania.Models.MovieItem
import tordarel.westernmania.callbacks.IDataLoadingCallBack
import tordarel.westernmania.utils.CategoriesParser

class LoadActorsTask(private val mMovieItem: MovieItem, val listener: IDataLoadingCallBack<Array<String>?>){

    fun execute(){
        doAsync {
            var actors: Array<String>? = null
            try {
                // A null isMovie makes !! throw; the catch below leaves actors null, so the
                // listener still runs with null.
                actors = if (mMovieItem.isMovie!!)
                    CategoriesParser.parseActorListForSpecifiedMovie(mMovieItem)
                else
                    CategoriesParser.parseActorListForSpecifiedTVShowEpisode(mMovieItem)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                listener.onFinish(actors)
            }
        }
    }
}
