/*
 * Exposes a mutable city list as a read-only List, without copying it.
 */
package coverage

class CityList(cityList: ArrayList<City>) {
    val cities: List<City> = cityList
}
