/*
 * Builds a shareable speed-test card from one result row and then exports it as an image. The
 * constructor inflates the share layout into the given parent and sets up the download, upload and
 * ping gauges. It also sets the header texts and fills up to six tested-app slots from JSON stored
 * in the result. shareCard later renders the card content to a PNG in the cache and opens a share
 * chooser through a FileProvider URI. bindSpeedToCircle picks kbps, Mbps or Gbps for a gauge and
 * scales its maximum to match.
 */
package app.sharecard

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import org.json.JSONArray
import org.json.JSONObject
import performance.rating.Rating
import results.ResultItem
import testedapps.TestedApp

class ShareCardBuilder(
    val context: Context,
    parentView: ViewGroup,
    speedTestResultRow: ResultItem
) {
    val speedTestName = speedTestResultRow.result.networkName

    val downloadBps = speedTestResultRow.result.downloadSpeed
    val uploadBps = speedTestResultRow.result.uploadSpeed
    val pingMs = speedTestResultRow.result.latency

    val downloadColor = speedTestResultRow.downloadColor
    val uploadColor = speedTestResultRow.uploadColor
    val pingColor = speedTestResultRow.pingColor

    /**
     * The AWESOME requirement divided by 1000 becomes the gauge maximum, so 50000 gives 50f;
     * bindSpeedToCircle then rescales it to the unit chosen for the value.
     */
    val downloadMbps = speedTestResultRow.performanceRequirements.requirementFor(Rating.AWESOME).minDownload / 1000f
    val uploadMbps = speedTestResultRow.performanceRequirements.requirementFor(Rating.AWESOME).minUpload / 1000f

    val testDateMillis = speedTestResultRow.result.time

    val downloadPerformance = speedTestResultRow.downloadPerformance
    val uploadPerformance = speedTestResultRow.uploadPerformance
    val pingPerformance = speedTestResultRow.pingPerformance

    /**
     * Locale.US keeps English month names and AM/PM markers whatever the device locale is.
     */
    val dateFormat = SimpleDateFormat("dd MMM yyyy h:mm a", Locale.US)

    var layoutPassCount = 0
    var layoutPassLimit = 0
    val testedApps = mutableListOf<TestedApp>()

    val shareLayout: View

    lateinit var circleDownload: Circle
    lateinit var circleUpload: Circle
    lateinit var circlePing: Circle

    init {
        val layoutInflater = LayoutInflater.from(context)

        // With attachToRoot true, inflate returns parentView itself, so shareLayout and every
        // findViewById on it search the whole parent, not only the inflated layout.
        shareLayout = layoutInflater.inflate(
            R.layout.layout_share,
            parentView, true
        )

        val layout = shareLayout.findViewById<ConstraintLayout>(R.id.layout_share_content)

        //collect tested apps
        val testedAppsInfo = speedTestResultRow.result.name

        // The JSON must hold an "apps" array whose entries have name, icon_path and performance
        // strings. A missing key, a wrong type or an unknown Rating name throws out of the
        // constructor.
        if (testedAppsInfo != null) {
            val jsonObj = JSONObject(testedAppsInfo as String)

            val appsArr = jsonObj.get("apps") as JSONArray
            val appsArrSize = appsArr.length()
            for (i in 0 until appsArrSize) {
                val appJson = appsArr.getJSONObject(i)

                val name = appJson.get("name") as String
                val iconPath = appJson.get("icon_path") as String
                val performance = Rating.valueOf(appJson.get("performance") as String)
                testedApps.add(
                    TestedApp(name, iconPath, performance)
                )
            }

        }


        // The listener is handed this builder while it is still being built, so it is registered
        // before any view below is filled in.
        shareLayout.viewTreeObserver.addOnGlobalLayoutListener(ShareLayoutListener(this))

        circleDownload = shareLayout.findViewById(R.id.cDownload)
        circleDownload.setColor(downloadColor)
        val rtvDownload = shareLayout.findViewById<CircularTextView>(R.id.ctvDownload)
        rtvDownload.setPerformance(downloadPerformance)

        circleUpload = shareLayout.findViewById(R.id.cUpload)
        circleUpload.setColor(uploadColor)
        val rtvUpload = shareLayout.findViewById<CircularTextView>(R.id.ctvUpload)
        rtvUpload.setPerformance(uploadPerformance)

        circlePing = shareLayout.findViewById(R.id.cPing)
        circlePing.setColor(pingColor)
        val rtvPing = shareLayout.findViewById<CircularTextView>(R.id.ctvPing)
        rtvPing.setPerformance(pingPerformance)

        //populate circles
        bindSpeedToCircle(circleDownload, downloadMbps, downloadBps)
        bindSpeedToCircle(circleUpload, uploadMbps, uploadBps)

        // Ping goes to its gauge as a raw number, with no unit or maximum chosen here.
        circlePing.setValue(pingMs.toFloat())


        //set text
        shareLayout.findViewById<TextView>(R.id.share_header_text).setText(
            String.format(
                context.getText(R.string.share_network_name).toString(),
                speedTestName
            )
        )


        // Counts every parsed app, even though at most six are shown.
        val numberOfApps = testedApps.size
        val date = dateFormat.format(Date(testDateMillis))

        // share_date_apps takes the app count first and the formatted date second.
        shareLayout.findViewById<TextView>(R.id.tested_with_x_apps_header).setText(
            String.format(
                context.getText(R.string.share_date_apps).toString(),
                numberOfApps,
                date
            )
        )


        //populate list of apps
        if (numberOfApps > 2) {
            // Fewer than three apps leave the group untouched. Three apps use app2, app3 and app5,
            // four use app2 to app5, and five use app1 to app5. Six or more are cut to the first
            // six in app1 to app6, so each list is exactly as long as the apps passed in.
            populateTestedAppsGroup(
                if (numberOfApps > 6) testedApps.subList(0, 6) else testedApps,
                when (numberOfApps) {
                    3 -> listOf(R.id.app2, R.id.app3, R.id.app5)
                    4 -> listOf(R.id.app2, R.id.app3, R.id.app4, R.id.app5)
                    5 -> listOf(R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5)
                    else -> listOf(R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5, R.id.app6)
                }
            )
        }

    }

    /**
     * Makes the group visible, then binds app i to the slot id at appLayouts[i]. It relies on the
     * caller giving at least as many ids as apps.
     */
    private fun populateTestedAppsGroup(
        testedApps: List<TestedApp>, appLayouts: List<Int>
    ) {
        shareLayout.findViewById<Group>(R.id.testedAppsGroup).setVisibility(View.VISIBLE)
        testedApps.forEachIndexed { i, app ->
            val appLayout = shareLayout.findViewById<ConstraintLayout>(appLayouts[i])

            // The icon is looked up by name among this package's drawables; an unknown name, or
            // missing resources, gives 0.
            val resourceId =
                context.resources?.getIdentifier(app.iconPath, "drawable", context.packageName)
                    ?: 0

            appLayout.visibility = View.VISIBLE

            appLayout.findViewById<ImageView>(R.id.ivAppLogo)?.setImageResource(resourceId)

            // The when is used as a value, so it must cover every Rating; a new Rating will not
            // compile until it gets a drawable here.
            appLayout.findViewById<ImageView>(R.id.ivAppPerformance)?.setImageResource(
                when (app.performance) {
                    Rating.AWESOME -> R.drawable.shape_circle_awesome
                    Rating.VERY_GOOD -> R.drawable.shape_circle_very_good
                    Rating.OK -> R.drawable.shape_circle_ok
                    Rating.POOR -> R.drawable.shape_circle_poor
                    Rating.ROCKET -> R.drawable.shape_circle_rocket
                }
            )

        }

    }

    /**
     * Draws the card into a PNG in the app's cache and offers it to the apps that take an image.
     */
    fun shareCard() {
        val card = shareLayout.findViewById<View>(R.id.layout_share_content)
        // A card that has not been laid out yet is measured at exactly 1080 wide and at most 1080
        // high, then laid out so its width and height become non-zero.
        val width = if (card.width > 0) card.width else 1080
        val height = if (card.height > 0) card.height else 1080
        if (card.width == 0) {
            card.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
            )
            card.layout(0, 0, card.measuredWidth, card.measuredHeight)
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1080 card needs 4,665,600 bytes.
        val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        val dir = File(context.cacheDir, "share")
        dir.mkdirs()
        // The file name is fixed, so each share overwrites the previous image.
        val file = File(dir, "speedtest_result.png")
        // use closes the stream even if compress throws; PNG is lossless, so the quality of 100
        // has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The authority must match a FileProvider declared for this package whose paths cover
        // cache/share, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".share", file)
        // The read grant lets the receiving app open the content URI without file access of its
        // own.
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // NEW_TASK lets the chooser start when context is not an Activity.
        val chooser = Intent.createChooser(intent, context.getString(R.string.share_title))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    companion object {
        /**
         * Picks the unit from the size of valueBps and divides the value and the maximum by the
         * same factor. For example, 850 shows 850 kbps against a maximum of 50000 when
         * performanceOfAcceptableSpeedMb is 50. 45600 shows 45.6 Mbps against 50, and 1500000
         * shows 1.5 Gbps against 0.05.
         */
        fun bindSpeedToCircle(circle: Circle, performanceOfAcceptableSpeedMb: Float, valueBps: Long){
            val valueFloat = valueBps.toFloat()
            when {
                valueFloat < 1000f -> {
                    //progress and small text in kbps
                    circle.setNumberFormat(NumberFormat.getIntegerInstance(Locale.US))

                    // Multiplying by 1000 puts the maximum in the same unit as the value shown.
                    circle.setMaxValue(performanceOfAcceptableSpeedMb*1000)
                    circle.setUnit(circle.context.getString(R.string.kbps))
                    circle.setValue(valueFloat)
                }
                valueFloat < 1000000f -> {
                    //check if we will need decimal digit
                    if(valueFloat/1000f >= 100f){
                        circle.numberFormat = DecimalFormat("0")
                    }else{
                        circle.numberFormat = DecimalFormat(circle.numberPattern)
                    }
                    circle.setMaxValue(performanceOfAcceptableSpeedMb)
                    circle.setUnit(circle.context.getString(R.string.mbps))
                    circle.setValue(valueFloat/1000f)
                }
                else -> {
                    if(valueFloat/1000000f >= 100f){
                        circle.numberFormat = DecimalFormat("0")
                    }else{
                        circle.numberFormat = DecimalFormat(circle.numberPattern)
                    }
                    // Dividing by 1000 gives the maximum in Gbps, so 50 becomes 0.05.
                    circle.setMaxValue(performanceOfAcceptableSpeedMb/1000)
                    circle.setUnit(circle.context.getString(R.string.gbps))
                    circle.setValue(valueFloat/1000000f)
                }
            }
        }
    }
}
