/*
 * Home screen that reads stored projects, recovery entries and deleted projects on the IO
 * dispatcher and keeps the project list in `projects`. It then shows a continue card for the first
 * project and rebuilds a clickable row for every project. The continue button, search filter and
 * row taps all read that cached list, so they act on the result of the latest load. Search leads
 * to a result chooser, then a delete chooser, then a delete confirmation. A confirmed delete runs
 * on IO and then calls `loadProjects` again so the list and the recovery shortcut refresh.
 */
package com.lanrania.module_custom.ui

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.fragment.MVVMBaseFragment
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.lanrania.module_custom.R
import com.lanrania.module_custom.databinding.FragmentHomeLayoutBinding
import com.lanrania.module_custom.navigation.PythonRoute
import com.lanrania.module_custom.project.AtomicProjectRepository
import com.lanrania.module_custom.project.ProjectRecoveryStore
import com.lanrania.module_custom.project.ProjectResult
import com.lanrania.module_custom.project.StoredProject
import com.lanrania.module_custom.ui.dialog.addPycDialogMessage
import com.lanrania.module_custom.ui.dialog.addPycDialogOption
import com.lanrania.module_custom.ui.dialog.showPycCustomDialog
import com.lanrania.module_custom.ui.workspace.PycUi
import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment : MVVMBaseFragment<BaseViewModel, FragmentHomeLayoutBinding>() {

  override fun createViewModel(): BaseViewModel = ViewModelProvider(this)[BaseViewModel::class.java]

  override fun createViewBinding(): FragmentHomeLayoutBinding = FragmentHomeLayoutBinding.inflate(layoutInflater)

  /**
   * Both lazies call `requireContext()`, so their first use must happen while the fragment is
   * attached. In `loadProjects` that first use happens inside the IO block.
   */
  internal val repository by lazy { AtomicProjectRepository(requireContext()) }
  val recoveryStore by lazy { ProjectRecoveryStore(requireContext()) }

  /**
   * Holds the project list in the order `listProjects` returned it, and index 0 is shown as the
   * one to continue. It stays empty until the first load finishes, and also when a load fails.
   */
  private var projects: List<StoredProject> = emptyList()

  override fun initView(rootView: View) {
    binding.btnSearch.setOnClickListener { showProjectSearch() }
    binding.btnSettings.setOnClickListener { PythonWorkspaceActivity.start(requireContext(), PythonRoute.SETTINGS) }
    binding.actionRecovery.setOnClickListener { PythonWorkspaceActivity.start(requireContext(), PythonRoute.RECOVERY) }
    binding.btnContinue.setOnClickListener {
      // With no projects, the continue button opens the create route instead of an existing
      // project.
      val target = projects.firstOrNull()
      if (target == null) PythonWorkspaceActivity.start(requireContext(), PythonRoute.CREATE) else PythonWorkspaceActivity.startExisting(requireContext(), target.projectId)
    }
    binding.actionNewProject.setOnClickListener { PythonWorkspaceActivity.start(requireContext(), PythonRoute.CREATE) }
    binding.actionImportCode.setOnClickListener { PythonWorkspaceActivity.startImport(requireContext()) }
    binding.btnViewAll.setOnClickListener { PythonWorkspaceActivity.start(requireContext(), PythonRoute.ALL_PROJECTS) }
  }

  /**
   * Loads once here and again in `onResume`, so coming back from the workspace shows new or
   * changed projects.
   */
  override fun initData() { loadProjects() }

  override fun onResume() {
    super.onResume()
    loadProjects()
  }

  fun loadProjects() {
    viewLifecycleOwner.lifecycleScope.launch {
      // Runs all three repository reads in a single switch to the IO dispatcher and returns them
      // together as one `Triple`.
      val loaded = withContext(Dispatchers.IO) {
        Triple(repository.listProjects(), recoveryStore.list(), repository.listDeletedProjects())
      }
      // Any result other than `Success` becomes an empty list, so a failed read looks the same as
      // having no projects.
      projects = (loaded.first as? ProjectResult.Success)?.value.orEmpty()
      // The recovery shortcut appears if either the recovery store or the deleted-project list has
      // entries. A failed read of either one counts as empty.
      val hasRecovery = (loaded.second as? ProjectResult.Success)?.value.orEmpty().isNotEmpty() ||
        (loaded.third as? ProjectResult.Success)?.value.orEmpty().isNotEmpty()
      // The fragment may have detached while the coroutine was suspended. `projects` is already
      // updated at this point, but views are only touched while the fragment is still added.
      if (!isAdded) return@launch
      binding.actionRecovery.visibility = if (hasRecovery) View.VISIBLE else View.GONE
      renderProjects()
    }
  }

  /**
   * Rebuilds the whole card and list on every call, without diffing against what is already shown.
   */
  private fun renderProjects() = binding.apply {
    greetingText.text = greetingForCurrentTime()
    val latest = projects.firstOrNull()
    continueProjectName.text = latest?.projectName ?: "写下第一段 Python 代码"
    continueUpdatedAt.text = latest?.let { formatTime(it.updatedAtEpochMillis) } ?: "现在开始"
    continueCodePreview.text = latest?.let { "包含 ${it.fileCount} 个文件 · 继续修改并运行" } ?: "可以从空白代码或入门示例开始"
    // Shows the count when there are projects, for example three projects give "查看全部 3".
    btnViewAll.text = if (projects.isEmpty()) "全部项目" else "查看全部 ${projects.size}"

    // Clears old rows first; otherwise each reload on resume would add the rows again.
    recentProjectsList.removeAllViews()
    val ui = PycUi(requireContext())
    if (projects.isEmpty()) {
      val empty = ui.text("还没有项目，点击上方“新建项目”开始", 11f, R.color.pyc_muted).apply {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(ui.dp(14), 0, ui.dp(14), 0)
      }
      recentProjectsList.addView(empty, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ui.dp(64)))
    } else {
      projects.forEachIndexed { index, project ->
        if (index > 0) {
          recentProjectsList.addView(ui.divider().apply {
            (layoutParams as LinearLayout.LayoutParams).apply {
              marginStart = ui.dp(11); marginEnd = ui.dp(11)
            }
          })
        }
        recentProjectsList.addView(recentProjectRow(ui, project))
      }
    }
  }

  private fun recentProjectRow(ui: PycUi, project: StoredProject): View {
    return LinearLayout(requireContext()).apply {
      orientation = LinearLayout.HORIZONTAL
      gravity = Gravity.CENTER_VERTICAL
      minimumHeight = ui.dp(64)
      setPadding(ui.dp(11), ui.dp(7), ui.dp(9), ui.dp(7))
      isClickable = true
      isFocusable = true
      // Builds one spoken description from the name, file count and time, so accessibility
      // services read the whole row as a single item.
      contentDescription = "${project.projectName}，${project.fileCount} 个文件，${formatTime(project.updatedAtEpochMillis)}"
      val icon = ui.text("PY", 10f, R.color.pyc_brand, true, true).apply {
        gravity = Gravity.CENTER
        background = ui.shape(R.color.pyc_brand_soft, 9)
      }
      addView(icon, LinearLayout.LayoutParams(ui.dp(38), ui.dp(38)))
      val text = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
      text.addView(ui.text(project.projectName, 12f, R.color.pyc_ink, true).apply { maxLines = 1; ellipsize = TextUtils.TruncateAt.END })
      text.addView(ui.text("${project.fileCount} 个文件 · ${formatTime(project.updatedAtEpochMillis)}", 10f, R.color.pyc_muted),
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = ui.dp(3) })
      // Zero width with weight 1 makes the text column take all the space left between the icon
      // and the arrow.
      addView(text, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = ui.dp(10) })
      addView(ui.icon(R.drawable.pyc_ic_next, R.color.pyc_muted, 18), LinearLayout.LayoutParams(ui.dp(32), ui.dp(32)).apply { gravity = Gravity.CENTER_VERTICAL })
      setOnClickListener { PythonWorkspaceActivity.startExisting(requireContext(), project.projectId) }
      // Returning true consumes the long press, so the normal click that opens the project does
      // not also fire.
      setOnLongClickListener { confirmDeleteProject(project); true }
    }
  }

  private fun showProjectSearch() {
    val ui = PycUi(requireContext())
    val input = ui.field("", "输入项目名称")
    showPycCustomDialog(
      title = "查找项目",
      subtitle = "输入项目名称，或点击“搜索”查看全部项目",
      eyebrow = "项目",
      heightRatio = 0.40f,
      maxHeightDp = 400,
      configure = { dialog, binding ->
        binding.dialogContent.addView(input, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ui.dp(52)))
        binding.dialogPrimaryAction.apply {
          visibility = View.VISIBLE
          text = "搜索"
          setOnClickListener {
            val keyword = input.text.toString().trim()
            // A blank keyword keeps every project. Otherwise the match ignores case and checks the
            // name or the entry file, with a null entry file treated as empty. For example, "main"
            // matches a project whose entry file is "Main.py".
            val result = projects.filter { project ->
              keyword.isBlank() ||
                project.projectName.contains(keyword, true) ||
                (project.entryFile ?: "").contains(keyword, true)
            }
            dialog.dismiss()
            // The title depends on whether the keyword was blank, so the chooser reads as either
            // the full list or search results.
            showProjectChooser(result, if (keyword.isBlank()) "全部项目" else "搜索结果")
          }
        }
      }
    )
  }

  private fun showProjectChooser(items: List<StoredProject>, title: String) {
    // With no matches, a toast appears instead of an empty dialog.
    if (items.isEmpty()) {
      ToastUtils.showShort("没有找到匹配的项目，换个名称试试")
      return
    }
    val ui = PycUi(requireContext())
    showPycCustomDialog(
      title = title,
      subtitle = "找到 ${items.size} 个项目，点击即可继续编辑",
      eyebrow = "项目",
      heightRatio = 0.72f,
      maxHeightDp = 660,
      configure = { dialog, binding ->
        items.forEach { project ->
          binding.addPycDialogOption(
            ui,
            "${project.projectName}\n${project.fileCount} 个文件 · ${formatTime(project.updatedAtEpochMillis)}"
          ) {
            dialog.dismiss()
            PythonWorkspaceActivity.startExisting(requireContext(), project.projectId)
          }
        }
        binding.dialogSecondaryAction.apply {
          text = "管理删除"
          // Passes the same (possibly filtered) list on, so the delete chooser offers only the
          // projects currently listed.
          setOnClickListener { dialog.dismiss(); showDeleteChooser(items) }
        }
      }
    )
  }

  private fun showDeleteChooser(items: List<StoredProject>) {
    val ui = PycUi(requireContext())
    showPycCustomDialog(
      title = "管理项目",
      subtitle = "选择要移入“最近删除”的项目",
      eyebrow = "项目",
      heightRatio = 0.68f,
      maxHeightDp = 620,
      configure = { dialog, binding ->
        items.forEach { project ->
          binding.addPycDialogOption(ui, project.projectName) {
            dialog.dismiss()
            confirmDeleteProject(project)
          }
        }
      }
    )
  }

  private fun confirmDeleteProject(project: StoredProject) {
    val ui = PycUi(requireContext())
    showPycCustomDialog(
      title = "移入最近删除？",
      subtitle = "项目不会立即永久删除",
      eyebrow = "确认操作",
      heightRatio = 0.42f,
      maxHeightDp = 420,
      configure = { dialog, binding ->
        binding.addPycDialogMessage(
          ui,
          "“${project.projectName}”会保留 30 天，期间可在恢复中心找回。"
        )
        binding.dialogPrimaryAction.apply {
          visibility = View.VISIBLE
          text = "移入最近删除"
          setOnClickListener {
            dialog.dismiss()
            viewLifecycleOwner.lifecycleScope.launch {
              // Deletion runs on the IO dispatcher. Only a `Success` result shows the success
              // toast, and the list reloads whatever the outcome.
              val deleted = withContext(Dispatchers.IO) { repository.deleteProject(project.projectId) }
              ToastUtils.showShort(if (deleted is ProjectResult.Success) "已移入最近删除" else "操作失败，请重试")
              loadProjects()
            }
          }
        }
      }
    )
  }

  private fun formatTime(epochMillis: Long): String {
    // Creates a new formatter on each call. The month and day are not zero-padded and the time
    // uses 24 hours, so 3 March at 9:07 becomes "3月3日 09:07".
    val formatter = SimpleDateFormat("M月d日 HH:mm", Locale.SIMPLIFIED_CHINESE)
    return formatter.format(Date(epochMillis))
  }

  private fun greetingForCurrentTime(): String {
    // Hours 0–4 fall through to the late-night greeting. For example, 4 a.m. gives "夜深了" and 5
    // a.m. gives "早上好".
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return when (hour) {
      in 5..10 -> "早上好"
      in 11..13 -> "中午好"
      in 14..17 -> "下午好"
      in 18..23 -> "晚上好"
      else -> "夜深了"
    }
  }
}
