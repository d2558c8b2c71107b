/*
 * Checks how TriggerFactory turns trigger names into triggers and which of them hold for a fixed
 * task. holding() builds triggers from the given names and keeps those whose shouldTrigger accepts
 * the task. It returns their TriggerState values in the order given. Battery state comes from
 * sticky ACTION_BATTERY_CHANGED broadcasts, and audio state from AudioManager's mode.
 */
package app.trigger2

import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.BatteryManager
import app.config2.Task
import app.device2.ServiceLocator
import app.schedule.TaskSchedule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Triggers built from configured names: unknown names give none, and the battery and audio rules
 * follow the device's state.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TriggerFactoryTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * The factory reads device state through a ServiceLocator that is given this application.
     */
    private val factory = TriggerFactory(ServiceLocator().apply { setApplication(context) })
    private val task = Task(1L, "t", "", TaskSchedule(timeAdded = 0L), emptyList())

    private fun holding(names: List<String>): List<TriggerState> =
        factory.createTriggers(names).filter { it.shouldTrigger(task) }.map { it.getTrigger() }

    @Test
    fun unknownNamesGiveNoTrigger() {
        // The unknown name and the empty name are dropped, so only SCREEN_ON comes back.
        val triggers = factory.createTriggers(listOf("NO_SUCH_TRIGGER", "SCREEN_ON", ""))
        assertEquals(listOf(TriggerState.SCREEN_ON), triggers.map { it.getTrigger() })
    }

    @Test
    fun batteryIsLowAtOrBelowFifteenPercent() {
        val names = listOf("BATTERY_LOW", "BATTERY_OK")
        // The broadcast is sticky so it is still there when holding() reads it later. With a scale
        // of 100, the level is a percentage.
        fun level(level: Int) = context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // 15 out of 100 is the highest level that still counts as low; 16 flips the result to OK.
        level(15)
        assertEquals(listOf(TriggerState.BATTERY_LOW), holding(names))
        level(16)
        assertEquals(listOf(TriggerState.BATTERY_OK), holding(names))
    }

    @Test
    fun audioTriggersFollowTheAudioMode() {
        val names = listOf("AUDIO_ON_CALL", "AUDIO_NOT_ON_CALL", "AUDIO_ON_VOIP_CALL")
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_NORMAL
        assertEquals(listOf(TriggerState.AUDIO_NOT_ON_CALL), holding(names))
        // MODE_IN_COMMUNICATION counts both as a call and as a VoIP call, while MODE_NORMAL counts
        // as neither.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        assertEquals(listOf(TriggerState.AUDIO_ON_CALL, TriggerState.AUDIO_ON_VOIP_CALL), holding(names))
    }
}
