/*
 * Hosts the Python workspace, swapping fragments in one container by route. On first creation a
 * coroutine loads the starting project from the launching intent (a saved project id, a
 * launch-store token, or a name with code) into the view model. The result is held until the
 * activity is resumed, and only then is the first screen shown. Code or zip documents come in
 * through the system picker or an incoming VIEW/SEND intent, go through a preview dialog, and are
 * then saved. Text export passes through a token store and the create-document picker, and the
 * project can be written out as a zip. Picker purpose, export token, incoming URI and the
 * initialized flag are kept across recreation through the saved-state bundle.
 */
package com.lanrania.module_custom.ui.workspace

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.module_custom.R
import com.lanrania.module_custom.ad.AdSimpleUtils
import com.lanrania.module_custom.databinding.ActivityPythonWorkspaceBinding
import com.lanrania.module_custom.navigation.PythonRoute
import com.lanrania.module_custom.project.AtomicProjectRepository
import com.lanrania.module_custom.project.ProjectError
import com.lanrania.module_custom.project.ProjectErrorCode
import com.lanrania.module_custom.project.ProjectImportLimits
import com.lanrania.module_custom.project.ProjectResult
import com.lanrania.module_custom.project.ProjectRunnablePreparer
import com.lanrania.module_custom.project.ProjectSnapshot
import com.lanrania.module_custom.project.ProjectWarningCode
import com.lanrania.module_custom.project.SafProjectImporter
import com.lanrania.module_custom.runtime.PythonRuntimeStatusStore
import com.lanrania.module_custom.ui.dialog.addPycDialogMessage
import com.lanrania.module_custom.ui.dialog.addPycDialogOption
import com.lanrania.module_custom.ui.dialog.showPycCustomDialog
import com.lanrania.module_custom.ui.editor.EditorFragment
import com.lanrania.module_custom.ui.editor.FileDrawerDialogFragment
import com.lanrania.module_custom.ui.project.ProjectFlowFragment
import com.lanrania.module_custom.ui.support.SupportFlowFragment
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts the Python workspace screens and switches between them by route.
 */
class PythonWorkspaceActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any other use; later read only to post deferred work onto the
     * root view.
     */
    private lateinit var binding: ActivityPythonWorkspaceBinding
    /**
     * Built without locking on first use, which happens inside the IO block of importCodeDocument;
     * the file-name limit reuses the 80-character path limit.
     */
    internal val projectImporter by lazy(LazyThreadSafetyMode.NONE) {
        SafProjectImporter(
            applicationContext,
            ProjectImportLimits(
                maxFiles = WORKSPACE_IMPORT_MAX_FILES,
                maxProjectBytes = WORKSPACE_IMPORT_MAX_BYTES,
                maxRelativePathChars = WORKSPACE_IMPORT_MAX_PATH_CHARS,
                maxPathSegmentChars = WORKSPACE_IMPORT_MAX_PATH_CHARS,
            ),
        )
    }
    /**
     * Null while the initial load is still running, and null again once
     * completeInitializationIfReady has consumed it.
     */
    private var pendingInitializationResult: Boolean? = null
    /**
     * Tells the shared openDocument callback what the picked file is for; saved in the bundle
     * because the activity can be recreated while the picker is open.
     */
    private var pendingDocumentPurpose = DocumentPurpose.CODE_IMPORT
    /**
     * Non-null from a successful prepareTextExport until the createDocument result is handled;
     * while set, it also blocks a second export.
     */
    internal var pendingExportToken: String? = null
    /**
     * A document handed in by another app, imported once initialization completes and then
     * cleared.
     */
    private var externalImportUri: Uri? = null
    /**
     * Guards against a second import starting while one is being read.
     */
    private var importInProgress = false
    /**
     * Covers only the IO write of the text into the store, before any token exists.
     */
    private var exportPreparationInProgress = false
    /**
     * Once true, completeInitializationIfReady does nothing, so the first screen is shown only
     * once per activity instance.
     */
    private var workspaceInitialized = false
    private val openDocument =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null) {
                // A null URI means the user backed out of the picker.
                ToastUtils.showShort("已取消选择")
                return@registerForActivityResult
            }
            when (pendingDocumentPurpose) {
                DocumentPurpose.CODE_IMPORT -> {
                    // Long-lived read access is useful but optional; availability varies by provider.
                    try {
                        // Tried before the import so the picked file can still be read later;
                        // providers that refuse it throw one of the two ignored exceptions.
                        contentResolver.takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION,
                        )
                    } catch (_: SecurityException) {
                    } catch (_: IllegalArgumentException) {
                    }
                    // The import goes ahead whether or not the persistable permission was granted.
                    importCodeDocument(uri)
                }
                // Package installs are not supported, so this purpose only shows the notice.
                DocumentPurpose.CUSTOM_PACKAGE -> showCustomPackageUnavailable()
            }
        }

    /**
     * The token is read from the field because only the token, not the text, survives while the
     * picker is open.
     */
    private val createDocument =
        registerForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
            val token = pendingExportToken
            if (uri == null || token == null) {
                // On cancel or a lost token, the token (which may be null) is passed to the
                // store's delete and the field is cleared, so a new export can start.
                PendingTextExportStore.delete(applicationContext, token)
                pendingExportToken = null
                return@registerForActivityResult
            }
            // The write runs in a coroutine; finishDocumentExport clears the token when it is done.
            lifecycleScope.launch { finishDocumentExport(token, uri) }
        }
    /**
     * A cancelled picker just returns; nothing was staged for an archive.
     */
    private val createProjectArchive =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
            uri ?: return@registerForActivityResult
            // The snapshot is taken when the picker returns, so it reflects the project at that
            // moment, not when exportProject was called.
            val snapshot = ViewModelProvider(this)[PythonWorkspaceViewModel::class.java].projectSnapshot()
            lifecycleScope.launch { saveProjectArchive(uri, snapshot) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the purpose by enum name; a missing or unknown name falls back to CODE_IMPORT.
        pendingDocumentPurpose = savedInstanceState
            ?.getString(STATE_DOCUMENT_PURPOSE)
            ?.let { name -> DocumentPurpose.entries.find { it.name == name } }
            ?: DocumentPurpose.CODE_IMPORT
        pendingExportToken = savedInstanceState?.getString(STATE_EXPORT_TOKEN)
        // A saved URI takes precedence; without one, the launching intent is checked again for a
        // VIEW or SEND document.
        externalImportUri = savedInstanceState?.getString(STATE_EXTERNAL_IMPORT_URI)
            ?.let(Uri::parse)
            ?: incomingDocumentUri(intent)
        // Defaults to false on first creation, so the initial project load runs.
        workspaceInitialized = savedInstanceState?.getBoolean(STATE_WORKSPACE_INITIALIZED) ?: false
        binding = ActivityPythonWorkspaceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        configureSystemBars()
        // Re-checks on every resume, so a load that finished while the activity was paused is
        // applied when it returns.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                completeInitializationIfReady()
            }
        })

        // Skipped after recreation once initialization has succeeded; if the activity is recreated
        // before that, the load runs again.
        if (!workspaceInitialized) {
            lifecycleScope.launch {
                // Stores the result first, then tries to apply it; if the activity is not yet
                // resumed, the resume observer finishes the job.
                pendingInitializationResult = applyInitialProject()
                completeInitializationIfReady()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(STATE_DOCUMENT_PURPOSE, pendingDocumentPurpose.name)
        outState.putString(STATE_EXPORT_TOKEN, pendingExportToken)
        outState.putString(STATE_EXTERNAL_IMPORT_URI, externalImportUri?.toString())
        outState.putBoolean(STATE_WORKSPACE_INITIALIZED, workspaceInitialized)
        super.onSaveInstanceState(outState)
    }

    /**
     * FILES is shown as a drawer dialog rather than a fragment, so it never enters the back stack.
     */
    fun navigate(route: PythonRoute) {
        if (route == PythonRoute.FILES) {
            showFiles()
            return
        }
        show(route, addToBackStack = true)
    }

    /**
     * Clears the whole back stack and shows [route] without adding it to the back stack.
     */
    fun replaceEditorState(route: PythonRoute) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the next screen becomes
        // the root.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        show(route, addToBackStack = false)
    }

    fun backOrFinish() {
        // When nothing is left to pop, leaving the screen means closing the activity.
        if (!supportFragmentManager.popBackStackImmediate()) finish()
    }

    fun showFiles() {
        // The tag check stops a second drawer from opening over an existing one.
        if (supportFragmentManager.findFragmentByTag("pyc_file_drawer") != null) return
        FileDrawerDialogFragment().show(supportFragmentManager, "pyc_file_drawer")
    }

    fun openCodeDocument() {
        // A pick during a running import is refused, because the shared callback would start
        // another read.
        if (importInProgress) {
            ToastUtils.showShort("正在导入，请稍候")
            return
        }
        pendingDocumentPurpose = DocumentPurpose.CODE_IMPORT
        // Any MIME type is accepted; the importer decides what is readable.
        openDocument.launch(arrayOf("*/*"))
    }

    fun openCustomPackage() {
        // The purpose is recorded even though no picker is launched here.
        pendingDocumentPurpose = DocumentPurpose.CUSTOM_PACKAGE
        showCustomPackageUnavailable()
    }

    fun openStorageSettings() {
        // Falls back from storage settings to general settings, and then to a toast if neither
        // screen exists.
        try {
            startActivity(Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS))
        } catch (_: ActivityNotFoundException) {
            try {
                startActivity(Intent(Settings.ACTION_SETTINGS))
            } catch (_: ActivityNotFoundException) {
                ToastUtils.showShort("当前设备无法打开存储设置")
            }
        }
    }

    fun copyText(label: String, text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        ToastUtils.showShort("已复制")
    }

    fun shareText(title: String, text: String) {
        // The limit counts UTF-8 bytes, not characters: 50,000 Chinese characters at 3 bytes each
        // come to 150,000 bytes, which exceeds 131,072, so the user is told to save instead.
        if (text.toByteArray(Charsets.UTF_8).size > MAX_SHARE_TEXT_BYTES) {
            ToastUtils.showLong("运行结果较长，请先使用“保存”导出文件后再分享")
            return
        }
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        try {
            startActivity(Intent.createChooser(intent, "分享运行结果"))
        } catch (_: ActivityNotFoundException) {
            ToastUtils.showShort("未找到可用的分享应用")
        }
    }

    /**
     * Stores the text behind a token before the system file picker opens;
     * only the token is kept across the picker.
     */
    fun exportText(fileName: String, text: String) {
        // The export starts only inside the checkShowPay callback.
        AdSimpleUtils.checkShowPay(activity = this, type = PAY_FUNCTION) {
            prepareTextExport(fileName, text)
        }
    }

    private fun prepareTextExport(fileName: String, text: String) {
        // The two guards cover the store write and the open picker respectively.
        if (exportPreparationInProgress || pendingExportToken != null) {
            ToastUtils.showShort("已在准备导出，请稍候")
            return
        }
        exportPreparationInProgress = true
        lifecycleScope.launch {
            // The text is written to the store off the main thread; a null token means the store
            // did not keep it.
            val token = withContext(Dispatchers.IO) { PendingTextExportStore.create(applicationContext, text) }
            exportPreparationInProgress = false
            if (token == null) {
                ToastUtils.showShort("导出内容过大或暂时无法保存")
                return@launch
            }
            // The token is set before the picker opens, so the createDocument callback can find
            // it.
            pendingExportToken = token
            createDocument.launch(fileName)
        }
    }

    fun exportProject() {
        AdSimpleUtils.checkShowPay(activity = this, type = PAY_FUNCTION) {
            val viewModel = ViewModelProvider(this)[PythonWorkspaceViewModel::class.java]
            // Each character in the set \ / : * ? " < > | becomes an underscore, so "a/b:c"
            // becomes "a_b_c"; a blank name falls back to python-project.zip.
            val safeName = viewModel.projectName.replace(Regex("""[\\/:*?"<>|]"""), "_")
            createProjectArchive.launch("${safeName.ifBlank { "python-project" }}.zip")
        }
    }

    private fun show(route: PythonRoute, addToBackStack: Boolean) {
        // Each route maps to one of three fragment types by screen group.
        val fragment = when (route) {
            PythonRoute.RUNTIME_INIT,
            PythonRoute.RUNTIME_SPACE,
            PythonRoute.HOME_EMPTY,
            PythonRoute.ALL_PROJECTS,
            PythonRoute.CREATE,
            PythonRoute.IMPORT,
            PythonRoute.RECOVERY,
            PythonRoute.PRIVACY -> ProjectFlowFragment.newInstance(route)
            PythonRoute.EDITOR,
            PythonRoute.RUN_INPUT,
            PythonRoute.RUN_SUCCESS,
            PythonRoute.RUN_ERROR,
            PythonRoute.PRESET_INPUT -> EditorFragment.newInstance(route)
            // FILES returns here, before any fragment transaction is built.
            PythonRoute.FILES -> {
                showFiles()
                return
            }
            PythonRoute.EXTENSION_DETAIL,
            PythonRoute.SETTINGS -> SupportFlowFragment.newInstance(route)
        }
        // The route name serves as both the fragment tag and the back-stack entry name.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.workspaceContainer, fragment, route.routeName)
            .also { transaction -> if (addToBackStack) transaction.addToBackStack(route.routeName) }
            .commit()
    }

    private fun configureSystemBars() {
        // Content is laid out inside the system bars, which are coloured to match the app
        // background.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.statusBarColor = getColor(R.color.pyc_app_bg)
        window.navigationBarColor = getColor(R.color.pyc_app_bg)
        WindowInsetsControllerCompat(window, window.decorView).apply {
            // False selects light bar icons, which suit the dark background.
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }
    }

    /**
     * Reads the document off the main thread, then shows a preview before saving.
     */
    private fun importCodeDocument(uri: Uri) {
        if (importInProgress) return
        importInProgress = true
        // Checked before reading; the result later decides whether confirming the import goes
        // through the pay check.
        val isZipImport = isZipDocument(uri)
        ToastUtils.showShort("正在检查文件…")
        lifecycleScope.launch {
            // Once the preview is open, its own actions and the save release the lock.
            var previewShown = false
            try {
                // Reads and validates the document on the IO dispatcher against the limits given
                // to the importer.
                val imported = withContext(Dispatchers.IO) { importCodeDocumentResult(uri) }
                when (imported) {
                    is ProjectResult.Failure -> ToastUtils.showLong(formatImportError(imported.error))
                    is ProjectResult.Success -> {
                        // Only GB18030-to-UTF-8 warnings are counted; they are reported in the
                        // preview and after import.
                        val convertedCount = imported.warnings.count { warning ->
                            warning.code == ProjectWarningCode.GB18030_CONVERTED_TO_UTF8
                        }
                        showImportPreview(
                            snapshot = imported.value,
                            convertedCount = convertedCount,
                            isZipImport = isZipImport,
                        )
                        previewShown = true
                    }
                }
            } finally {
                // Cleared even when the read throws, so a failed read does not leave imports
                // blocked.
                if (!previewShown) importInProgress = false
            }
        }
    }

    /**
     * Lists the files to be imported and lets the user pick the entry file
     * when several Python files exist.
     */
    private fun showImportPreview(
        snapshot: ProjectSnapshot,
        convertedCount: Int,
        isZipImport: Boolean,
    ) {
        // An empty snapshot is rejected before anything is prepared.
        if (snapshot.files.isEmpty()) {
            importInProgress = false
            ToastUtils.showLong("导入失败：没有可读取的项目内容")
            return
        }
        // A null result is reported as the file cap having been reached.
        val prepared = ProjectRunnablePreparer.prepare(snapshot, WORKSPACE_IMPORT_MAX_FILES)
        if (prepared == null) {
            importInProgress = false
            ToastUtils.showLong("项目已达到 ${WORKSPACE_IMPORT_MAX_FILES} 个文件，无法再创建首先运行的 Python 文件。请删除一个文件，或在压缩包中加入 .py 文件。")
            return
        }
        // Entry choices come from the prepared files, which may include a file the preparer added.
        val pythonFiles = prepared.files.keys.filter { it.endsWith(".py", ignoreCase = true) }
        val hadPythonFile = snapshot.files.keys.any { it.endsWith(".py", ignoreCase = true) }
        // True only when the source had no entry file and no .py file, so the preview says a
        // main.py was created.
        val preparedMain = snapshot.entryFile == null && !hadPythonFile
        // The preparer's entry takes precedence; otherwise the first Python file in prepared order
        // is preselected.
        var selectedEntry = prepared.entryFile ?: pythonFiles.first()
        fun previewMessage(): String = buildString {
            append("找到 ${prepared.files.size} 个可导入文件")
            if (convertedCount > 0) append("，其中 $convertedCount 个已自动转换中文编码")
            if (preparedMain) append("；已自动创建 main.py，用于开始运行")
            append("\n\n")
            append(prepared.files.keys.joinToString("\n") { path -> "• $path" })
        }
        val ui = PycUi(this)
        // Lets the dismiss listener tell a confirmed import apart from every other way the dialog
        // closes.
        var handled = false
        showPycCustomDialog(
            title = "导入前确认",
            subtitle = if (pythonFiles.size > 1) {
                "${prepared.projectName} · 选择点击“运行”时首先开始的文件"
            } else {
                "${prepared.projectName} · 确认后保存为新项目"
            },
            eyebrow = "导入项目",
            heightRatio = 0.74f,
            maxHeightDp = 680,
            cancelOnTouchOutside = false,
        ) { dialog, contentBinding ->
            fun render() {
                // Rebuilds the whole content on each selection, so the selected marker moves to
                // the tapped option.
                contentBinding.dialogContent.removeAllViews()
                contentBinding.addPycDialogMessage(ui, previewMessage())
                // The entry picker appears only when there is a real choice, meaning two or more
                // Python files.
                if (pythonFiles.size > 1) {
                    contentBinding.addPycDialogMessage(ui, "首先运行的 Python 文件")
                    pythonFiles.forEach { path ->
                        contentBinding.addPycDialogOption(ui, path, selected = path == selectedEntry) {
                            selectedEntry = path
                            render()
                        }
                    }
                }
            }
            render()
            contentBinding.dialogSecondaryAction.apply {
                text = "取消导入"
                setOnClickListener {
                    importInProgress = false
                    dialog.dismiss()
                }
            }
            contentBinding.dialogPrimaryAction.apply {
                visibility = View.VISIBLE
                text = "导入并打开"
                setOnClickListener {
                    fun finishImport() {
                        handled = true
                        dialog.dismiss()
                        // Saving uses the prepared snapshot together with whichever entry is
                        // selected when the user confirms.
                        completeImport(prepared, selectedEntry, convertedCount)
                    }
                    // Confirming a zip import goes through the pay check first; single documents
                    // are saved directly.
                    if (isZipImport) {
                        AdSimpleUtils.checkShowPay(this@PythonWorkspaceActivity, PAY_FUNCTION) {
                            finishImport()
                        }
                    } else {
                        finishImport()
                    }
                }
            }
            // Any dismissal other than confirming the import releases the import lock.
            dialog.setOnDismissListener {
                if (!handled) importInProgress = false
            }
        }
    }

    private fun isZipDocument(uri: Uri): Boolean {
        // The reported MIME type is checked first; a failing lookup counts as unknown.
        val mime = runCatching { contentResolver.getType(uri) }.getOrNull()
        if (
            mime == "application/zip" ||
            mime == "application/x-zip-compressed"
        ) return true
        // Otherwise the display name decides, so "demo.ZIP" counts as a zip, and a failed query or
        // a missing name does not.
        return runCatching {
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        .takeIf { it >= 0 }
                        ?.let(cursor::getString)
                } else {
                    null
                }
            }
        }.getOrNull()?.endsWith(".zip", ignoreCase = true) == true
    }

    private fun completeImport(
        snapshot: ProjectSnapshot,
        selectedEntry: String,
        convertedCount: Int,
    ) {
        lifecycleScope.launch {
            // Saves through the view model; false means the project could not be stored.
            val persisted = ViewModelProvider(this@PythonWorkspaceActivity)[
                PythonWorkspaceViewModel::class.java,
            ].initializeProjectAsync(
                name = snapshot.projectName,
                files = snapshot.files,
                entryFile = selectedEntry,
            )
            // Cleared before the result is handled, so a failed save still allows another attempt.
            importInProgress = false
            if (!persisted) {
                ToastUtils.showLong("文件已读取，但项目保存失败，请检查可用空间后重试")
                return@launch
            }
            val conversion = if (convertedCount > 0) "，已处理 $convertedCount 个中文编码文件" else ""
            ToastUtils.showShort("已导入 ${snapshot.files.size} 个文件，将从 $selectedEntry 开始运行$conversion")
            // The imported project becomes the only screen, or the runtime setup screen if the
            // runtime is not ready.
            replaceEditorState(editorEntryRoute())
        }
    }

    private enum class DocumentPurpose { CODE_IMPORT, CUSTOM_PACKAGE }

    private fun formatImportError(error: ProjectError): String = buildString {
        append("导入失败：")
        append(error.userMessage)
        // Only the last 120 characters of a long path are shown, so a 200-character path loses its
        // first 80.
        error.path?.takeIf(String::isNotBlank)?.let { path ->
            append("\n文件：")
            append(path.takeLast(MAX_ERROR_PATH_CHARS))
        }
        // For PROJECT_TOO_LARGE with limit 8388608 and actual 9437184, this adds "限制：8.0 MB，实际：9.0
        // MB" on a new line.
        if (error.limit != null || error.actual != null) {
            append("\n")
            error.limit?.let { append("限制：${formatLimitValue(error.code, it)}") }
            if (error.limit != null && error.actual != null) append("，")
            error.actual?.let { append("实际：${formatLimitValue(error.code, it)}") }
        }
    }

    /**
     * Size codes are formatted in binary units; every other code shows the raw number.
     */
    private fun formatLimitValue(code: ProjectErrorCode, value: Long): String = when (code) {
        ProjectErrorCode.FILE_TOO_LARGE,
        ProjectErrorCode.PROJECT_TOO_LARGE,
        ProjectErrorCode.ARCHIVE_TOO_LARGE,
            -> when {
                // Uses one decimal place: 1536 becomes "1.5 KB", and 1048576 becomes "1.0 MB".
                value >= 1024L * 1024L -> "%.1f MB".format(Locale.CHINA, value / (1024.0 * 1024.0))
                value >= 1024L -> "%.1f KB".format(Locale.CHINA, value / 1024.0)
                else -> "$value B"
            }
        else -> value.toString()
    }

    private fun showCustomPackageUnavailable() {
        ToastUtils.showLong("暂不支持从文件安装其他依赖；请使用“扩展”页中标记为“可使用”的组件")
    }

    private suspend fun applyInitialProject(): Boolean {
        val viewModel = ViewModelProvider(this)[PythonWorkspaceViewModel::class.java]
        // The sources are tried in order: saved project id, then launch token, then name and code.
        // The first one present decides the result.
        intent.getStringExtra(EXTRA_PROJECT_ID)?.let { projectId ->
            val loaded = withContext(Dispatchers.IO) {
                // A failed read becomes null, which the elvis below turns into false.
                AtomicProjectRepository(applicationContext).readProject(projectId).getOrNull()
            }
            return loaded?.let {
                // Without a stored entry file, the first file in the project map is used.
                val entry = it.entryFile ?: it.files.keys.first()
                viewModel.initializeProjectAsync(
                    it.projectName,
                    it.files,
                    entry,
                    existingProjectId = projectId,
                )
            } ?: false
        }
        intent.getStringExtra(EXTRA_PROJECT_TOKEN)?.let { token ->
            // The token points at a stored launch spec holding the project files.
            val spec = withContext(Dispatchers.IO) {
                PythonProjectLaunchStore.read(applicationContext, token)
            } ?: return false
            return viewModel.initializeProjectAsync(
                spec.projectName,
                spec.files,
                spec.entryFile,
            )
        }
        // With no project source at all, there is nothing to load, so the result counts as success
        // and only the route is shown.
        val name = intent.getStringExtra(EXTRA_PROJECT_NAME) ?: return true
        // Missing extras default to main.py with empty code.
        val fileName = intent.getStringExtra(EXTRA_FILE_NAME) ?: "main.py"
        val code = intent.getStringExtra(EXTRA_CODE).orEmpty()
        return viewModel.initializeProjectAsync(name, linkedMapOf(fileName to code), fileName)
    }

    /**
     * The initialization result is kept until the activity is resumed, so the
     * first fragment transaction only runs in a resumed state.
     */
    private fun completeInitializationIfReady() {
        // Three gates: not already done, activity resumed, and a result available. Each one
        // returns early so the next resume can try again.
        if (workspaceInitialized) return
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        val succeeded = pendingInitializationResult ?: return
        // The result is consumed so it is applied only once.
        pendingInitializationResult = null
        if (!succeeded) {
            // A failed load closes the workspace rather than showing an empty one.
            ToastUtils.showShort("项目文件过多或保存空间不足")
            finish()
            return
        }
        // Set before showing anything, so a later resume does nothing.
        workspaceInitialized = true

        // An incoming document always opens the import screen, whatever route was requested.
        val route = if (externalImportUri != null) {
            PythonRoute.IMPORT
        } else {
            PythonRoute.from(intent.getStringExtra(EXTRA_ROUTE))
        }
        // A requested editor goes through editorEntryRoute, so an unready runtime shows setup
        // first.
        show(if (route == PythonRoute.EDITOR) editorEntryRoute() else route, addToBackStack = false)

        externalImportUri?.let { uri ->
            externalImportUri = null
            // Cleared before the post, and the import is posted so it starts after the first
            // screen has been committed.
            binding.root.post { importCodeDocument(uri) }
        } ?: when {
            intent.getBooleanExtra(EXTRA_OPEN_PICKER, false) -> {
                binding.root.post { openCodeDocument() }
            }
            intent.getBooleanExtra(EXTRA_OPEN_CUSTOM_PACKAGE, false) -> {
                binding.root.post { openCustomPackage() }
            }
            else -> Unit
        }
    }

    /**
     * The editor is only entered once the Python runtime is ready; otherwise
     * runtime setup is shown first.
     */
    private fun editorEntryRoute(): PythonRoute =
        if (PythonRuntimeStatusStore.isReady(this)) PythonRoute.EDITOR else PythonRoute.RUNTIME_INIT

    /**
     * VIEW carries the URI in its data and SEND in EXTRA_STREAM; other actions bring no document.
     */
    private fun incomingDocumentUri(source: Intent): Uri? = when (source.action) {
        Intent.ACTION_VIEW -> source.data
        Intent.ACTION_SEND -> IntentCompat.getParcelableExtra(source,
            Intent.EXTRA_STREAM, Uri::class.java)
        else -> null
    }

    internal fun writeProjectArchive(uri: Uri, snapshot: ProjectSnapshot): Boolean =
        runCatching {
            // A missing stream throws inside runCatching, so it and every write error come back as
            // false.
            checkNotNull(contentResolver.openOutputStream(uri)) { "output stream unavailable" }
                .use { stream ->
                    ZipOutputStream(stream.buffered()).use { zip ->
                        snapshot.files.forEach { (path, code) ->
                            zip.putNextEntry(ZipEntry(path))
                            zip.write(code.toByteArray(Charsets.UTF_8))
                            zip.closeEntry()
                        }
                    }
                }
        }.isSuccess

    private fun saveProjectArchive(uri: Uri, snapshot: ProjectSnapshot) {
        lifecycleScope.launch {
            // The zip is written on the IO dispatcher, and only the toast is shown on the main
            // thread.
            val success = withContext(Dispatchers.IO) { writeProjectArchive(uri, snapshot) }
            ToastUtils.showShort(if (success) "已生成压缩包" else "保存失败")
        }
    }

    companion object {
        private const val EXTRA_ROUTE = "python_route"
        private const val EXTRA_PROJECT_ID = "project_id"
        private const val EXTRA_PROJECT_TOKEN = "project_token"
        private const val EXTRA_PROJECT_NAME = "project_name"
        private const val EXTRA_FILE_NAME = "file_name"
        private const val EXTRA_CODE = "initial_code"
        private const val EXTRA_OPEN_PICKER = "open_picker"
        private const val EXTRA_OPEN_CUSTOM_PACKAGE = "open_custom_package"
        /**
         * The feature type passed to every checkShowPay call here.
         */
        private const val PAY_FUNCTION = 1
        /**
         * 131,072 bytes.
         */
        private const val MAX_SHARE_TEXT_BYTES = 128 * 1024
        private const val MAX_ERROR_PATH_CHARS = 120
        /**
         * Caps passed to the importer and the preparer; 8L * 1024L * 1024L is 8,388,608 bytes.
         */
        private const val WORKSPACE_IMPORT_MAX_FILES = 32
        private const val WORKSPACE_IMPORT_MAX_BYTES = 8L * 1024L * 1024L
        private const val WORKSPACE_IMPORT_MAX_PATH_CHARS = 80
        private const val STATE_DOCUMENT_PURPOSE = "document_purpose"
        private const val STATE_EXPORT_TOKEN = "export_token"
        private const val STATE_EXTERNAL_IMPORT_URI = "external_import_uri"
        private const val STATE_WORKSPACE_INITIALIZED = "workspace_initialized"

        fun start(context: Context, route: PythonRoute) {
            // Adds no NEW_TASK flag, unlike startExisting.
            context.startActivity(Intent(context, PythonWorkspaceActivity::class.java).putExtra(EXTRA_ROUTE, route.routeName))
        }

        /**
         * Puts [code] under [fileName] in a copy of [projectFiles] and opens the
         * project in the editor.
         */
        fun startEditor(
            context: Context,
            projectName: String,
            code: String,
            fileName: String = "main.py",
            projectFiles: Map<String, String> = linkedMapOf(fileName to code),
        ) {
            // Copies the map and then writes the code under fileName, replacing an existing entry
            // in place or adding it at the end.
            val files = LinkedHashMap(projectFiles).apply { put(fileName, code) }
            // A LifecycleOwner context supplies its own scope; otherwise a new Main-dispatcher
            // scope is created, which nothing here cancels.
            val scope = (context as? LifecycleOwner)?.lifecycleScope
                ?: CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
            scope.launch {
                startEditorSession(context, projectName, fileName, files)
            }
        }

        /**
         * Opens a saved project by its id.
         */
        fun startExisting(context: Context, projectId: String) {
            context.startActivity(
                Intent(context, PythonWorkspaceActivity::class.java)
                    .putExtra(EXTRA_ROUTE, PythonRoute.EDITOR.routeName)
                    .putExtra(EXTRA_PROJECT_ID, projectId)
                    .also { if (context !is Activity) it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) },
            )
        }

        fun startImport(context: Context) {
            // The open_picker flag makes initialization post openCodeDocument once the IMPORT
            // screen is shown.
            context.startActivity(Intent(context, PythonWorkspaceActivity::class.java).putExtra(EXTRA_ROUTE, PythonRoute.IMPORT.routeName).putExtra(EXTRA_OPEN_PICKER, true))
        }

        fun startCustomPackage(context: Context) {
            // The open_custom_package flag makes initialization post openCustomPackage, which only
            // shows the notice.
            context.startActivity(Intent(context, PythonWorkspaceActivity::class.java).putExtra(EXTRA_ROUTE, PythonRoute.EXTENSION_DETAIL.routeName).putExtra(EXTRA_OPEN_CUSTOM_PACKAGE, true))
        }
    }
}
