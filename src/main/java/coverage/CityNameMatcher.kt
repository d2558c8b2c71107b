/*
 * Matches cities whose ASCII name contains the target, ignoring case and surrounding whitespace.
 */
package coverage

import java.util.Locale

internal class CityNameMatcher(private val target: String) : (City) -> Boolean {
    override fun invoke(city: City): Boolean {
        return city.asciiName.lowercase(Locale.US)
            .trim()
            .contains(target.lowercase(Locale.US).trim())
    }
}
