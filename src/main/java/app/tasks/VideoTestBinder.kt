/*
 * Receives binder calls for a video test service and dispatches them by transaction code. Each
 * branch casts this to VideoTestStub, so the concrete subclass must be one, or the cast throws.
 * Incoming parcels are checked against DESCRIPTOR and then unpacked into a listener or a
 * VideoTestData, which is mapped and handed to the stub's callback.
 */
package app.tasks

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import app.video3.VideoTestStub
import videotest.VideoTestData

abstract class VideoTestBinder : Binder(), IInterface {

    private val DESCRIPTOR = "com.raltatia.sdk.data.task.VideoTestIBinder"

    override fun asBinder(): IBinder = this

    init {
        // Registering under DESCRIPTOR lets queryLocalInterface return this object directly to
        // callers in the same process.
        attachInterface(this, DESCRIPTOR)
    }

    @Throws(RemoteException::class)
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {

            IBinder.INTERFACE_TRANSACTION -> {
                reply!!.writeString(DESCRIPTOR)
                return true
            }

            TRANSACTION_setOnVideoTestListener -> {
                data.enforceInterface(DESCRIPTOR)
                // A null binder clears the listener. A binder from the same process is used as it
                // is; any other binder is wrapped in a proxy that forwards calls.
                val binder = data.readStrongBinder()
                var listener: VideoTestListener? = null
                if (binder != null) {
                    val localInterface =
                            binder.queryLocalInterface("com.raltatia.sdk.data.task.OnVideoTestListener")
                    listener = if (localInterface is VideoTestListener) {
                        localInterface
                    } else {
                        VideoTestListener.Stub.Proxy2(binder)
                    }
                }
                (this as VideoTestStub).listener = listener
                reply!!.writeNoException()
                return true
            }

            TRANSACTION_setVideoTestData -> {
                data.enforceInterface(DESCRIPTOR)
                // A leading int of 0 marks a null object, which the !! below turns into a
                // NullPointerException.
                val videoTestData: VideoTestData? =
                        if (data.readInt() != 0) VideoTestData.CREATOR.createFromParcel(data) else null

                val stub = this as VideoTestStub
                val result = stub.videoTestDataMapper.map(videoTestData!!)
                stub.callback?.onVideoTestData(result)

                reply!!.writeNoException()
                // Writing 1 and then the object, with write flag 1 marking a return value, lets
                // the caller's proxy read the data back.
                reply.writeInt(1)
                videoTestData.writeToParcel(reply, 1)
                return true
            }

            TRANSACTION_updateVideoTestData -> {
                data.enforceInterface(DESCRIPTOR)
                val videoTestData: VideoTestData? =
                        if (data.readInt() != 0) VideoTestData.CREATOR.createFromParcel(data) else null

                val stub = this as VideoTestStub
                val result = stub.videoTestDataMapper.map(videoTestData!!)
                stub.callback?.onVideoTestDataUpdated(result)

                reply!!.writeNoException()
                reply.writeInt(1)
                videoTestData.writeToParcel(reply, 1)
                return true
            }

            TRANSACTION_onTestFinished -> {
                data.enforceInterface(DESCRIPTOR)
                (this as VideoTestStub).callback?.onTestFinished()
                reply!!.writeNoException()
                return true
            }
        }
        // Codes not handled here go to Binder, which handles the platform's own transactions.
        return super.onTransact(code, data, reply, flags)
    }

    companion object {
        /**
         * The calling proxy must use the same codes: updateVideoTestData is +3 and onTestFinished
         * is +2.
         */
        const val TRANSACTION_setOnVideoTestListener = IBinder.FIRST_CALL_TRANSACTION
        const val TRANSACTION_setVideoTestData = IBinder.FIRST_CALL_TRANSACTION + 1
        const val TRANSACTION_updateVideoTestData = IBinder.FIRST_CALL_TRANSACTION + 3
        const val TRANSACTION_onTestFinished = IBinder.FIRST_CALL_TRANSACTION + 2
    }
}
