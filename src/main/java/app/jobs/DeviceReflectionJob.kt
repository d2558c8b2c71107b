/*
 * Runs a one-shot device survey. It first reads the reflection settings from the config lambda. If
 * they are missing, it reports a CONFIGURATION_NOT_PROVIDED error at once. Otherwise it builds a
 * JSON tree of build details, hardware figures, system feature flags and reflected system objects,
 * and hands it to ReflectionOutput.publish. The JsonReportCallback wrapped into the Reflector is
 * given this job, the start time, the name and the task id. reportResult turns a JSON object into
 * a ReflectionResult and signals progress, then finish. It calls the config lambda again for each
 * identity field.
 */
package app.jobs

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.CarrierConfigManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.device2.AppInfo
import app.device2.DeviceSdk
import job.BaseJob
import files.SysFiles
import common.JobIdFactory
import output.ReflectionOutput
import reflection.ReflectionFailure
import reflection.ReflectionFilter
import reflection.Reflector
import reflection.ReflectorSettings
import reflection.SensorReadingListener
import reflection.ServiceProvider
import reflection.SystemFeatures
import results.ReflectionResult
import runner.ReflectionRunnerCallback
import task.stats.DateTimeRepository
import util.toStringList
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The reflection job's settings ([taskConfig]'s reflection config) and the identity of the config
 * they came from, which its result reports.
 */
class ReflectionJobConfig(
    val taskConfig: app.config.MeasurementConfig,
    val configSource: String,
    val configId: Int,
    val configVersion: Int,
    val configName: String
)

/**
 * Takes its config as a lambda, so start and reportResult each see whatever the lambda returns
 * when they run, not a value fixed at construction.
 */
class DeviceReflectionJob(
    private val context: Application,
    private val dateTimeRepository: DateTimeRepository,
    private val deviceSdk: DeviceSdk,
    private val parentApplication: AppInfo,
    private val attemptCount: Int,
    jobIdFactory: JobIdFactory,
    private val config: () -> ReflectionJobConfig
) : BaseJob(
    jobIdFactory
) {
    /**
     * Reported verbatim as the SDK version field of every ReflectionResult.
     */
    private val sdkVersion = "84.3.1"
    /**
     * Name of the REFLECTION test type, used by jobName() and passed with every listener callback.
     */
    private val reflectionName = TestType.REFLECTION.name
    /**
     * Assigned only inside reportResult; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var reflectionResult: ReflectionResult

    override fun start(
        inputTaskId: Long,
        jobName: String,
        owner: String,
        jobStartedAutomatically: Boolean
    ) {
        // Base bookkeeping runs before the config is read, so it happens even on the
        // missing-config path.
        super.start(inputTaskId, jobName, owner, jobStartedAutomatically)
        // Wall-clock start time, given to the result on both the error path and the callback path.
        val startTime = System.currentTimeMillis()
        // Read once here; the rest of start uses this snapshot and shadows the property of the
        // same name.
        val config = config()
        val reflectionConfig = config.taskConfig.reflectionConfig
        val config1 = reflectionConfig.reflection
        // Only text exactly equal to "" or "{}" counts as missing; anything else, even an object
        // holding only empty arrays, takes the survey branch.
        if (config1.toString()
                .isEmpty() || config1.toString() == "{}"
        ) {
            val error = ReflectionFailure.Reason.CONFIGURATION_NOT_PROVIDED.name
            // Shadows the outer config: a one-key object of the form {"ERROR": reason name}
            // becomes the result output.
            val config = JSONObject()
            config.put("ERROR", error)
            // The error path reports immediately, so no Reflector is built and nothing is
            // published.
            reportResult(config, startTime, jobName, inputTaskId)
        } else {
            // The callback carries this job plus the start time, name and task id, tying what it
            // reports to this run.
            val result = JsonReportCallback(this, startTime, jobName, inputTaskId)
            val reporter = ReflectionRunnerCallback(result)
            val sensorManager = ServiceProvider(context)
            val reflector = Reflector(context, sensorManager, reporter)

            val config2 = ReflectorSettings(config1)

            // The check and the set are two separate steps on the running flag; the survey runs
            // only when the flag was false.
            if (!reflector.running.get()) {
                reflector.running.set(true)
                // The listener hears onStart before any data is gathered.
                reflector.listener.onStart()
                val output = ReflectionOutput(2, reflector, config2)
                val reporter1 = reflector.context
                val reporter2 = reflector.serviceProvider
                // Built once from the ignored class, method and field lists and passed to every
                // Reflector.reflect call below.
                val profile = ReflectionFilter(
                    toStringList(config2.ignoredClasses),
                    toStringList(config2.ignoredMethods),
                    toStringList(config2.ignoredFields)
                )
                val root = JSONObject()
                // Formats today as day/month/year with the default locale and time zone.
                val sdf = SimpleDateFormat("dd/MM/yyyy")
                val today = Date()
                root.put("device", Build.MODEL)
                root.put("manufacturer", Build.MANUFACTURER)
                root.put("androidRelease", Build.VERSION.RELEASE)
                root.put("api", Build.VERSION.SDK_INT)
                root.put("reflectorVersion", "1.0.1")
                root.put("dateRun", sdf.format(today))

                val hardwareInfo = JSONObject()
                // Registering a null receiver for the sticky battery broadcast returns the last
                // battery intent without subscribing; with no intent the technology falls back to
                // an empty string.
                val battery = reporter1.registerReceiver(
                    null,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                )
                val technology = battery?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: ""
                hardwareInfo.put("batteryTech", technology)

                val intent = Intent(Intent.ACTION_MAIN)
                val pm = reporter1.packageManager
                intent.addCategory(Intent.CATEGORY_HOME)
                val res = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                val builder = StringBuilder()
                // Joins launcher activity class names with commas, adding a comma only once the
                // builder is non-empty, so launchers A and B give "A,B"; entries without
                // activityInfo are skipped.
                for (ri in res) {
                    if (ri.activityInfo != null) {
                        var label = ""
                        if (builder.toString() != "") {
                            label += ","
                        }
                        label += ri.activityInfo.name
                        builder.append(label)
                    }
                }
                hardwareInfo.put("launchers", builder.toString())

                val actManager =
                    reporter2.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                val totalRAM = if (actManager != null) {
                    val memInfo = ActivityManager.MemoryInfo()
                    actManager.getMemoryInfo(memInfo)
                    try {
                        memInfo.totalMem
                    } catch (e: Exception) {
                        -1L
                    }
                } else {
                    -1L
                }
                hardwareInfo.put("totalRam", totalRAM)
                // Size is total blocks times block size, stored as text: 1000 blocks of 4096 bytes
                // gives "4096000". It is "-1" when storage is not mounted. Unlike totalRam, the
                // value is a string.
                hardwareInfo.put(
                    "externalStorageSize",
                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        val path = Environment.getExternalStorageDirectory()
                        val stat = StatFs(path.path)
                        val blockSize = stat.blockSize.toLong()
                        val totalBlocks: Long = stat.blockCount.toLong()
                        totalBlocks * blockSize
                    } else {
                        -1L
                    }.toString() + ""
                )
                // The internal data partition is measured the same way, with no mounted check.
                val internalPath = Environment.getDataDirectory()
                val stat = StatFs(internalPath.path)
                val blockSize = stat.blockSize.toLong()
                val totalBlocks: Long = stat.blockCount.toLong()
                hardwareInfo.put("internalStorageSize", "" + totalBlocks * blockSize)

                // Only cpu0's sysfs files are read. The result is concatenated onto "", so a null
                // from SysFiles.readValue is stored as the text "null".
                val cpuCurrentFreq = SysFiles.readValue("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq")
                hardwareInfo.put("currentCpuFreq", "" + cpuCurrentFreq)

                val cpuMinFreq = SysFiles.readValue("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq")
                hardwareInfo.put("minCpuFreq", "" + cpuMinFreq)

                val cpuMaxFreq = SysFiles.readValue("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")
                hardwareInfo.put("maxCpuFreq", "" + cpuMaxFreq)

                val lines = ArrayList<String?>()
                // A read failure keeps whatever lines were read before the error and is otherwise
                // ignored.
                try {
                    FileInputStream("/proc/cpuinfo").bufferedReader(Charset.defaultCharset())
                        .forEachLine {
                            lines.add(it)
                        }
                } catch (e: IOException) {
                }
                // Holds the latest "processor" value; each such line overwrites it, so after the
                // loop it has the last index.
                var instructionSet: String? = ""
                for (line in lines) {
                    // Only lines with a colon after the first character are parsed; "processor\t:
                    // 3" gives key "processor" and value " 3".
                    if (line!!.indexOf(':') > 0) {
                        // Splitting on every colon keeps only the text before any second colon.
                        // Trailing empty pieces are dropped, so a line ending in ":" yields one
                        // piece and fails the size check.
                        val data: Array<String?> = line.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                        val key = data.get(0)!!.trim { it <= ' ' }
                        if (data.size > 1) {
                            val value = data.get(1)
                            // Matching is case-sensitive. Lowercase "processor" supplies the
                            // index, while capitalised "Processor" is one of the copied fields.
                            if (key.equals("processor") && value != null) {
                                instructionSet = value.trim { it <= ' ' }
                            }
                            if (value != null && Arrays.asList(
                                    "Features", "CPU implementer",
                                    "CPU architecture", "CPU variant", "CPU part", "CPU revision", "Processor"
                                ).contains(key)
                            ) {
                                try {
                                    // Spaces in keys become underscores, so "CPU part" is stored
                                    // as "CPU_part". Repeated keys overwrite earlier ones, so the
                                    // last core listed wins.
                                    hardwareInfo.put(
                                        key.replace(
                                            " ",
                                            "_"
                                        ), value!!.trim { it <= ' ' })
                                } catch (e: JSONException) {
                                }
                            }
                        }
                    }
                }
                // The last processor index plus one is the core count
                try {
                    // With a last index of "7" this stores "8". If no processor line was seen, ""
                    // fails toInt and cores is left out.
                    instructionSet = "" + (instructionSet!!.toInt() + 1)
                    hardwareInfo.put("cores", instructionSet)
                } catch (e: Exception) {
                }
                root.put("hardwareInfo", hardwareInfo)

                val features = reporter1.packageManager
                val featuresInfo = JSONObject()
                // Every name in SystemFeatures.NAMES gets a true or false entry.
                for (feat in SystemFeatures.NAMES) {
                    val value = features.hasSystemFeature(feat)
                    try {
                        featuresInfo.put(feat, value)
                    } catch (e: JSONException) {
                    }
                }
                root.put("featureInfo", featuresInfo)

                val classes = JSONObject()
                // Only the five service names below are recognised. Any other name leaves tManager
                // null and is skipped, as are the subscription and carrier config services below
                // API 22 and 23 respectively.
                for (sensor in
                toStringList(config2.systemServices)) {
                    if (sensor != null) {
                        var tManager: Any? = null
                        when (sensor) {
                            Context.TELEPHONY_SUBSCRIPTION_SERVICE -> if (Build.VERSION.SDK_INT >= 22)
                                tManager =
                                    reporter2.context.getSystemService("telephony_subscription_service") as SubscriptionManager?

                            Context.CARRIER_CONFIG_SERVICE -> if (Build.VERSION.SDK_INT >= 23)
                                tManager =
                                    reporter2.context.getSystemService("carrier_config") as CarrierConfigManager?

                            Context.SENSOR_SERVICE -> tManager =
                                reporter2.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

                            Context.TELEPHONY_SERVICE -> tManager =
                                reporter2.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

                            Context.CONNECTIVITY_SERVICE -> tManager =
                                reporter2.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                        }
                        if (tManager != null) {
                            // Every reflect call in this method receives the same classes object.
                            Reflector.reflect(tManager, classes, config2, profile)
                        }
                    }
                }
                for (cords in
                toStringList(config2.classNames)) {
                    if (cords != null) {
                        var block: Any? = null
                        // Each configured class needs a public no-argument constructor. A missing
                        // class, a missing constructor or a throwing constructor is caught as
                        // ReflectiveOperationException and skipped.
                        try {
                            val classt = Class.forName(cords)
                            val constructor = classt.getConstructor()
                            block = constructor.newInstance()
                        } catch (e: ReflectiveOperationException) {
                            block = null
                        }
                        if (block != null) {
                            Reflector.reflect(block, classes, config2, profile)
                        }
                    }
                }
                // Capabilities of the active network are reflected only when the setting is on,
                // the service exists and the API level is 23 or above.
                if (config2.includeNetworkCapabilities) {
                    val connManager =
                        reporter2.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                    if (connManager != null && Build.VERSION.SDK_INT >= 23) {
                        Reflector.reflect(
                            connManager.getNetworkCapabilities(connManager.activeNetwork),
                            classes,
                            config2,
                            profile
                        )
                    }
                }
                // With sensors enabled, the tree is published only when a sensor manager exists;
                // without one, nothing is published for this run.
                if (config2.includeSensors) {
                    val newSensorList = JSONArray()
                    val sensorManager = reporter2.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
                    if (sensorManager != null) {
                        Reflector.reflect(sensorManager, classes, config2, profile)
                        val list = sensorManager.getSensorList(Sensor.TYPE_ALL)
                        val listenartoPairs: MutableMap<SensorEventListener, JSONObject> =
                            HashMap()
                        for (sensor in list) {
                            // Each sensor gets its own JSON object, filled by reflecting the
                            // sensor and also handed to that sensor's listener.
                            val listenerToPair = JSONObject()
                            Reflector.reflect(sensor, listenerToPair, config2, profile)
                            val removeSensor =
                                SensorReadingListener(reflector, listenerToPair, config2, profile)
                            sensorManager.registerListener(
                                removeSensor,
                                sensor,
                                SensorManager.SENSOR_DELAY_FASTEST
                            )
                            // Pairs each listener with its object, so all can be unregistered and
                            // collected after the wait.
                            listenartoPairs.put(removeSensor, listenerToPair)
                        }
                        // Give the registered listeners one second to receive readings
                        val latch = CountDownLatch(1)
                        try {
                            latch.await(1000, TimeUnit.MILLISECONDS)
                        } catch (e: InterruptedException) {
                        }
                        // Sensor entries come out in HashMap iteration order, not in the order of
                        // the sensor list.
                        for ((key, value) in listenartoPairs) {
                            val listener = key
                            newSensorList.put(value)
                            sensorManager.unregisterListener(listener)
                        }
                        try {
                            // The sensor array goes into classes under "getSensorList" before
                            // classes is attached to root.
                            classes.put("getSensorList", newSensorList)
                            root.put("classes", classes)
                        } catch (e: JSONException) {
                        }
                        // publish receives the whole tree only after all listeners are
                        // unregistered.
                        output.publish(root)
                    }
                } else {
                    try {
                        root.put("classes", classes)
                    } catch (e: JSONException) {
                    }
                    // Without sensors, classes is attached and the tree is published with no
                    // waiting.
                    output.publish(root)
                }
            }
        }
    }

    /**
     * The output's text becomes the result payload; a null output gives "null". The parent app's
     * version code is passed both as text and as a number. The four config identity fields each
     * come from a fresh config() call. Progress is signalled before onFinish and the finished
     * event after it.
     */
    fun reportResult(output: JSONObject?, startTime: Long, jobName: String, inputTaskId: Long) {
        reflectionResult = ReflectionResult(
            jobId(),
            inputTaskId,
            jobName,
            reflectionName,
            dataEndpoint,
            startTime,
            parentApplication.getVersionCode().toString(),
            sdkVersion,
            this.attemptCount,
            Build.VERSION.RELEASE,
            deviceSdk.sdkInt.toString(),
            parentApplication.getVersionCode(),
            config().configSource,
            config().configId,
            config().configVersion,
            config().configName,
            output.toString()
        )
        eventListener?.onJobProgress(reflectionName, reflectionResult)
        onFinish(jobName, inputTaskId)
        eventListener?.onJobFinished(reflectionName, reflectionResult)
    }

    override fun jobName(): String {
        return reflectionName
    }
}
