/*
 * Shows the Python practice home screen: overall progress, a recommended next lesson, stage filter
 * chips and one row per stage, all drawn from PracticeCatalog and the completed IDs that
 * PracticeProgressStore holds. Taps lead through a chain of custom dialogs: stage chooser or
 * search, then lesson list, then lesson tutorial, and finally an editor workspace seeded with the
 * lesson's files. At most one practice dialog is tracked at a time, because each new dialog
 * dismisses the previous one before replacing it. Progress is recomputed from storage in initView
 * and on every onResume, so the chips, stage rows and recommendation all reflect what was stored
 * when the screen came back.
 */
package com.lanrania.module_custom.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.fragment.MVVMBaseFragment
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.lanrania.module_custom.R
import com.lanrania.module_custom.ad.AdSimpleUtils
import com.lanrania.module_custom.databinding.DialogPracticeCustomBinding
import com.lanrania.module_custom.databinding.FragmentPracticeLayoutBinding
import com.lanrania.module_custom.databinding.ItemPracticeDialogOptionBinding
import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Uses the generic BaseViewModel with no screen-specific state; all data comes straight from the
 * catalog and progress store.
 */
class PracticeFragment : MVVMBaseFragment<BaseViewModel, FragmentPracticeLayoutBinding>() {

    /**
     * The dialog currently on screen, kept so that opening another dialog or destroying the view
     * can dismiss it; the dismiss listener clears it back to null.
     */
    private var activePracticeDialog: Dialog? = null
    /**
     * One chip per stage plus a leading "all" chip, filled by setupStageFilters; renderProgress
     * relabels these same views, so it must run after the chips exist.
     */
    private var stageFilterChips: List<StageFilterChip> = emptyList()

    override fun createViewModel(): BaseViewModel {
        return ViewModelProvider(this)[BaseViewModel::class.java]
    }

    override fun createViewBinding(): FragmentPracticeLayoutBinding {
        return FragmentPracticeLayoutBinding.inflate(layoutInflater)
    }

    override fun initView(rootView: View) {
        setupStageFilters()
        binding.btnSearchPractice.setOnClickListener { showPracticeSearch() }
        binding.btnStartPractice.setOnClickListener { showLessonTutorial(recommendedLesson()) }
        renderProgress()
    }

    override fun initData() = Unit

    override fun onResume() {
        super.onResume()
        renderProgress()
    }

    override fun onDestroyView() {
        // Dismissed before super so an open dialog, inflated with this fragment's inflater, does
        // not outlive the view.
        activePracticeDialog?.dismiss()
        activePracticeDialog = null
        super.onDestroyView()
    }

    private fun openPracticeCopy(lesson: PracticeLesson) {
        ToastUtils.showShort("已创建练习；学习指南可在文件列表中随时查看")
        // linkedMapOf keeps insertion order, so main.py comes first, then the lesson's extra
        // files, then the guide; a same-named key in lesson.files replaces main.py, and the guide
        // is written last so it always wins its name.
        val files = linkedMapOf("main.py" to lesson.code)
        files.putAll(lesson.files)
        files["学习指南.md"] = PracticeCatalog.tutorialMarkdown(lesson)
        // The project name comes from PracticeProgressStore, so the same lesson maps to the same
        // project name each time it is opened.
        PythonWorkspaceActivity.startEditor(
            requireContext(),
            PracticeProgressStore.projectName(lesson),
            lesson.code,
            projectFiles = files
        )
    }

    private fun showPracticeSearch() {
        val (dialog, dialogBinding) = createPracticeDialog(
            title = "搜索练习",
            subtitle = "${PracticeCatalog.lessons.size} 道题全部内置，可按题目、阶段或知识点搜索",
            heightPx = dp(280)
        )
        // The search dialog reuses the shared layout, hiding the option list and showing the text
        // input instead.
        dialogBinding.dialogContentScroll.isVisible = false
        dialogBinding.dialogSearchInput.apply {
            visibility = View.VISIBLE
            hint = "例如：input、列表、CSV、循环"
        }
        dialogBinding.dialogSecondaryAction.apply {
            text = "取消"
            setOnClickListener { dialog.dismiss() }
        }
        dialogBinding.dialogPrimaryAction.apply {
            visibility = View.VISIBLE
            text = "搜索"
            setOnClickListener { runPracticeSearch(dialogBinding, dialog) }
        }
        // The keyboard's search action runs the same search as the button; returning true consumes
        // only that action.
        dialogBinding.dialogSearchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                runPracticeSearch(dialogBinding, dialog)
                true
            } else {
                false
            }
        }
        dialogBinding.dialogSearchInput.requestFocus()
        // Delay so the dialog window is attached before asking for the keyboard
        dialogBinding.dialogSearchInput.postDelayed({
            ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
                ?.showSoftInput(dialogBinding.dialogSearchInput, InputMethodManager.SHOW_IMPLICIT)
        }, 160)
    }

    /**
     * An empty or whitespace-only keyword shows an inline error and leaves the dialog open;
     * otherwise the dialog closes and the matches are shown. When nothing matches,
     * showLessonChooser only shows a toast, so no dialog remains.
     */
    private fun runPracticeSearch(dialogBinding: DialogPracticeCustomBinding, dialog: Dialog) {
        val keyword = dialogBinding.dialogSearchInput.text?.toString().orEmpty().trim()
        if (keyword.isEmpty()) {
            dialogBinding.dialogSearchInput.error = "请输入要查找的知识点"
            return
        }
        val matches = PracticeCatalog.find(keyword)
        dialog.dismiss()
        showLessonChooser(matches, "搜索“$keyword”")
    }

    private fun setupStageFilters() {
        // Clearing first keeps a repeated call from adding a second set of chips.
        binding.stageFilterContainer.removeAllViews()
        val chips = buildList {
            // The first chip has a null stage and stands for all stages; tapping it opens the
            // stage chooser rather than a lesson list.
            add(StageFilterChip(createStageFilterView(), null))
            PracticeCatalog.stages.forEach { add(StageFilterChip(createStageFilterView(), it)) }
        }
        stageFilterChips = chips
        chips.forEachIndexed { index, chip ->
            chip.view.setOnClickListener {
                selectFilter(chip.view, chips.map { it.view })
                val stage = chip.stage
                // Besides opening a dialog, the tapped chip becomes the highlighted one and stays
                // so after the dialog closes.
                if (stage == null) showStageChooser() else showLessonChooser(PracticeCatalog.lessonsForStage(stage.id), stage.title)
            }
            binding.stageFilterContainer.addView(chip.view)
            // The "all" chip starts selected; chips get no text here, since renderProgress
            // supplies their labels and counts.
            if (index == 0) selectFilter(chip.view, chips.map { it.view })
        }
    }

    private fun createStageFilterView(): TextView {
        return TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)).apply {
                marginEnd = dp(8)
            }
            minWidth = dp(62)
            setPadding(dp(14), 0, dp(14), 0)
            gravity = Gravity.CENTER
            isClickable = true
            isFocusable = true
            includeFontPadding = false
            textSize = 10f
            setBackgroundResource(R.drawable.pyc_bg_filter_normal)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.pyc_muted))
        }
    }

    private fun showStageChooser() {
        val completed = completedLessonIds()
        val (dialog, dialogBinding) = createPracticeDialog(
            title = "选择学习阶段",
            subtitle = "${PracticeCatalog.stages.size} 个阶段·${PracticeCatalog.lessons.size} 道练习，按难度循序渐进",
            heightPx = dialogHeight(0.76f, 650)
        )

        // Stage numbers are one-based and zero-padded to two digits, so index 0 shows as 01; a
        // stage counts as completed only when every one of its lessons is done.
        PracticeCatalog.stages.forEachIndexed { index, stage ->
            val lessons = PracticeCatalog.lessonsForStage(stage.id)
            val done = lessons.count { it.id in completed }
            addDialogOption(
                dialogBinding,
                title = "阶段 ${(index + 1).toString().padStart(2, '0')} · ${stage.title}",
                meta = stage.subtitle,
                status = "$done/${lessons.size}",
                completed = done == lessons.size
            ) {
                dialog.dismiss()
                showLessonChooser(lessons, stage.title)
            }
        }
        dialogBinding.dialogSecondaryAction.setOnClickListener { dialog.dismiss() }
    }

    private fun showLessonChooser(lessons: List<PracticeLesson>, title: String) {
        if (lessons.isEmpty()) {
            ToastUtils.showShort("暂无匹配练习，换个关键词试试")
            return
        }
        val completed = completedLessonIds()
        val (dialog, dialogBinding) = createPracticeDialog(
            title = title,
            subtitle = "${lessons.size} 道练习·点击查看学习目标、步骤和完整提示",
            heightPx = dialogHeight(0.74f, 620)
        )

        // A done lesson shows a completed status instead of its minutes; the click closes this
        // list before opening the tutorial, so only one dialog is open.
        lessons.forEach { lesson ->
            val stage = PracticeCatalog.stageFor(lesson)
            val done = lesson.id in completed
            addDialogOption(
                dialogBinding,
                title = lesson.title,
                meta = "${stage.title} · ${lesson.keyword}",
                status = if (done) "已完成" else "${lesson.minutes} 分钟",
                completed = done
            ) {
                dialog.dismiss()
                showLessonTutorial(lesson)
            }
        }
        dialogBinding.dialogSecondaryAction.setOnClickListener { dialog.dismiss() }
    }

    private fun showLessonTutorial(lesson: PracticeLesson) {
        val stage = PracticeCatalog.stageFor(lesson)
        val (dialog, dialogBinding) = createPracticeDialog(
            title = lesson.title,
            subtitle = "${stage.title} · ${lesson.keyword} · 约 ${lesson.minutes} 分钟",
            heightPx = dialogHeight(0.82f, 690),
            eyebrow = "练习教程"
        )
        val tutorialText = TextView(requireContext()).apply {
            setBackgroundResource(R.drawable.pyc_bg_code)
            setPadding(dp(16), dp(16), dp(16), dp(16))
            text = PracticeCatalog.tutorialText(lesson)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.pyc_ink_soft))
            textSize = 14f
            setLineSpacing(dp(3).toFloat(), 1.16f)
            setTextIsSelectable(true)
        }
        dialogBinding.dialogContent.addView(tutorialText)
        dialogBinding.dialogSecondaryAction.apply {
            text = "稍后再学"
            setOnClickListener { dialog.dismiss() }
        }
        dialogBinding.dialogPrimaryAction.apply {
            visibility = View.VISIBLE
            text = "开始练习"
            setOnClickListener {
                // Shared by both branches so dismissing and opening the workspace happen the same
                // way whether or not the lesson is paid.
                val openAction = {
                    dialog.dismiss()
                    openPracticeCopy(lesson)
                }
                // Paid lessons go through the pay check before opening
                if (PracticeCatalog.isPaidLesson(lesson)) {
                    // For a paid lesson the open action is passed to checkShowPay as a callback
                    // instead of being run directly.
                    AdSimpleUtils.checkShowPay(
                        requireActivity(),
                        PAY_FUNCTION
                    ) { openAction() }
                } else {
                    openAction()
                }
            }
        }
    }

    private fun createPracticeDialog(
        title: String,
        subtitle: String,
        heightPx: Int,
        eyebrow: String = "练习中心"
    ): Pair<Dialog, DialogPracticeCustomBinding> {
        // Any earlier practice dialog is closed first, so a chain of choosers never stacks
        // windows.
        activePracticeDialog?.dismiss()
        val dialogBinding = DialogPracticeCustomBinding.inflate(layoutInflater)
        val dialog = Dialog(requireContext(), R.style.PycPracticeDialogTheme).apply {
            setContentView(dialogBinding.root)
            setCanceledOnTouchOutside(true)
        }

        dialogBinding.dialogEyebrow.text = eyebrow
        dialogBinding.dialogTitle.text = title
        dialogBinding.dialogSubtitle.text = subtitle
        dialogBinding.dialogClose.setOnClickListener { dialog.dismiss() }
        // Secondary defaults to dismiss; callers may relabel it or set their own listener.
        dialogBinding.dialogSecondaryAction.setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener {
            // The identity check keeps a late dismiss of an older dialog from clearing the
            // reference to the newer one that replaced it.
            if (activePracticeDialog === dialog) activePracticeDialog = null
        }
        dialog.show()

        // Window styling runs after show(); width is the screen width minus 16 dp on each side,
        // and the height comes from the caller.
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.72f)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            setLayout(resources.displayMetrics.widthPixels - dp(32), heightPx)
            attributes = attributes.apply { gravity = Gravity.CENTER }
            decorView.elevation = dp(18).toFloat()
        }

        // Recorded only after show and styling, so the new dialog is the one onDestroyView and the
        // next dialog will dismiss.
        activePracticeDialog = dialog
        return dialog to dialogBinding
    }

    private fun addDialogOption(
        dialogBinding: DialogPracticeCustomBinding,
        title: String,
        meta: String,
        status: String,
        completed: Boolean,
        onClick: () -> Unit
    ) {
        // Inflated with the content container as parent for layout params but not attached, then
        // added explicitly below.
        val optionBinding = ItemPracticeDialogOptionBinding.inflate(
            layoutInflater,
            dialogBinding.dialogContent,
            false
        )
        optionBinding.optionTitle.text = title
        optionBinding.optionMeta.text = meta
        optionBinding.optionStatus.text = status
        if (completed) {
            optionBinding.optionTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.pyc_brand))
        }
        // Screen readers hear title, meta and status as one phrase for the whole row.
        optionBinding.root.contentDescription = "$title，$meta，$status"
        optionBinding.root.setOnClickListener { onClick() }
        dialogBinding.dialogContent.addView(optionBinding.root)
    }

    /**
     * Takes a share of the screen height but caps it at maxDp; e.g. a 2400 px screen at density 3
     * with ratio 0.76 gives 1824 px against a 1950 px cap, so 1824 px is used.
     */
    private fun dialogHeight(ratio: Float, maxDp: Int): Int {
        return min((resources.displayMetrics.heightPixels * ratio).roundToInt(), dp(maxDp))
    }

    private fun renderProgress() {
        val completed = completedLessonIds()
        val total = PracticeCatalog.lessons.size
        // Counts against the catalog list rather than the stored set, though completedLessonIds
        // already drops IDs the catalog lacks.
        val completedCount = PracticeCatalog.lessons.count { it.id in completed }
        val allDone = completedCount == total

        binding.practiceProgressText.text = "$completedCount / $total 已完成"
        binding.practiceCountText.text = "${PracticeCatalog.stages.size} 个阶段 · ${PracticeCatalog.lessons.size} 道"
        stageFilterChips.forEach { chip ->
            val stage = chip.stage
            if (stage == null) {
                chip.view.text = "全部 $completedCount/${PracticeCatalog.lessons.size}"
                chip.view.contentDescription = "全部阶段，已完成 $completedCount 道"
            } else {
                val lessons = PracticeCatalog.lessonsForStage(stage.id)
                val done = lessons.count { it.id in completed }
                chip.view.text = "${stage.title} $done/${lessons.size}"
                chip.view.contentDescription = "${stage.title}，已完成 $done 道，共 ${lessons.size} 道"
            }
        }

        val recommended = recommendedLesson(completed)
        binding.recommendedEyebrow.text = when {
            allDone -> "全部完成 · 随时复习"
            else -> "推荐下一步"
        }
        // The step number is the recommended lesson's one-based position in the catalog, padded,
        // so the fifth lesson shows 05.
        binding.recommendedStepNumber.text = (PracticeCatalog.lessons.indexOf(recommended) + 1)
            .toString()
            .padStart(2, '0')
        binding.recommendedKeyword.text = recommended.keyword
        binding.recommendedTitle.text = when {
            allDone -> "再练一次：${recommended.title}"
            else -> recommended.title
        }
        binding.recommendedDescription.text = when {
            allDone -> "${PracticeCatalog.stages.size} 个阶段已经全部完成。可以回到任意阶段复习，也可以继续修改这道练习。"
            else -> recommended.summary
        }
        binding.recommendedDuration.text =
            "${PracticeCatalog.stageFor(recommended).title} · 约 ${recommended.minutes} 分钟"
        // When every lesson is done, the recommendation falls back to the first lesson and the
        // copy switches to review wording.
        binding.btnStartPracticeText.text = if (allDone) "重新练习" else "开始练习"

        updateProgressWidth(binding.practiceProgressBar, completedCount, PracticeCatalog.lessons.size)
        renderStages(completed)
    }

    private fun renderStages(completed: Set<String>) {
        // All stage rows are rebuilt on each render, so repeated onResume calls replace rows
        // instead of appending more.
        binding.stageContainer.removeAllViews()
        PracticeCatalog.stages.forEachIndexed { index, stage ->
            val row = layoutInflater.inflate(R.layout.item_practice_stage, binding.stageContainer, false)
            val lessons = PracticeCatalog.lessonsForStage(stage.id)
            val done = lessons.count { it.id in completed }
            // The first lesson not yet done in catalog order drives the row's hint: none left
            // means review, none done means where to start, otherwise the next one.
            val next = lessons.firstOrNull { it.id !in completed }

            row.findViewById<TextView>(R.id.stageNumber).text = (index + 1).toString().padStart(2, '0')
            row.findViewById<TextView>(R.id.stageTitle).text = stage.title
            row.findViewById<TextView>(R.id.stageSubtitle).text = stage.subtitle
            row.findViewById<TextView>(R.id.stageProgressText).text = "$done / ${lessons.size}"
            row.findViewById<TextView>(R.id.stageNextLesson).text = when {
                next == null -> "本阶段已完成，可随时回来复习"
                done == 0 -> "从 ${next.title} 开始"
                else -> "下一题：${next.title}"
            }
            row.findViewById<TextView>(R.id.stageActionText).text = when {
                next == null -> "复习"
                done > 0 -> "继续"
                else -> "查看"
            }
            updateProgressWidth(row.findViewById(R.id.stageProgressBar), done, lessons.size)
            // The row opens the lesson list for its stage only, not the stage chooser.
            row.setOnClickListener { showLessonChooser(lessons, stage.title) }
            binding.stageContainer.addView(row)
        }
    }

    // Sizes the bar relative to its parent once the parent has been laid out
    private fun updateProgressWidth(progress: View, value: Int, total: Int) {
        // Posting waits for layout so the parent's width is known; a progress view without a View
        // parent is left unchanged.
        progress.post {
            val parent = progress.parent as? View ?: return@post
            // Value is clamped into 0..total and the divisor is at least 1, so total 0 gives width
            // 0; e.g. 3 of 8 in a 400 px parent gives 150 px.
            val ratio = value.coerceIn(0, total).toFloat() / total.coerceAtLeast(1)
            progress.updateLayoutParams<ViewGroup.LayoutParams> {
                width = (parent.width * ratio).toInt()
            }
        }
    }

    // Only stored IDs that still exist in the catalog count as completed
    private fun completedLessonIds(): Set<String> {
        return PracticeProgressStore.completedIds(requireContext()) intersect
            PracticeCatalog.lessons.map { it.id }.toSet()
    }

    /**
     * Recommends the first uncompleted lesson in catalog order, or the first lesson when all are
     * done; the default argument reads storage afresh when called without one, as the start button
     * does.
     */
    private fun recommendedLesson(completed: Set<String> = completedLessonIds()): PracticeLesson {
        return PracticeCatalog.lessons.firstOrNull { it.id !in completed }
            ?: PracticeCatalog.lessons.first()
    }

    private fun selectFilter(selected: TextView, filters: List<TextView>) {
        filters.forEach { view ->
            val active = view == selected
            view.setBackgroundResource(
                if (active) R.drawable.pyc_bg_filter_selected else R.drawable.pyc_bg_filter_normal
            )
            view.setTextColor(
                ContextCompat.getColor(requireContext(), if (active) R.color.pyc_on_brand else R.color.pyc_muted)
            )
            view.setTypeface(Typeface.DEFAULT, if (active) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    /**
     * Converts dp to pixels and truncates rather than rounding, e.g. 44 dp at density 2.75 is 121
     * px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * A null stage marks the "all stages" chip.
     */
    private data class StageFilterChip(val view: TextView, val stage: PracticeStage?)

    private companion object {
        // Passed as the function argument to AdSimpleUtils.checkShowPay for paid lessons.
        const val PAY_FUNCTION = 1
    }
}
