/*
 * Supplies two fixed UDP echo test profiles, held in a singleton object.
 */
package app.config

object TestServerDefaults {

    // Default UDP test profiles; the second reuses the first one's settings with another test name and host
    val ec2Profile = UdpConfigItem(
        echoFactor = 1,
        localPort = 64672,
        numberPacketsToSend = 200,
        packetHeaderSizeBytes = 28,
        payloadLengthBytes = 150,
        remotePort = 27373,
        targetSendRateKbps = 24,
        testName = "ec2_0-whatsapp-opus-24kbps",
        url = "udp-echo-one.example"
    )

    /**
     * Copies each setting from ec2Profile field by field, so edits to ec2Profile carry over here.
     * ec2Profile must stay declared first, because object properties initialise in order and it
     * would otherwise still be unset when this line runs.
     */
    val gceProfile = UdpConfigItem(
        echoFactor = ec2Profile.echoFactor,
        localPort = ec2Profile.localPort,
        numberPacketsToSend = ec2Profile.numberPacketsToSend,
        packetHeaderSizeBytes = ec2Profile.packetHeaderSizeBytes,
        payloadLengthBytes = ec2Profile.payloadLengthBytes,
        remotePort = ec2Profile.remotePort,
        targetSendRateKbps = ec2Profile.targetSendRateKbps,
        testName = "gce_0-whatsapp-opus-24kbps",
        url = "udp-echo-two.example"
    )
}
