/*
 * Project screens of the workspace: privacy note, runtime set-up and space, the empty home, the
 * project list, create, import and recovery. Each route builds one page; lists load off the main
 * thread and are rebuilt in place.
 */
package com.lanrania.module_custom.ui.project

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.module_custom.R
import com.lanrania.module_custom.navigation.PythonRoute
import com.lanrania.module_custom.project.ProjectFailureException
import com.lanrania.module_custom.project.ProjectImportLimits
import com.lanrania.module_custom.project.ProjectNames
import com.lanrania.module_custom.project.ProjectResult
import com.lanrania.module_custom.runtime.PythonRunState
import com.lanrania.module_custom.runtime.PythonRuntimeStatusStore
import com.lanrania.module_custom.ui.workspace.PycScreenFragment
import com.lanrania.module_custom.ui.workspace.PycUi
import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProjectFlowFragment : PycScreenFragment() {
    private lateinit var ui: PycUi
    /** Filled again whenever a list or a runtime state arrives. */
    private lateinit var content: LinearLayout

    override fun buildScreen(ui: PycUi): View {
        this.ui = ui
        val back: () -> Unit = when (route) {
            PythonRoute.ALL_PROJECTS -> BuildAllProjectsBackAction(workspace)
            PythonRoute.CREATE -> BuildCreateBackAction(workspace)
            PythonRoute.IMPORT -> BuildImportBackAction(workspace)
            PythonRoute.RECOVERY -> BuildRecoveryBackAction(workspace)
            PythonRoute.RUNTIME_SPACE -> BuildRuntimeSpaceBackAction(workspace)
            else -> workspace::backOrFinish
        }
        return ui.page(title(route), back) {
            content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            with(ui) { add(content, 8) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        when (route) {
            PythonRoute.RUNTIME_INIT -> {
                runner.initialize()
                viewLifecycleOwner.lifecycleScope.launch { observeRuntimeInitialization() }
            }
            PythonRoute.ALL_PROJECTS -> viewLifecycleOwner.lifecycleScope.launch { renderProjects() }
            PythonRoute.RECOVERY -> viewLifecycleOwner.lifecycleScope.launch { renderRecovery() }
            PythonRoute.RUNTIME_SPACE -> renderRuntimeSpace()
            PythonRoute.CREATE -> renderCreate()
            PythonRoute.IMPORT -> renderImport()
            PythonRoute.HOME_EMPTY -> renderHomeEmpty()
            else -> renderPrivacy()
        }
    }

    internal fun renderRuntimeInitialization(state: PythonRunState) = with(ui) {
        content.removeAllViews()
        when (state) {
            is PythonRunState.Initializing -> {
                content.add(text(state.phase, 16f, R.color.pyc_ink))
                content.add(text("${state.progress}%", 28f, R.color.pyc_brand, semibold = true))
            }
            is PythonRunState.Failed -> {
                content.add(text(state.failure.friendlyMessage, 16f, R.color.pyc_ink))
                content.add(button("重试", primary = true) { runner.retryInitialization() })
                content.add(button("查看存储空间") { workspace.navigate(PythonRoute.RUNTIME_SPACE) })
            }
            is PythonRunState.Idle -> content.add(text("正在准备 Python 运行环境", 16f, R.color.pyc_ink))
            else -> {
                // Any state after initialization means the runtime answered, so the editor opens.
                PythonRuntimeStatusStore.markReady(requireContext())
                workspace.replaceEditorState(PythonRoute.EDITOR)
            }
        }
    }

    private fun renderRuntimeSpace() = with(ui) {
        val context = requireContext()
        content.add(text("可用空间：${megabytes(PythonRuntimeStatusStore.availableBytes(context))}", 16f, R.color.pyc_ink))
        content.add(text("应用安装包：${megabytes(PythonRuntimeStatusStore.packagedRuntimeBytes(context))}", 16f, R.color.pyc_ink))
        content.add(text("Python 运行环境版本 ${PythonRuntimeStatusStore.RUNTIME_VERSION}", 14f, R.color.pyc_muted))
        content.add(button("打开存储设置", primary = true, onClick = StorageSettingsAction(workspace)), 20)
    }

    private fun renderHomeEmpty() = with(ui) {
        content.add(text("还没有项目，新建一个或从文件导入", 16f, R.color.pyc_ink))
        content.add(button("新建项目", primary = true) { workspace.navigate(PythonRoute.CREATE) }, 20)
        content.add(button("Hello World 示例") { lifecycleScope.launch { createHelloWorldProject() } })
        content.add(button("导入代码") { workspace.openCodeDocument() })
    }

    private fun renderCreate() = with(ui) {
        val name = field(model.projectName, "项目名称")
        name.addTextChangedListener(ProjectNameTextWatcher(this@ProjectFlowFragment))
        content.add(name)
        content.add(button("创建项目", primary = true) {
            val checked = try {
                ProjectNames.validateProjectName(model.projectName, ProjectImportLimits())
            } catch (error: ProjectFailureException) {
                ToastUtils.showShort(error.projectError.userMessage)
                return@button
            }
            lifecycleScope.launch { createNamedProject(checked, "print(\"Hello, $checked\")\n") }
        }, 20)
        content.add(button("Hello World 示例") { lifecycleScope.launch { createHelloWorldProject() } })
    }

    private fun renderImport() = with(ui) {
        content.add(text("可导入单个 .py 或文本文件，也可导入 .zip 项目压缩包。", 16f, R.color.pyc_ink))
        content.add(button("选择文件", primary = true) { workspace.openCodeDocument() }, 20)
    }

    private fun renderPrivacy() = with(ui) {
        content.add(text("代码和项目只保存在本机，运行也在本机完成，不会上传。", 16f, R.color.pyc_ink))
    }

    private suspend fun renderProjects() = with(ui) {
        val projects = loadStoredProjects().getOrNull().orEmpty()
        content.removeAllViews()
        if (projects.isEmpty()) {
            content.add(text("还没有项目", 16f, R.color.pyc_muted))
            content.add(button("新建项目", primary = true) { workspace.navigate(PythonRoute.CREATE) })
        }
        projects.forEach { project ->
            content.add(button("${project.projectName} · ${project.fileCount} 个文件") {
                PythonWorkspaceActivity.startExisting(requireContext(), project.projectId)
            })
        }
    }

    private suspend fun renderRecovery(): Unit = with(ui) {
        val repository = model.projectRepository
        val (points, deleted) = withContext(Dispatchers.IO) { loadRecoveryContent(model.recoveryStore, repository) }
        content.removeAllViews()
        if (points.isEmpty() && deleted.isEmpty()) content.add(text("没有可恢复的内容", 16f, R.color.pyc_muted))
        deleted.forEach { item ->
            content.add(button("恢复已删除：${item.project.projectName}") {
                lifecycleScope.launch {
                    val restored = withContext(Dispatchers.IO) { repository.restoreDeletedProjectRestored(item) }
                    ToastUtils.showShort(if (restored is ProjectResult.Success) "已恢复“${restored.value.projectName}”" else "恢复失败")
                    renderRecovery()
                }
            })
        }
        points.forEach { point ->
            content.add(button("恢复点：${point.projectName} · ${point.fileCount} 个文件") {
                lifecycleScope.launch {
                    val copy = withContext(Dispatchers.IO) { model.recoveryStore.restoreRecoveryPointRestored(point, repository) }
                    ToastUtils.showShort(if (copy != null) "已恢复为“${copy.projectName}”" else "恢复失败")
                    renderRecovery()
                }
            })
        }
    }

    private fun megabytes(bytes: Long) = "%.1f MB".format(bytes / (1024.0 * 1024.0))

    private fun title(route: PythonRoute) = when (route) {
        PythonRoute.RUNTIME_INIT -> "准备运行环境"
        PythonRoute.RUNTIME_SPACE -> "运行环境空间"
        PythonRoute.HOME_EMPTY -> "开始"
        PythonRoute.ALL_PROJECTS -> "全部项目"
        PythonRoute.CREATE -> "新建项目"
        PythonRoute.IMPORT -> "导入代码"
        PythonRoute.RECOVERY -> "项目恢复"
        else -> "隐私说明"
    }

    companion object {
        fun newInstance(route: PythonRoute) = ProjectFlowFragment().apply { arguments = routeArguments(route) }
    }
}
