package app.config

import kotlin.random.Random

interface ProbabilityWeighted {
    val probability: Int

    object ConfigPicker {
        // Picks a config at random, weighted by each config's percentage weight; falls back to a uniform pick.
        @JvmStatic
        fun <T : ProbabilityWeighted> pick(list: List<T>): T {
            // Non-positive weights are dropped so they claim no range. The remaining weights are
            // positive, so running totals strictly rise and no map key is overwritten.
            val sum = sumOfConfigProbabilities(list.filter { it.probability > 0 })

            // Weights 20 and 30 give keys 20 and 50. Rolls 51-100 return null and fall back to a
            // uniform pick over the whole list, zero weights included. An empty list throws here.
            return findConfigBasedProbability(sum) ?: list.random()
        }

        private fun <T : ProbabilityWeighted> findConfigBasedProbability(configProbabilityMap: Map<Int, T>): T? {
            // The roll is 1..100, so any running total past 100 is never reached.
            val randomVal = Random.nextInt(100) + 1
            // HashMap is unordered; sorting makes the first key at or above the roll win.
            for (prob in configProbabilityMap.toSortedMap()) {
                if (randomVal <= prob.key) { // If randomVal <= key then key is upperbound of range
                    return prob.value
                }
            }
            return null
        }

        private fun <T : ProbabilityWeighted> sumOfConfigProbabilities(listOfConfigs: List<T>): Map<Int, T> {
            val configProbabilityMap = HashMap<Int, T>()
            var rollingTotal = 0
            for (i in listOfConfigs.sortedBy { it.probability }) {
                rollingTotal += i.probability
                configProbabilityMap[rollingTotal] = i
            }

            return configProbabilityMap
        }
    }
}
