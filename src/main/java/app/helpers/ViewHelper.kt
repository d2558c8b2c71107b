/*
 * Holds constant event and parameter name lists, a mapper that flattens a download result into a
 * key-to-value map, settings access and view utilities. setViewFrame and setViewVisibility reach
 * hidden View members by reflection. Each looks its member up once, marks the attempt in a flag
 * even when the lookup fails, and reuses the cached handle on later calls. The two matrix builders
 * recurse up the parent chain so that the root's contribution is applied first, and each builds
 * the inverse mapping of the other when every view transform is invertible.
 */
package app.helpers

import android.graphics.Matrix
import android.view.View
import android.view.ViewParent
import app.convert2.ResultMapper
import app.diagnostics.MapFiller
import elements.ElementGroup
import flags.SettingsComponent
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import results.DownloadResult

object ViewHelper : SessionSettingsProvider, ResultMapper<DownloadResult, Map<String, Any?>> {
    val RESERVED_EVENTS = arrayOf(
        "ad_activeview",
        "ad_click",
        "ad_exposure",
        "ad_query",
        "ad_reward",
        "adunit_exposure",
        "app_background",
        "app_clear_data",
        "app_exception",
        "app_remove",
        "app_store_refund",
        "app_store_subscription_cancel",
        "app_store_subscription_convert",
        "app_store_subscription_renew",
        "app_upgrade",
        "app_update",
        "ga_campaign",
        "error",
        "first_open",
        "first_visit",
        "in_app_purchase",
        "notification_dismiss",
        "notification_foreground",
        "notification_open",
        "notification_receive",
        "os_update",
        "session_start",
        "session_start_with_rollout",
        "user_engagement",
        "ad_impression",
        "screen_view",
        "ga_extra_parameter",
        "firebase_campaign"
    )
    val AD_IMPRESSION_EVENTS: Array<String> = arrayOf("ad_impression")

    val RESERVED_PARAM_NAMES = arrayOf(
        "_aa",
        "_ac",
        "_xa",
        "_aq",
        "_ar",
        "_xu",
        "_ab",
        "_cd",
        "_ae",
        "_ui",
        "app_store_refund",
        "app_store_subscription_cancel",
        "app_store_subscription_convert",
        "app_store_subscription_renew",
        "_ug",
        "_au",
        "_cmp",
        "_err",
        "_f",
        "_v",
        "_iap",
        "_nd",
        "_nf",
        "_no",
        "_nr",
        "_ou",
        "_s",
        "_ssr",
        "_e",
        "_ai",
        "_vs",
        "_ep",
        "_cmp"
    )

    val ECOMMERCE_EVENTS = arrayOf(
        "purchase",
        "refund",
        "add_payment_info",
        "add_shipping_info",
        "add_to_cart",
        "add_to_wishlist",
        "begin_checkout",
        "remove_from_cart",
        "select_item",
        "select_promotion",
        "view_cart",
        "view_item",
        "view_item_list",
        "view_promotion",
        "ecommerce_purchase",
        "purchase_refund",
        "set_checkout_option",
        "checkout_progress",
        "select_content",
        "view_search_results"
    )

    /**
     * Keys written with map[...] are always present, even for null values. Time, per-file sizes,
     * per-file times and events go through MapFiller.putIfNotNull instead.
     */
    override fun mapTo(input: DownloadResult): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        map["SP_DL_TTS"] = input.tts
        map["SP_DL_SPEED"] = input.speed
        map["SP_DL_SPEED_TRIMMED"] = input.speedTrimmed
        map["SP_DL_SIZE"] = input.size
        MapFiller.putIfNotNull(map, "SP_DL_TIME", input.time)
        MapFiller.putIfNotNull(map, "SP_DL_FILESIZES", input.fileSizes)
        MapFiller.putIfNotNull(map, "SP_DL_TIMES", input.times)
        map["SP_CDN"] = input.cdn
        map["SP_DL_IP"] = input.ip
        map["SP_DL_HOST"] = input.host
        map["SP_DL_THREADS"] = input.threads
        map["SP_DL_UNRELIABLE"] = input.unreliable
        MapFiller.putIfNotNull(map, "SP_DL_EVENTS", input.events)
        return map
    }

    /**
     * Follows the same path as TaskLimiter.getSessionSettings but returns the session-level
     * settings.
     */
    override fun getSessionSettings(): Any? {
        // Reads the registry so its class is initialized first
        val providers = SettingsProviders.providers
        return SettingsComponent.provider.settingsManager().sessionSettings()
    }

    /**
     * Compares as a signed byte: it returns true for -64..127 (0xC0..0xFF and 0x00..0x7F) and
     * false for -128..-65 (0x80..0xBF).
     */
    fun isContinuationByte(input: Byte): Boolean {
        return input > (-65).toByte()
    }

    /**
     * Resolves each name through settings and then either returns a value or extends a group. With
     * no group, null or empty names give null, a single name returns the mapped value itself
     * rather than a new group, and several names build a new ElementGroup. With a group, every
     * looked-up value is added to it and the same group is returned. A missing name looks up as
     * null, and that null is what gets added.
     */
    fun mergeNamed(
        group: ElementGroup?,
        names: Array<String>?,
        settings: MutableMap<String, ElementGroup?>
    ): ElementGroup? {
        var group: ElementGroup? = group
        if (group == null) {
            if (names == null) return null
            if (names.size == 1) return settings.get(names[0])

            if (names.size > 1) {
                group = ElementGroup()
                for (name in names) {
                    group.add(settings.get(name))
                }
            }
        } else {
            if (names != null && names.size == 1) {
                group.add(settings.get(names[0]))
            } else if (names != null && names.size > 1) {
                for (name in names) {
                    group.add(settings.get(name))
                }
            }
        }

        return group
    }

    /**
     * Lookup flags and cached reflective handles. A flag that is set alongside a null handle means
     * the member was not found, and it is not searched for again.
     */
    var viewFlagsLookedUp = false
    var viewFlagsField: Field? = null

    var setFrameLookedUp = false
    var setFrameMethod: Method? = null

    /**
     * Calls View's hidden setFrame(int, int, int, int) to place the view at the given edges. If
     * the method is absent, the call does nothing. An exception thrown inside setFrame is rethrown
     * as a RuntimeException that carries its cause.
     */
    fun setViewFrame(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (!setFrameLookedUp) {
            try {
                setFrameMethod = View::class.java.getDeclaredMethod(
                    "setFrame",
                    *arrayOf<Class<*>>(
                        Int::class.javaPrimitiveType!!,
                        Int::class.javaPrimitiveType!!,
                        Int::class.javaPrimitiveType!!,
                        Int::class.javaPrimitiveType!!
                    )
                )
                setFrameMethod?.isAccessible = true
            } catch (ignored: NoSuchMethodException) {
                // OK, leave setFrameMethod null
            }
            // The flag is set after the attempt whether or not the lookup succeeded, so a failed
            // lookup is not repeated on every call.
            setFrameLookedUp = true
        }

        val method = setFrameMethod

        if (method != null) {
            try {
                method.invoke(view, left, top, right, bottom)
            } catch (ignored: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
                throw RuntimeException(e.cause)
            }
        }
    }

    /**
     * Writes the visibility bits directly into mViewFlags and keeps every other flag bit. It does
     * nothing when the field is absent or cannot be accessed.
     */
    fun setViewVisibility(view: View, visibility: Int) {
        if (!viewFlagsLookedUp) {
            try {
                viewFlagsField = View::class.java.getDeclaredField("mViewFlags")
                viewFlagsField?.isAccessible = true
            } catch (ignored: NoSuchFieldException) {
                // OK, leave viewFlagsField null
            }
            viewFlagsLookedUp = true
        }

        val field = viewFlagsField
        if (field != null) {
            try {
                // Example: old 0x18 and visibility 0x4 give (0x18 and not 0xc) = 0x10, then 0x10
                // or 0x4 = 0x14. Any bits of visibility outside 0xc are OR-ed in as well.
                val old = field.getInt(view)
                // Replaces the visibility bits (0xc) of the view flags
                field.setInt(view, visibility or (old and 0xc.inv()))
            } catch (ignored: IllegalAccessException) {
            }
        }
    }

    /**
     * Composes onto matrix without resetting it; starting from identity, the result takes
     * view-local points to root coordinates. Each level pre-applies its steps, so a point goes
     * through the view's own transform, then its offset, then the parent's negative scroll, then
     * the parent's chain. Example: a view with top 300 under a root at offset 0 scrolled by 100
     * maps local y 0 to 200.
     */
    fun buildLocalToRootMatrix(view: View, matrix: Matrix) {
        val parent: ViewParent? = view.getParent()
        if (parent is View) {
            val parentView = parent as View
            buildLocalToRootMatrix(parentView, matrix)
            matrix.preTranslate(
                -parentView.getScrollX().toFloat(),
                -parentView.getScrollY().toFloat()
            )
        }
        matrix.preTranslate(view.getLeft().toFloat(), view.getTop().toFloat())

        val subMatrix = view.getMatrix()
        if (!subMatrix.isIdentity) {
            matrix.preConcat(subMatrix)
        }
    }

    /**
     * Post-applies the steps in reverse order: the parent's scroll is added back, then the view's
     * left and top are subtracted, then the inverse of the view's transform is applied. In the
     * example above, root y 200 becomes 200 + 100 - 300 = 0. A view transform that cannot be
     * inverted, such as a zero scale, is left out rather than causing a failure.
     */
    fun buildRootToLocalMatrix(view: View, matrix: Matrix) {
        val parent = view.parent
        if (parent is View) {
            val parentView = parent
            buildRootToLocalMatrix(parentView, matrix)
            matrix.postTranslate(parentView.scrollX.toFloat(), parentView.scrollY.toFloat())
        }
        matrix.postTranslate(-view.left.toFloat(), -view.top.toFloat())

        val subMatrix = view.matrix
        if (!subMatrix.isIdentity) {
            val inverse = Matrix()
            val invertible = subMatrix.invert(inverse)
            if (invertible) {
                matrix.postConcat(inverse)
            }
        }
    }
}
