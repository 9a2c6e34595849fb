/*
 * Shows two round floating keys, for dictation and for dictation with translation, in an
 * accessibility overlay just above the on-screen keyboard, and writes the dictated text into the
 * app being typed in. Accessibility events, field changes from the service's own editor, a
 * one-second poll while that editor has a field, and a delayed recheck all lead to update. Update
 * decides from the listed windows, the field's input type and per-app facts kept in shared
 * preferences whether the keys show, then retargets and places them. Touches on the keys call
 * toggle, openMenu or dismiss, or drag the keys, and the position is saved per app. Text from
 * graph.dictation reaches insert, which types it through the editor, sets the field's text,
 * pastes, or leaves it on the clipboard.
 */
package ir.torvoro.fair.dictation

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.InputMethod
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowInsets
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.FairApp
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.audio.RecordingService
import ir.torvoro.fair.data.db.TypingAppEntity
import ir.torvoro.fair.i18n.t
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Floating dictation keys shown over the keyboard in any app.
 *
 * The accessibility tree tells which app is in front and which field has
 * focus; the dictated text is typed through the service's own editor where
 * Android offers one, else written into the focused field, pasted, or left
 * on the clipboard.
 */
class DictationBubble : AccessibilityService() {

    /**
     * Read through the application on every use, so the application must be a FairApp or the cast
     * throws.
     */
    internal val graph: AppGraph get() = (application as FairApp).graph
    /**
     * Opened lazily on first use. It holds "kb@" flags per package, "ime@" keyboard edges per
     * screen height, and "along"/"lift" positions, both global and per package.
     */
    private val prefs by lazy { getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    /**
     * Runs on the main thread, starting at once when launched from it. SupervisorJob keeps one
     * failing child from cancelling the others. The scope is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Set in onServiceConnected. Until then update returns early.
     */
    private lateinit var wm: WindowManager
    /**
     * Non-null only while the keys are attached: show sets this and padParams after addView
     * succeeds, and hide clears them.
     */
    private var pad: FrameLayout? = null
    private var padParams: WindowManager.LayoutParams? = null
    /**
     * Both keys are set together with pad and cleared by hide, so code that reaches them through
     * these fields does nothing while the keys are down.
     */
    internal var mic: KeyFace? = null
    internal var small: TextView? = null
    private var menu: View? = null
    /**
     * Closes the language list after MENU_MS; cancelled when the list closes some other way.
     */
    private var menuTimer: Job? = null
    /**
     * The job started by watch that follows the dictation state; cancelled in hide.
     */
    private var watcher: Job? = null
    /**
     * At most one calibration runs; a new one cancels the old.
     */
    private var calibration: Job? = null
    /** When the keys were last placed; calibration waits until they have stood still a while. */
    private var movedAt = 0L
    /** How far the window lands from where it was asked to be, subtracted when placing it. */
    private var originX = 0
    /**
     * Kept across hide and show, so a correction measured once holds for later windows.
     */
    private var originY = 0
    /**
     * Replaced on every event, so only the recheck after the last event in a burst runs.
     */
    private var recheck: Job? = null
    /**
     * Runs only while the editor reports a field; fieldChanged cancels and restarts it.
     */
    private var poll: Job? = null

    /** Whether this service started the recording service and so has to stop it. */
    internal var ownService = false
    /**
     * True from the first move past the touch slop until the finger lifts. While it is true,
     * retarget does not reload the saved position and calibration does not measure.
     */
    private var dragging = false
    /**
     * Set when toggle starts a dictation; announce reports results only while it is set.
     */
    private var mine = false
    /**
     * Set while a stop is gathering text before the caret, so a second tap does not stop twice.
     */
    private var stopping = false
    /**
     * The test receiver, if one was registered; onDestroy unregisters it.
     */
    private var debug: BroadcastReceiver? = null

    /**
     * The last state line written by update, compared so that repeats are not logged.
     */
    private var lastSeen = ""

    /** The app in front, as last reported. */
    private var appPkg: String? = null
    /** Whether the focused field was found to be a password field. */
    private var secret = false
    /** Apps in which a keyboard window has been seen, also kept in the preferences. */
    private val keyboardSeen = HashSet<String>()
    /**
     * Starts at -1 so the first measured keyboard edge is stored. It only limits how often the
     * preference is written; the preference itself is keyed by screen height.
     */
    private var savedImeTop = -1
    /**
     * The horizontal position, in the form BubbleLayout.along returns and BubbleLayout.x reads.
     * lift is in dp and is multiplied by density in spot and divided by it in dragTo.
     */
    private var along = 0f
    private var lift = DEFAULT_LIFT_DP
    /**
     * Both are filled in place. ime is filled from the keyboard window only when one is listed, so
     * it keeps the last bounds after the keyboard goes.
     */
    private val screen = Rect()
    private val ime = Rect()
    /**
     * System bar heights from measureScreen, used by metrics to keep the keys clear of the bars.
     */
    private var barTop = 0
    private var barBottom = 0

    /**
     * The app and category a dictation started from the keys is sent with. Set in retarget.
     */
    internal var targetPkg: String? = null
    internal var target = Target(Category.OTHER)
    /**
     * The spoken language from the settings. The language list leaves it out as a target.
     */
    internal var spoken = "fa"

    /**
     * wm has to be set before measureScreen, which reads window metrics from it. loadSpot(null)
     * starts from the global position until an app is known.
     */
    override fun onServiceConnected() {
        super.onServiceConnected()
        wm = getSystemService(WindowManager::class.java)
        loadSpot(null)
        measureScreen()

        running = true
        BubbleLog.add("connected: Android ${Build.VERSION.SDK_INT}, screen ${screen.width()}x${screen.height()}, bars $barTop/$barBottom, told of fields: ${editor() != null}")

        // Every dictation state goes to announce. When this service started the recording service
        // and nothing is recording or sending, the recording service is stopped here.
        scope.launch {
            graph.dictation.state.collect { state ->
                announce(state)
                if (ownService && !graph.dictation.isRecording && state !is DictationState.Sending) {
                    ownService = false
                    RecordingService.stop(this@DictationBubble)
                }
            }
        }
        // Follows the settings, so the translate key's label changes as soon as the target
        // language does.
        scope.launch {
            graph.settings.flow.collect { settings ->
                spoken = settings.dictLang
                into = settings.translateTo
                label()
            }
        }
    }

    /**
     * Any event leads to update. Only window-state changes can set appPkg.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // Remember the app that was brought to the front, leaving out the
        // system UI and keyboards.
        if (event != null && event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // The keyboard list is read again on each such event, so keyboards enabled later are
            // also left out.
            event.packageName?.toString()?.takeIf {
                it != "com.android.systemui" && it !in keyboards()
            }?.let { appPkg = it }
        }
        update()

        // Look again a moment after each event, once the screen has settled.
        recheck?.cancel()
        // The recheck catches windows that settle after the last event, such as a keyboard still
        // opening.
        recheck = scope.launch {
            delay(RECHECK_MS)
            update()
        }
    }

    override fun onInterrupt() {}

    /**
     * Hiding first makes show build a new window sized for the new metrics, instead of moving the
     * old one.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The screen has changed size; take the keys down and measure again.
        hide()
        measureScreen()
        update()
    }

    /**
     * Cleared first, so enabled-and-running checks elsewhere stop at once. hide runs before the
     * scope is cancelled, while the window manager is still in use.
     */
    override fun onDestroy() {
        running = false
        debug?.let { runCatching { unregisterReceiver(it) } }
        hide()
        scope.cancel()
        super.onDestroy()
    }

    /** Packages that hold a keyboard, by what the system says they hold. */
    private fun keyboards(): Set<String> = runCatching {
        // Any failure gives an empty set, so no package is left out as a keyboard.
        getSystemService(InputMethodManager::class.java).enabledInputMethodList
            .map { it.packageName }.toSet()
    }.getOrDefault(emptySet())

    /**
     * The system calls this to make the service's input method. The editor reports field changes
     * back through fieldChanged.
     */
    override fun onCreateInputMethod(): InputMethod {
        return BubbleEditor(this) { fieldChanged() }
    }

    /** The service's own editor, which exists on Android 13 and later. */
    private fun editor(): BubbleEditor? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) inputMethod as? BubbleEditor else null

    /**
     * Null when there is no editor or it has no field.
     */
    private fun field(): EditorInfo? = editor()?.getField()

    /** When typing started in the current app's field, and in which app. */
    private var typingSince = 0L
    private var typingIn: String? = null

    /**
     * typingSince is 0 with no field, resets to now on the first field or a new package, and is
     * otherwise kept. For example, moving between two fields of one app keeps the first time, so
     * UNLISTED_MS counts from the first focus in that app.
     */
    internal fun fieldChanged() {
        val info = field()
        val pkg = info?.packageName
        typingSince = if (info == null) 0L else if (typingSince == 0L || pkg != typingIn) SystemClock.uptimeMillis() else typingSince
        typingIn = pkg
        update()

        // The poll lets the keys show once UNLISTED_MS has passed even if no event arrives; with
        // no field it stays null.
        poll?.cancel()
        poll = info?.let {
            scope.launch {
                while (true) {
                    delay(POLL_MS)
                    update()
                }
            }
        }
    }

    /**
     * Memory first, then the preference. A saved true is cached; a false is read again each time.
     */
    private fun keyboardSeenIn(pkg: String): Boolean {
        if (pkg in keyboardSeen) return true
        val saved = prefs.getBoolean("kb@$pkg", false)
        if (saved) keyboardSeen += pkg
        return saved
    }

    /** Keep where the keyboard's top edge is for this screen height. */
    private fun rememberKeyboard() {
        // Writes only when the edge moved by 8 dp or more, so small shifts do not write the
        // preferences on every update.
        if (!ime.isEmpty && abs(ime.top - savedImeTop) >= px(8)) {
            savedImeTop = ime.top
            prefs.edit().putInt("ime@${screen.height()}", ime.top).apply()
        }
    }

    /**
     * The single place that decides whether the keys show. Callers can run it often; it reads the
     * windows afresh and hides the keys or shows and places them.
     */
    private fun update() {
        if (!::wm.isInitialized) return
        // Failure to read the windows counts as no windows, so no keyboard is listed.
        val windows = runCatching { getWindows() }.getOrNull() ?: emptyList()
        val kb = windows.firstOrNull { it.type == AccessibilityWindowInfo.TYPE_INPUT_METHOD }
        val field = field()
        // The editor's field package wins over the last app reported by events.
        field?.packageName?.let { appPkg = it }
        val pkg = appPkg
        val recording = graph.dictation.isRecording
        // Copies the keyboard bounds into ime in place; with no keyboard, ime keeps the bounds it
        // had.
        kb?.getBoundsInScreen(ime)
        if (kb != null) {
            rememberKeyboard()
            // A package is marked only when the editor also has a field, so a keyboard seen
            // without one does not mark the app.
            if (field != null && pkg != null && !keyboardSeenIn(pkg)) {
                keyboardSeen += pkg
                prefs.edit().putBoolean("kb@$pkg", true).apply()
            }
            // Without a field from the editor, the tree is asked about it instead.
            if (field == null) probe()
        }

        // A field with no keyboard window listed, in an app where none was ever
        // seen, is taken as having a keyboard up once it has had focus a while.
        val unclaimed = kb == null && field != null && pkg != null && !keyboardSeenIn(pkg) &&
            SystemClock.uptimeMillis() - typingSince >= UNLISTED_MS

        // When nothing counts as a keyboard, the dismiss and the probed password flag are cleared
        // so they do not last into the next field.
        val show = kb != null || unclaimed
        if (!show) {
            // Both are reset when the keyboard goes, so they do not carry into the next field.
            dismissed = false
            secret = false
        }

        // With an editor field, its input type decides; otherwise the last probe result does.
        val secured = (field?.let { BubbleLayout.password(it.inputType) } ?: secret)
        val visible = show && !secured && !dismissed

        // Built on every call but logged only when it differs from the last one.
        val seen = "app=$pkg field=${field?.let { "0x" + Integer.toHexString(it.inputType) } ?: "none"} " +
            "keyboard=${if (kb != null) "listed" else if (unclaimed) "taken as up" else "no"} " +
            "windows=" + windows.joinToString("") { windowLetter(it.type) } +
            " password=$secured hidden=$dismissed -> " + if (visible) "keys" else "no keys"
        // Log only when something changed.
        if (seen != lastSeen) {
            lastSeen = seen
            BubbleLog.add(seen)
        }
        // While recording, the keys stay up even with no keyboard, so the recording can still be
        // stopped.
        if (!visible) {
            if (!recording) hide()
            return
        }
        // Without an editor field the input type is 0, so the category comes from the package
        // alone.
        retarget(pkg, field?.inputType ?: 0)
        // No keyboard window to measure: use the edge remembered for this screen, or a guess.
        if (kb == null && ime.isEmpty) {
            measureScreen()
            val saved = prefs.getInt("ime@${screen.height()}", (screen.height() * 0.62f).roundToInt())
            ime.set(screen.left, saved, screen.right, screen.bottom)
        }
        show()
    }

    /**
     * The last category guessed, so retarget can tell when nothing changed.
     */
    private var guessed: Category? = null

    /**
     * One letter per window type, for the log line.
     */
    private fun windowLetter(type: Int) = when (type) {
        AccessibilityWindowInfo.TYPE_APPLICATION -> "A"
        AccessibilityWindowInfo.TYPE_INPUT_METHOD -> "K"
        AccessibilityWindowInfo.TYPE_SYSTEM -> "S"
        AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY -> "O"
        else -> "?"
    }

    /**
     * Returns at once when neither the package nor the guess changed. A package change reloads
     * that app's saved position unless a drag is under way. A category saved for the app in the
     * database then replaces the guess, but only if the target has not moved to another app in the
     * meantime. With no saved row or an unknown key, the guess stands.
     */
    private fun retarget(pkg: String?, inputType: Int) {
        val guess = Categories.detect(pkg, inputType)
        if (pkg == targetPkg && guess == guessed) return
        if (pkg != targetPkg) {
            targetPkg = pkg
            if (!dragging) loadSpot(pkg)
        }
        guessed = guess
        target = Target(guess, pkg)

        scope.launch {
            val saved = pkg?.let { withContext(Dispatchers.IO) { runCatching { graph.db.typingApps().get(it) }.getOrNull() } }
            val chosen = saved?.category?.let { key -> Category.values().firstOrNull { it.key == key } } ?: return@launch
            if (pkg == targetPkg) target = Target(chosen, pkg)
        }
    }

    /**
     * The window key of the last search and when it ran, used by focused to limit searches.
     */
    private var searchedIn = 0
    private var searchedAt = 0L

    private var probing: Job? = null
    /**
     * The target language for translation; "zh" until the settings arrive.
     */
    internal var into = "zh"

    /** Ask the tree about the focused field: whether it is a password, its input type and its app. */
    private fun probe() {
        // Only one probe at a time. The tree is searched off the main thread.
        if (probing?.isActive == true) return
        probing = scope.launch {
            val (secure, inputType, pkg) = withContext(Dispatchers.IO) {
                val node = focused()
                Triple(node?.isPassword == true, node?.inputType ?: 0, node?.packageName?.toString())
            }
            // A keyboard package is never taken as the app in front.
            if (pkg != null && pkg !in keyboards()) appPkg = pkg
            // Retargets only when the node gave both a package and an input type.
            if (pkg != null && inputType != 0) retarget(appPkg, inputType)
            // probing is cleared before update runs so that the update, which may call probe
            // again, is not blocked by this job, which is still active. update runs only when the
            // password flag changed.
            if (secure != secret) {
                secret = secure
                probing = null
                update()
            }
        }
    }

    /**
     * Read on every use, so it follows display changes.
     */
    private val density: Float get() = resources.displayMetrics.density

    private fun px(dp: Int) = (dp * density).roundToInt()

    /**
     * Converts dp sizes to pixels. The top and bottom limits are at least the system bar plus
     * BAR_GAP_DP.
     */
    private fun metrics() = BubbleMetrics(
        px(SIZE_DP), px(MINI_DP), px(GAP_DP), px(MARGIN_DP),
        max(px(TOP_DP), barTop + px(BAR_GAP_DP)),
        max(px(MARGIN_DP), barBottom + px(BAR_GAP_DP)),
        px(REST_DP)
    )

    /**
     * On Android 11 and later the bounds and bar insets come from the maximum window metrics, with
     * hidden bars still counted. Older versions use the real display size and the bar dimensions
     * named in system resources.
     */
    private fun measureScreen() {
        if (Build.VERSION.SDK_INT >= 30) {
            val metrics = wm.maximumWindowMetrics
            screen.set(metrics.bounds)
            val insets = metrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
            barTop = insets.top
            barBottom = insets.bottom
            return
        }
        val size = Point()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealSize(size)
        screen.set(0, 0, size.x, size.y)
        barTop = dimen("status_bar_height")
        barBottom = dimen("navigation_bar_height")
    }

    /** A system dimension in pixels, or 0 if there is none. */
    private fun dimen(name: String): Int {
        // getIdentifier gives 0 when the resource does not exist, which becomes 0 pixels.
        val id = resources.getIdentifier(name, "dimen", "android").takeIf { it != 0 } ?: return 0
        return runCatching { resources.getDimensionPixelSize(id) }.getOrNull() ?: 0
    }

    /**
     * Per-app value first, then the global one, then the default. With a null package the key
     * reads "along@null".
     */
    private fun loadSpot(pkg: String?) {
        along = prefs.getFloat("along@$pkg", prefs.getFloat("along", 0f))
        lift = prefs.getFloat("lift@$pkg", prefs.getFloat("lift", DEFAULT_LIFT_DP))
    }

    /**
     * Writes the global value too, so an app with nothing saved starts from the last drag.
     */
    private fun saveSpot() {
        val edit = prefs.edit().putFloat("along", along).putFloat("lift", lift)
        targetPkg?.let { edit.putFloat("along@$it", along).putFloat("lift@$it", lift) }
        edit.apply()
    }

    /** Where the microphone key goes on screen. */
    private fun spot(): Point {
        val m = metrics()
        val xs = BubbleLayout.xs(screen.left, screen.right, m)
        val ys = BubbleLayout.ys(screen.top, screen.bottom, m)
        return Point(BubbleLayout.x(along, xs), BubbleLayout.y((lift * density).roundToInt(), ime.top, ys, m))
    }

    /**
     * Turns a screen point back into along and lift, the reverse of spot, then moves the window.
     */
    private fun dragTo(x: Int, y: Int) {
        val m = metrics()
        along = BubbleLayout.along(x, BubbleLayout.xs(screen.left, screen.right, m))
        lift = BubbleLayout.lift(y, ime.top, BubbleLayout.ys(screen.top, screen.bottom, m), m) / density
        place()
    }

    /**
     * The microphone key sits at the right of the pad, so the window's left edge is the key's x
     * less the gap and the translate key's width. The calibrated offset is then taken off. The
     * window is only updated when the values change, and movedAt is stamped so calibration waits.
     */
    private fun place() {
        val v = pad ?: return
        val p = padParams ?: return
        val m = metrics()
        val at = spot()
        val x = at.x - m.gap - m.mini - originX
        val y = at.y - originY
        if (p.x != x || p.y != y) {
            p.x = x
            p.y = y
            movedAt = SystemClock.uptimeMillis()
            runCatching { wm.updateViewLayout(v, p) }
        }
    }

    /**
     * Builds an accessibility overlay that never takes focus, so the keyboard keeps it, and that
     * may lie over the bars. On Android 11 and later, insets do not move it and it may cover any
     * cutout; on Android 9 and 10, short-edge cutouts.
     */
    private fun overlay(w: Int, h: Int, flags: Int = 0): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams(
            w, h, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.TOP or Gravity.LEFT
        if (Build.VERSION.SDK_INT >= 30) {
            params.fitInsetsTypes = 0
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            return params
        }
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        return params
    }

    /** Compare where the keys landed with where they were asked to be, and correct for the difference. */
    private fun calibrateSoon() {
        // Up to five tries, 700 ms apart. The first try that finds the pad not dragged and still
        // for 400 ms measures it and ends. Example: asked for y 1400 and landing at 1463 gives
        // originY 63, and place then asks for 1337. Offsets over 120 dp are not taken.
        calibration?.cancel()
        calibration = scope.launch {
            for (attempt in 1 until 6) {
                delay(700)
                val v = pad ?: return@launch
                val p = padParams ?: return@launch
                if (!dragging && v.isAttachedToWindow && SystemClock.uptimeMillis() - movedAt >= 400) {
                    val at = IntArray(2)
                    v.getLocationOnScreen(at)
                    val dx = at[0] - p.x
                    val dy = at[1] - p.y
                    if ((dx != originX || dy != originY) && abs(dx) <= px(120) && abs(dy) <= px(120)) {
                        originX = dx
                        originY = dy
                        place()
                    }
                    return@launch
                }
            }
        }
    }

    /**
     * The key's background is an oval GradientDrawable; color depends on that.
     */
    private fun round(color: String): KeyFace {
        val face = KeyFace(this)
        face.gravity = Gravity.CENTER
        face.setTextColor(Color.WHITE)
        face.includeFontPadding = false
        face.maxLines = 1
        face.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor(color))
            setStroke(px(1), 0x66FFFFFF)
        }
        return face
    }

    /**
     * Only works on views made by round, because it casts the background.
     */
    internal fun TextView.color(hex: String) {
        (background as GradientDrawable).setColor(Color.parseColor(hex))
    }

    /**
     * When the keys are already shown, it only moves them. Otherwise it builds a pad as wide as
     * both keys plus the gap and as tall as the microphone key. After the pad is added it sets the
     * label, starts watch and schedules calibration.
     */
    private fun show() {
        if (pad != null) {
            place()
            return
        }
        measureScreen()
        val m = metrics()
        val microphone = round(IDLE).apply {
            text = MIC
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
            contentDescription = t("دیکته")
            // A tap toggles plain dictation; a hold dismisses the keys when the finger lifts.
            setOnTouchListener(Touch({ toggle(null) }, { dismiss() }, true))
        }
        val translate = round(TRANSLATE).apply {
            typeface = Typeface.DEFAULT_BOLD
            contentDescription = t("دیکته با ترجمه")
            // A tap toggles dictation into the chosen language; a hold opens the language list as
            // soon as the hold is felt.
            setOnTouchListener(Touch({ toggle(into) }, { openMenu() }))
        }
        val layout = FrameLayout(this).apply {
            // Left to right always, so in right-to-left locales the translate key stays on the
            // left, as place assumes.
            layoutDirection = View.LAYOUT_DIRECTION_LTR
            addView(translate, FrameLayout.LayoutParams(m.mini, m.mini, Gravity.CENTER_VERTICAL or Gravity.LEFT))
            addView(microphone, FrameLayout.LayoutParams(m.size, m.size, Gravity.CENTER_VERTICAL or Gravity.RIGHT))
        }
        if (Build.VERSION.SDK_INT >= 29) {
            // Keep system back gestures from taking touches meant for the keys.
            layout.addOnLayoutChangeListener { view, left, top, right, bottom, _, _, _, _ ->
                view.systemGestureExclusionRects = listOf(Rect(0, 0, right - left, bottom - top))
            }
        }
        val at = spot()
        val params = overlay(m.size + m.mini + m.gap, m.size)
        params.x = at.x - m.gap - m.mini - originX
        params.y = at.y - originY
        // On failure no field is set, so the next update tries again.
        runCatching { wm.addView(layout, params) }
            .onFailure {
                Log.w(TAG, "the dictation keys could not be shown", it)
                BubbleLog.add("the keys could not be shown: $it")
                return
            }
        BubbleLog.add("keys put at ${params.x},${params.y} (keyboard top ${ime.top})")
        pad = layout
        padParams = params
        mic = microphone
        small = translate
        movedAt = SystemClock.uptimeMillis()
        label()
        watch()
        calibrateSoon()
    }

    /**
     * The calibrated offset is left alone, so it carries over to the next window.
     */
    private fun hide() {
        closeMenu()
        watcher?.cancel()
        watcher = null
        calibration?.cancel()
        dragging = false
        pad?.let { runCatching { wm.removeView(it) } }
        pad = null
        padParams = null
        mic = null
        small = null
    }

    /**
     * A known language gets a set label and size; any other code shows its first two letters in
     * upper case, so "de" becomes "DE" at 11 dp.
     */
    internal fun label() {
        val b = small ?: return
        val (text, size) = when (into) {
            "zh" -> "中" to 14f
            "ar" -> "ع" to 15f
            "fa" -> "فا" to 12f
            "en" -> "EN" to 11f
            "ru" -> "RU" to 11f
            else -> into.uppercase(Locale.ROOT).take(2) to 11f
        }
        b.text = text
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    /** Follow the dictation while the keys are shown, so the microphone key shows its state. */
    private fun watch() {
        watcher?.cancel()
        watcher = scope.launch {
            launch { graph.dictation.level.collect { mic?.level = it } }
            graph.dictation.state.collectLatest { state ->
                val face = mic ?: return@collectLatest
                when {
                    state is DictationState.Sending -> {
                        face.color(SENDING)
                        face.mode = KeyFace.Mode.WRITING
                        awake(true)
                    }
                    graph.dictation.isRecording -> {
                        face.color(RECORDING)
                        face.mode = KeyFace.Mode.RECORDING
                        awake(true)
                    }
                    else -> {
                        face.color(IDLE)
                        face.mode = KeyFace.Mode.REST
                        awake(false)
                    }
                }
            }
        }
    }

    /** Keep the screen on while the keys are busy. */
    internal fun awake(on: Boolean) {
        val v = pad ?: return
        val p = padParams ?: return
        val flags = if (on) p.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        else p.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv()
        if (flags != p.flags) {
            p.flags = flags
            runCatching { wm.updateViewLayout(v, p) }
        }
    }

    /** Only results of dictations started from the keys are announced. */
    internal fun announce(st: DictationState) {
        if (!mine) return
        when (st) {
            is DictationState.Failed -> {
                mine = false
                BubbleLog.add("dictation failed: ${st.message}")
                // A setup failure adds a hint to open the app.
                toast(if (st.setup) t("%s — سفرنگار را باز کنید", st.message) else st.message)
            }
            is DictationState.Done -> {
                mine = false
                BubbleLog.add("dictation done in ${st.ms} ms: ${st.text.length} characters" + (st.into?.let { " in $it" } ?: ""))
                // Blank text is reported. For a translation the heard words are shown, cut to 160
                // characters.
                if (st.text.isBlank()) toast(t("چیزی شنیده نشد"))
                else if (st.into != null) toast(t("شنیده شد: %s", st.raw.take(160)), long = true)
            }
            DictationState.Idle -> mine = false
            else -> Unit
        }
    }

    // ------------------------------------------------------------------ //
    // Behaviour
    // ------------------------------------------------------------------ //

    private fun toggle(to: String?) {
        closeMenu()
        val dictation = graph.dictation
        if (dictation.isRecording) {
            if (!stopping) {
                stopping = true
                scope.launch {
                    // The editor is only asked when it still has a field.
                    val fieldSeen = editor()?.takeIf { it.getField() != null }
                    // The text before the caret is waited for only briefly; the stop goes ahead without it.
                    val context = async(Dispatchers.IO) {
                        if (fieldSeen != null) {
                            fieldSeen.currentInputConnection?.getSurroundingText(400, 0, 0)?.let { around ->
                                around.text.subSequence(0, around.selectionStart.coerceIn(0, around.text.length)).toString()
                            }
                        } else beforeCursor(focused())
                    }
                    // After CONTEXT_MS (500 ms) with no answer the stop goes ahead with null.
                    val contextText = withTimeoutOrNull(CONTEXT_MS) { context.await() }
                    stopping = false
                    dictation.stop(contextText)
                }
                return
            }
        } else if (dictation.state.value is DictationState.Sending) return
        else {
            // Without microphone permission the app is opened to ask for it, and nothing starts.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
            ) {
                toast(t("اجازه\u0654 میکروفون لازم است؛ سفرنگار باز می\u200cشود"))
                startActivity(
                    Intent(this, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(MainActivity.EXTRA_ASK_MIC, true)
                )
                return
            }
            // The recording service is started only when no conversation or voice note is
            // recording. ownService is true only if the start did not throw.
            if (!graph.conversations.isRecording && graph.voiceNotes.recordingFor.value == null) {
                ownService = runCatching { RecordingService.start(this, true) }.isSuccess
            }
            mine = true
            BubbleLog.add("dictation started in $targetPkg (${target.category.key}" + (to?.let { ", into $it" } ?: "") + ")")
            // Dictated text is delivered to insert.
            dictation.start(target, to) { insert(it) }
            // Record the app dictated into in the typing apps list, with its label.
            targetPkg?.takeIf { it != packageName }?.let { pkg ->
                scope.launch(Dispatchers.IO) {
                    runCatching {
                        val dao = graph.db.typingApps()
                        val old = dao.get(pkg)
                        // The label falls back to the saved one, then to empty, when the package
                        // cannot be looked up.
                        val label = runCatching {
                            packageManager.getApplicationLabel(
                                packageManager.getApplicationInfo(pkg, 0)
                            ).toString()
                        }.getOrNull() ?: old?.label.orEmpty()
                        // Keeps the saved category and its updatedAt, and passes the current time
                        // for this use.
                        dao.upsert(TypingAppEntity(pkg, label, old?.category, System.currentTimeMillis(), old?.updatedAt ?: 0L))
                    }
                }
            }
            // If nothing is recording, stop the service that was started for it.
            if (!dictation.isRecording && ownService) {
                ownService = false
                RecordingService.stop(this)
            }
        }
    }

    /** Set by dismiss; cleared when the keyboard goes. */
    private var dismissed = false

    /** Put the keys away until the next field, unless a recording is running. */
    internal fun dismiss() {
        // A running recording keeps the keys up.
        if (graph.dictation.isRecording) return
        dismissed = true
        hide()
        toast(t("دکمه تا فیلد بعدی پنهان شد"))
    }

    /** The list of languages to translate into; it closes on its own after a while. */
    internal fun openMenu() {
        closeMenu()
        val dictation = graph.dictation
        if (dictation.isRecording || dictation.state.value is DictationState.Sending) return
        val base = pad ?: return
        val p = padParams ?: return
        val text = t("ترجمه به")
        val panel = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                cornerRadius = px(16).toFloat()
                setColor(0xFFF7F5FC.toInt())
                setStroke(px(1), 0xFFC9C4DE.toInt())
            }
            setPadding(px(6), px(6), px(6), px(6))
        }
        panel.addView(TextView(this).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(0xFF5B5775.toInt())
            gravity = Gravity.CENTER
            setPadding(px(14), px(4), px(14), px(6))
        })

        // The spoken language is not offered as a target.
        TRANSLATE_TARGETS.filter { it != spoken }.forEach { code ->
            val current = code == into
            panel.addView(
                TextView(this).apply {
                    this.text = dictationLangLabel(code)
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    gravity = Gravity.CENTER
                    setTextColor(if (current) 0xFFFFFFFF.toInt() else 0xFF1D1B2E.toInt())
                    background = GradientDrawable().apply {
                        cornerRadius = px(12).toFloat()
                        setColor(if (current) 0xFF00796B.toInt() else Color.TRANSPARENT)
                    }
                    setPadding(px(20), px(10), px(20), px(10))
                    setOnClickListener { pick(code) }
                },
                LinearLayout.LayoutParams(-1, -2)
            )
        }

        // A touch outside the list closes it.
        panel.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_OUTSIDE) closeMenu()
            false
        }

        // Measured with no limits before it is added, so its size is known for placing it.
        panel.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val w = panel.measuredWidth
        val h = panel.measuredHeight

        // bx and by are where the pad really is on screen, its asked-for position plus the
        // calibrated offset.
        val bx = p.x + originX; val by = p.y + originY
        val above = by - px(8) - h
        val belowTop = by + base.height + px(8)
        val params = overlay(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        // Centred on the translate key, above the keys if there is room, else below them.
        params.x = (bx + metrics().mini / 2 - w / 2)
            .coerceIn(screen.left + metrics().margin, max(screen.left + metrics().margin, screen.right - metrics().margin - w)) - originX
        // Placed below when placing it above would cross the top limit from metrics.
        params.y = (if (above < screen.top + metrics().top) belowTop else above) - originY
        runCatching { wm.addView(panel, params) }
            .onFailure {
                Log.w(TAG, "the language list could not be shown", it)
                return
            }
        menu = panel
        // The list closes by itself after MENU_MS (8 s).
        menuTimer = scope.launch { delay(MENU_MS); closeMenu() }
    }

    private fun closeMenu() {
        menuTimer?.cancel()
        menuTimer = null
        menu?.let { runCatching { wm.removeView(it) } }
        menu = null
    }

    /**
     * The label changes at once; the choice is then saved to the settings.
     */
    private fun pick(lang: String) {
        closeMenu()
        into = lang
        label()
        scope.launch { graph.settings.update { it.copy(dictTo = lang) } }
    }

    // ------------------------------------------------------------------ //
    // The text
    // ------------------------------------------------------------------ //

    private var found: AccessibilityNodeInfo? = null

    /**
     * The field that is being typed into.
     *
     * The input focus is asked first. If it is not an editable field, the
     * window is searched for one, at most every couple of seconds for the
     * same window unless the last field found has gone.
     */
    internal fun focused(search: Boolean = true): AccessibilityNodeInfo? {
        // A non-editable focus, or none, leads to a search of the focus node, or of the active
        // window's root when there is no focus. With search off, the input focus is returned as it
        // is.
        val focus = runCatching { findFocus(AccessibilityNodeInfo.FOCUS_INPUT) }.getOrNull()
        if (focus?.isEditable == true || !search) return focus

        val root = focus ?: runCatching { rootInActiveWindow }.getOrNull() ?: return null
        // A key for this root, from its hash and window id, tells whether the window is the one
        // searched last.
        val key = root.hashCode() * 31 + root.windowId

        // The field found before is used again while it is still there and editable.
        found?.takeIf { key == searchedIn && runCatching { it.refresh() && it.isEditable }.getOrDefault(false) }?.let { return it }

        val now = SystemClock.uptimeMillis()
        // When the last search in this window found nothing, no new search runs for
        // SEARCH_EVERY_MS (2 s), and the plain focus is returned.
        if (found == null && key == searchedIn && now - searchedAt <= SEARCH_EVERY_MS) return found ?: focus
        searchedIn = key
        searchedAt = now

        // At most SEARCH_NODES (300) children are looked at. A focused editable field is returned
        // first, else the first editable field met.
        val remaining = intArrayOf(SEARCH_NODES)
        val needy = arrayOfNulls<AccessibilityNodeInfo>(1)
        found = runCatching { fieldIn(root, remaining, needy) ?: needy[0] }.getOrNull()
        return found ?: focus
    }

    /**
     * The focused editable field under the node, looking at no more nodes
     * than the budget allows; the first editable field met is kept in any.
     */
    private fun fieldIn(
        node: AccessibilityNodeInfo, budget: IntArray, any: Array<AccessibilityNodeInfo?>
    ): AccessibilityNodeInfo? {
        // Depth first. The budget array is shared by every level, so the count covers the whole
        // tree. Once 300 children have been looked at, all levels return null, though any may
        // already hold a field.
        for (i in 0 until node.childCount) {
            if (budget[0]-- <= 0) return null
            val child = node.getChild(i) ?: continue
            if (child.isEditable) {
                if (child.isFocused) return child
                if (any[0] == null) any[0] = child
            }
            fieldIn(child, budget, any)?.let { return it }
        }
        return null
    }

    /** What the field holds and where its caret is; a field showing its hint is empty, and a caret out of range is put at the end. */
    private fun content(node: AccessibilityNodeInfo): Pair<String, Int> {
        // A caret of -1, or past the end, is put at the end of the text.
        val body = if (node.isShowingHintText) "" else node.text?.toString().orEmpty()
        val caret = node.textSelectionEnd.takeIf { it in 0..body.length } ?: body.length
        return body to caret
    }

    /** Up to 400 characters before the caret of an editable field. */
    internal fun beforeCursor(field: AccessibilityNodeInfo?): String? {
        val f = field ?: return null
        if (!f.isEditable) return null
        val (text, cursor) = content(f)
        return text.substring(0, cursor).takeLast(400)
    }

    /** Put the text where the user was typing, falling back to the clipboard. */
    private fun insert(text: String) {
        scope.launch(Dispatchers.IO) {
            val note = try { put(text) }
                catch (e: Throwable) {
                    Log.w(TAG, "the text could not be put in the field", e)
                    copyOnly(text)
                    "copied for pasting ($e)"
                }
            BubbleLog.add("text: $note")
        }
    }

    /** What became of the text, for the log. */
    private fun put(text: String): String {
        editor()?.let { ed ->
            if ((ed.getField()) != null) {
                if (ed.type(text)) return "typed"
                copyOnly(text)
                return "copied for pasting (typed, but the field does not show it)"
            }
        }
        val field = focused()?.takeIf { it.isEditable } ?: run {
            copyOnly(text)
            return "copied for pasting (no field found)"
        }

        // Example: body "hello world" with the selection 6..11 and the caret at 11 gives before
        // "hello " and after "", so the selection is replaced. The text is joined to before
        // through BubbleLayout.glue.
        val (body, cursor) = content(field)
        // A selection is replaced by the text.
        val picked = field.textSelectionStart.takeIf { it in 0..body.length }
        val cut = picked ?: cursor

        val before = body.substring(0, minOf(cut, cursor))
        val inserted = BubbleLayout.glue(before, text) + text
        val after = body.substring(cursor)
        val now = before + inserted + after

        val set = Bundle().apply { putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, now) }
        // The whole new text is set at once; the field is refreshed so its text can be read back.
        val wrote = field.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, set)
        field.refresh()
        // A field may report success without taking the text, so it is read back.
        if (wrote) {
            // Only an exact match counts. The caret is then put at the end of the inserted text.
            if (field.text?.toString() == now) {
                val end = before.length + inserted.length
                field.performAction(
                    AccessibilityNodeInfo.ACTION_SET_SELECTION,
                    Bundle().apply {
                        putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, end)
                        putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, end)
                    }
                )
                return "set in the field"
            }
        }

        // Paste through the clipboard, and put back what was on it afterwards.
        val clipboard = getSystemService(ClipboardManager::class.java)
        val kept = runCatching { clipboard.primaryClip }.getOrNull()
        clipboard.setPrimaryClip(ClipData.newPlainText(t("دیکته"), inserted))
        if (field.performAction(AccessibilityNodeInfo.ACTION_PASTE)) {
            scope.launch {
                delay(1_000)
                kept?.let { clipboard.setPrimaryClip(it) }
            }
            return "pasted"
        }
        toast(t("متن کپی شد؛ نگه دارید و «چسباندن» را بزنید"))
        return "copied for pasting (the field took neither)"
    }

    /**
     * Replaces the clipboard and tells the user to paste.
     */
    private fun copyOnly(text: String) {
        getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText(t("دیکته"), text))
        toast(t("متن کپی شد؛ نگه دارید و «چسباندن» را بزنید"))
    }

    /** Lets tests type into the field and set the microphone key's look by broadcast. */
    private fun listenForTests() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    DEBUG_TYPE -> insert(intent.getStringExtra("text").orEmpty().ifEmpty { "test" })
                    DEBUG_FACE -> mic?.let { face ->
                        val mode = intent.getStringExtra("mode").orEmpty()
                        face.level = intent.getFloatExtra("level", 0.6f)
                        face.color(when (mode) {
                            "recording" -> RECORDING
                            "writing" -> SENDING
                            else -> IDLE
                        })
                        face.mode = when (mode) {
                            "recording" -> KeyFace.Mode.RECORDING
                            "writing" -> KeyFace.Mode.WRITING
                            else -> KeyFace.Mode.REST
                        }
                        awake(mode != "rest")
                    }
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction(DEBUG_TYPE)
            addAction(DEBUG_FACE)
        }
        // From Android 13 a receiver has to state whether it is exported.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        else registerReceiver(receiver, filter)
        debug = receiver
    }

    /**
     * Posted to the main thread, since it is also called from IO coroutines through insert and
     * put.
     */
    private fun toast(msg: String, long: Boolean = false) {
        scope.launch(Dispatchers.Main) {
            Toast.makeText(this@DictationBubble, msg, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A hold is felt after HOLD_MS unless the finger has moved past the touch slop. A move past
     * the slop starts a drag from the key's spot at touch-down, cancels the hold and closes the
     * list. On lifting, a drag is saved. Without a drag, a lift before the hold is a tap; after a
     * hold it runs onHold only when holdOnRelease is set. Every touch is consumed.
     */
    private inner class Touch(
        private val onTap: () -> Unit,
        private val onHold: () -> Unit,
        /** Run onHold when the finger lifts after a hold rather than when the hold is felt. */
        private val holdOnRelease: Boolean = false
    ) : View.OnTouchListener {
        private var view: View? = null
        private var downX = 0f
        private var downY = 0f
        private var from = Point()
        private var held = false
        private var moved = false
        private val slop = ViewConfiguration.get(this@DictationBubble).scaledTouchSlop
        private val hold = Runnable { held = true; view?.performHapticFeedback(0); if (!holdOnRelease) onHold() }

        override fun onTouch(v: View, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    view = v; downX = e.rawX; downY = e.rawY
                    // from is the microphone key's spot at touch-down, so the drag follows the
                    // finger's raw movement from there.
                    from = spot(); moved = false; held = false
                    v.postDelayed(hold, HOLD_MS)
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = e.rawX - downX; val dy = e.rawY - downY
                    if (!moved && hypot(dx, dy) > slop) {
                        moved = true; dragging = true; v.removeCallbacks(hold)
                        closeMenu()
                    }
                    if (moved) dragTo(from.x + dx.roundToInt(), from.y + dy.roundToInt())
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.removeCallbacks(hold)
                    if (moved) {
                        if (e.actionMasked == MotionEvent.ACTION_UP)
                            dragTo(from.x + (e.rawX - downX).roundToInt(), from.y + (e.rawY - downY).roundToInt())
                        // A cancel ends a drag without the final move, but the position reached is
                        // still saved.
                        dragging = false
                        saveSpot()
                    } else if (e.actionMasked == MotionEvent.ACTION_UP) {
                        if (!held) { v.performClick(); onTap() } else if (holdOnRelease) onHold()
                    }
                }
            }
            return true
        }
    }

    companion object {
        private const val BAR_GAP_DP = 4
        private const val CONTEXT_MS = 500L
        private const val DEBUG_FACE = "ir.torvoro.fair.debug.FACE"
        private const val DEBUG_TYPE = "ir.torvoro.fair.debug.TYPE"
        /**
         * Used when nothing is saved, in dp above the keyboard as lift is.
         */
        private const val DEFAULT_LIFT_DP = 64f
        private const val DIM = 0.35f
        private const val GAP_DP = 6
        private const val HOLD_MS = 600L
        private const val IDLE = "#3B3F8F"
        private const val MARGIN_DP = 10
        private const val MENU_MS = 8000L
        private const val MIC = "\ud83c\udfa4"
        private const val MINI_DP = 30
        private const val POLL_MS = 1000L
        private const val PREFS = "dictation_bubble"
        private const val RECHECK_MS = 600L
        private const val RECORDING = "#B3261E"
        private const val REST_DP = 8
        private const val SEARCH_EVERY_MS = 2000L
        private const val SEARCH_NODES = 300
        private const val SENDING = "#5B5775"
        private const val SIZE_DP = 52
        private const val TAG = "DictationBubble"
        private const val TOP_DP = 28
        private const val TRANSLATE = "#00796B"
        /**
         * How long a field must have focus before an app never marked is taken as having a
         * keyboard up.
         */
        private const val UNLISTED_MS = 1500L

        /**
         * Set only by the service, true from connection until destruction; volatile so other
         * threads read the latest value.
         */
        @Volatile
        var running = false
            private set

        /** Whether this service is switched on in the accessibility settings. */
        fun enabled(context: Context): Boolean {
            val list = Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            ) ?: return false
            return list.split(':').any {
                it.startsWith(context.packageName + "/") && it.endsWith("DictationBubble")
            }
        }
    }
}
