/*
 * Reads the tapped item from the adapter and passes it to the card's itemClick callback. The cast
 * to City happens only when a callback is set, and it fails if the item is not a City.
 */
package app.search

import android.view.View
import android.widget.AdapterView
import coverage.City
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchItemClickListener(
    private val searchCard: SearchCardView
) :
        AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        val item = parent.adapter.getItem(position)
        searchCard.itemClick?.let { it(item as City) }
    }
}
