package com.lanrania.module_host

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Drives the app as a user would under Robolectric: starts the manifest's launcher, follows each
 * activity that the app starts, and taps, types and goes back on the topmost window.
 */
class AppDriver {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()

    /** The last intent that the app sent outside itself (document picker, share sheet). */
    var external: Intent? = null
        private set

    val activity: Activity get() = stack.last().get()

    /** Whether every activity of the app has finished. */
    val finished: Boolean get() = stack.isEmpty()

    fun start(): AppDriver {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(launcher)
        return settle()
    }

    private fun open(intent: Intent) {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.lastOrNull()?.pause()?.stop()
        stack += Robolectric.buildActivity(type, intent).setup()
    }

    /** Runs posted work, follows started activities and drops finished ones. */
    fun settle(): AppDriver {
        repeat(20) {
            ShadowLooper.idleMainLooper()
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                if (next.component?.packageName == app.packageName) open(next) else external = next
                return@repeat
            }
            val top = stack.lastOrNull() ?: return this
            if (!top.get().isFinishing) return this
            top.pause().stop().destroy()
            stack.removeAt(stack.lastIndex)
            stack.lastOrNull()?.let { it.restart(); it.start(); it.resume() }
        }
        return this
    }

    /** Waits in real time for work on other threads, until [done] holds. */
    fun waitFor(seconds: Int = 20, done: AppDriver.() -> Boolean): AppDriver {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!settle().done() && System.currentTimeMillis() < end) Thread.sleep(50)
        return this
    }

    /** The root views of every window, dialogs included, oldest first, less those of covered activities. */
    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        val covered = stack.dropLast(1).map { it.get().window.decorView }
        return (field.get(instance) as List<View>).filter { (it.isShown || it.visibility == View.VISIBLE) && it !in covered }
    }

    fun texts(): List<String> = windows().flatMap { root ->
        mutableListOf<String>().also { collect(root, it) }
    }

    private fun collect(view: View, out: MutableList<String>, all: Boolean = false) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty() && (all || onScreen(view))) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out, all)
    }

    /** Whether part of [view] lies inside its window, so pages scrolled out of sight don't count. */
    private fun onScreen(view: View) = view.getGlobalVisibleRect(Rect())

    /** The text of the latest toast, also when it was shown with a view of its own. */
    fun toast(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        ShadowToast.getTextOfLatestToast()?.let { return it }
        return toast.view?.let { mutableListOf<String>().also { out -> collect(it, out, all = true) } }?.firstOrNull()
    }

    /** Whether a view shows [label], scrolled into sight if need be. */
    fun shows(label: String): Boolean = runCatching { find(label) }.isSuccess

    private fun find(label: String): View {
        for (root in windows().asReversed()) {
            find(root, label)?.let { return it }
        }
        throw AssertionError("no view shows \"$label\"; on screen: ${texts()}")
    }

    private fun find(view: View, label: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (((view is TextView && view.text.toString() == label) ||
            view.contentDescription?.toString() == label || view.tag == label) && scrolledTo(view)
        ) return view
        if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) {
            find(view.getChildAt(i), label)?.let { return it }
        }
        return null
    }

    /** Scrolls [view] into sight as a person would before touching it; true when it is then on screen. */
    private fun scrolledTo(view: View): Boolean {
        if (!onScreen(view) && view.isLaidOut) {
            view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            settle()
        }
        return onScreen(view)
    }

    private fun clickable(view: View, long: Boolean): View {
        var current: View? = view
        while (current != null) {
            if (if (long) current.isLongClickable else current.isClickable) return current
            current = current.parent as? View
        }
        return view
    }

    fun tap(label: String): AppDriver {
        clickable(find(label), long = false).performClick()
        return settle()
    }

    fun longTap(label: String): AppDriver {
        clickable(find(label), long = true).performLongClick()
        return settle()
    }

    /** Puts [text] into the focused field of the topmost window with fields, else its first field. */
    fun type(text: String): AppDriver {
        val fields = mutableListOf<EditText>()
        fun gather(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is EditText) fields += view
            if (view is ViewGroup) for (i in 0 until view.childCount) gather(view.getChildAt(i))
        }
        windows().asReversed().firstOrNull { gather(it); fields.isNotEmpty() }
        val field = fields.firstOrNull { it.hasFocus() } ?: fields.first()
        field.requestFocus()
        field.setText(text)
        field.setSelection(field.text.length)
        return settle()
    }

    /** The back key goes to an open dialog, which closes before its activity hears it; else to the activity. */
    fun back(): AppDriver {
        val top = windows().lastOrNull { (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION }
        if (top == null || top === activity.window.decorView) {
            activity.onBackPressed()
        } else {
            top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        return settle()
    }

    /** Answers the last document picker with [file]. */
    fun pick(file: File): AppDriver {
        val request = checkNotNull(external) { "no picker is open" }
        external = null
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return settle()
    }

    /** Draws the topmost window at its own size (a dialog keeps its height). */
    fun screenshot(file: File) {
        val root = windows().last()
        val width = root.width.takeIf { it > 0 } ?: 1080
        val height = root.height.takeIf { it > 0 } ?: 1920
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
