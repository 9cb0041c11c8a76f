/*
 * Loads categories from a fixed remote endpoint through DataHelper on a background thread, then
 * hands the resulting list to the listener on the UI thread.
 */
package tordarel.westernmania.Helpers

import java.util.ArrayList

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import tordarel.westernmania.Models.Category
import tordarel.westernmania.callbacks.IDataLoadingCallBack

class LoadCategoriesTask(val listener: IDataLoadingCallBack<ArrayList<Category>>) {
    fun execute() {
        doAsync {
            val categories = DataHelper.getInstance().loadCategories("http://serv.moviecatalog.example/apis/api_classic.php")
            uiThread {
                listener.onFinish(categories)

            }
        }
    }
}
