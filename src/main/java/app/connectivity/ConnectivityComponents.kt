/*
 * Bundles the three collaborators the connectivity assistant job reads, stored as Any: the first
 * constructor fills them with repositories and an evaluator, the second with views, and
 * ConnectivityAssistantJob casts them back to the repository types, so it works only with the
 * first.
 */
package app.connectivity

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import evaluation.RecipeEvaluator
import task.stats.ConfigRepository
import task.stats.TaskResultsRepository

class ConnectivityComponents {
    val jobDataRepository: Any
    val configRepository: Any
    val recipeEvaluator: Any

    constructor(
        sharedJobDataRepository: TaskResultsRepository,
        recipeEvaluator: RecipeEvaluator,
        configRepository: ConfigRepository,
    ) {
        this.jobDataRepository = sharedJobDataRepository
        this.recipeEvaluator = recipeEvaluator
        this.configRepository = configRepository
    }

    constructor(layout: RelativeLayout, view: View, textView: TextView) {
        this.jobDataRepository = layout
        this.recipeEvaluator = view
        this.configRepository = textView
    }

}
