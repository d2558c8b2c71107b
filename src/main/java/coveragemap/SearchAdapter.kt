/*
 * Feeds an autocomplete dropdown: the base adapter holds the full city list, but count and items
 * come from shown, which stays empty until the filter runs. Each pass keeps the cities
 * CityNameMatcher accepts for the typed text, orders them with CityDistanceComparator around
 * coordinates, and publishes them as the new shown list.
 */
package coveragemap

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import coverage.City
import coverage.CityDistanceComparator
import coverage.CityList
import coverage.CityNameMatcher


/**
 * Suggestions of the city search: the cities whose name holds the typed text, nearest to
 * [coordinates] (the map's centre) first.
 */
class SearchAdapter(context: Context, private val cityList: CityList) :
    ArrayAdapter<City>(context, android.R.layout.simple_dropdown_item_1line, cityList.cities as MutableList<City>) {

    /**
     * Starts at a default City's coordinates; setting it changes the order of later filter passes
     * only.
     */
    var coordinates: LatLng = City().let { LatLng(it.latitude, it.longitude) }

    private var shown: List<City> = emptyList()

    override fun getCount() = shown.size

    override fun getItem(position: Int) = shown[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The base class fills the row from getItem, which reads shown; its text is then replaced
        // by name and display name.
        val view = super.getView(position, convertView, parent) as TextView
        val city = getItem(position)
        view.text = "${city.name}, ${city.displayName}"
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        // Runs on the filter's worker thread and reads coordinates there; a null constraint is
        // matched as empty text.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val matches = cityList.cities
                .filter(CityNameMatcher(constraint?.toString() ?: ""))
                .sortedWith(CityDistanceComparator(coordinates))
            return FilterResults().apply {
                values = matches
                count = matches.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // Runs on the main thread, replacing the list wholesale before the dropdown is told to
            // redraw.
            shown = results.values as List<City>
            notifyDataSetChanged()
        }

        // The city's name is the text put into the search field when a suggestion is picked.
        override fun convertResultToString(resultValue: Any?) = (resultValue as City).name
    }
}
