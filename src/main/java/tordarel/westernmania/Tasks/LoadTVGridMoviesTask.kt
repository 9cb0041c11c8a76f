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
            // No failure is caught here, so if parsing throws, uiThread is never reached and the
            // listener is not called.
            val movies = CategoriesParser.parseTVItems(seriesName,background)

            uiThread {
                listener.onFinish(movies)
            }
        }
    }
}
