/*
 * Launches with the caller's Intent unchanged and wraps the returned result code and intent in an
 * ActivityResult.
 */
package resultcontract

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult

class StartActivityContract : ActivityResultContract<Intent, ActivityResult>() {
    override fun createIntent(context: ComponentActivity, input: Intent): Intent {
        return input
    }

    override fun parseResult(intent: Intent?, resultCode: Int): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

}
