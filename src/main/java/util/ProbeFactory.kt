package util

import app.config.IcmpTestConfig
import java.util.Locale

/** Builds the command line of the ICMP test's ping from its config. */
class ProbeFactory {
    /** The parts of a ping command, each with its leading space. */
    class Command {
        var binary = ""
        var target = ""
        var countArgument = ""
        var intervalArgument = ""
        var sizeArgument = ""
        var extraArguments: String? = null
        var timeoutArgument = ""
    }

    class Builder {
        val command = Command()

        /** Count, interval (config ms, ping seconds), packet size, extra arguments and deadline. */
        fun apply(config: IcmpTestConfig) {
            command.countArgument = " -c ${config.count}"
            // Locale.ENGLISH keeps a dot as decimal separator: 500 ms gives " -i 0.5".
            command.intervalArgument = String.format(Locale.ENGLISH, " -i %.1f", config.interval / 1000.0)
            command.sizeArgument = " -s ${config.packetSize}"
            // Blank arguments leave null, so nothing extra is added.
            command.extraArguments = if (config.arguments.isBlank()) null else " ${config.arguments}"
            // Milliseconds rounded up to whole seconds: 1500 gives 2, 1000 gives 1.
            command.timeoutArgument = " -w ${(config.timeoutMs + 999) / 1000}"
        }
    }
}
