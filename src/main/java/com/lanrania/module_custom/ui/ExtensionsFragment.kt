/*
 * Shows a fixed catalog of five Python extension rows that the user can narrow by category chips
 * and by a text search. The chip handlers and the search dialog only update `activeFilter` and
 * `searchQuery`, then call `renderCatalog`. `renderCatalog` recomputes each row's visibility, the
 * dividers and the count label from those two fields together. Tapping a row opens an info dialog
 * through `showPackageStatus` and `showInfoDialog`, except the requests row, which opens the
 * workspace activity. `renderCatalog` reads `binding`, so it first runs at the end of `initView`.
 */
package com.lanrania.module_custom.ui

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.fragment.MVVMBaseFragment
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.lanrania.module_custom.R
import com.lanrania.module_custom.databinding.FragmentExtensionsLayoutBinding
import com.lanrania.module_custom.navigation.PythonRoute
import com.lanrania.module_custom.ui.dialog.addPycDialogMessage
import com.lanrania.module_custom.ui.dialog.showPycCustomDialog
import com.lanrania.module_custom.ui.workspace.PycUi
import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity

class ExtensionsFragment : MVVMBaseFragment<BaseViewModel, FragmentExtensionsLayoutBinding>() {

    /**
     * `ALL` lets every row pass; the other two values pass only rows whose `PackageView.filter` is
     * the same value.
     */
    private enum class ExtensionFilter { ALL, BUILT_IN, NETWORK }

    /**
     * Ties a row view to the text searched by the query and to the category that the chips compare
     * against.
     */
    private data class PackageView(
        val view: View,
        val keywords: String,
        val filter: ExtensionFilter
    )

    /**
     * Both fields persist between renders and are combined with AND, so changing the chip keeps
     * the current search and clearing the search keeps the chip.
     */
    private var activeFilter = ExtensionFilter.ALL
    private var searchQuery = ""

    override fun createViewModel(): BaseViewModel = ViewModelProvider(this)[BaseViewModel::class.java]

    override fun createViewBinding(): FragmentExtensionsLayoutBinding = FragmentExtensionsLayoutBinding.inflate(layoutInflater)

    override fun initData() = Unit

    override fun initView(rootView: View) = binding.run {
        listOf(filterAll, filterBuiltIn, filterNetwork).forEach { filter ->
            filter.setOnClickListener {
                // Restyles all three chips at once so that exactly the tapped one looks selected.
                selectFilter(filter, listOf(filterAll, filterBuiltIn, filterNetwork))
                // The category comes from which view was tapped; any chip other than built-in or
                // network maps to `ALL`.
                activeFilter = when (filter) {
                    filterBuiltIn -> ExtensionFilter.BUILT_IN
                    filterNetwork -> ExtensionFilter.NETWORK
                    else -> ExtensionFilter.ALL
                }
                renderCatalog()
            }
        }

        btnImportPackage.setOnClickListener {
            showInfoDialog(
                "扩展功能怎么用？",
                "标记为“可使用”的扩展已经准备好，在代码中按示例导入即可。数据分析扩展首次使用可能需要多等几秒。\n\nrequests 可以访问公开的 HTTPS 接口。部分网站会限制应用访问；遇到这类情况，请更换允许跨域访问的接口。当前暂不支持用 pip 安装其他依赖。"
            )
        }
        actionSearchExtensions.setOnClickListener { showSearchDialog() }
        packageJieba.setOnClickListener { showPackageStatus("中文分词", "jieba 0.42.1", true, "可用于将中文句子拆分为词语。") }
        packageOpenpyxl.setOnClickListener { showPackageStatus("Excel 表格", "openpyxl 3.1.5", true, "可读写 .xlsx 文件。") }
        // This row navigates to a separate screen instead of showing a status dialog like the
        // other rows.
        packageRequests.setOnClickListener {
            PythonWorkspaceActivity.start(requireContext(), PythonRoute.EXTENSION_DETAIL)
        }
        packagePandas.setOnClickListener { showPackageStatus("数据分析", "NumPy 2.4.3 + pandas 3.0.2", true, "可用于数组计算、表格数据和 CSV 处理；首次使用需要稍等片刻。") }
        packageYaml.setOnClickListener { showPackageStatus("YAML 配置", "PyYAML 6.0.3", true, "可读写 YAML 格式的配置数据。") }
        // With the initial `ALL` filter and an empty query, every row passes, so the label reads
        // "5 项".
        renderCatalog()
    }

    /**
     * Compares by view reference; a view not in `filters` is left untouched.
     */
    private fun selectFilter(selected: TextView, filters: List<TextView>) {
        filters.forEach { filter ->
            val active = filter == selected
            filter.setBackgroundResource(if (active) R.drawable.pyc_bg_filter_selected else R.drawable.pyc_bg_filter_normal)
            filter.setTextColor(ContextCompat.getColor(requireContext(), if (active) R.color.pyc_on_brand else R.color.pyc_muted))
            filter.setTypeface(Typeface.DEFAULT, if (active) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    private fun showSearchDialog() {
        val ui = PycUi(requireContext())
        // The field is prefilled with the current query, so reopening the dialog shows the last
        // search.
        val input = ui.field(searchQuery, "例如：中文、Excel、数据分析、YAML")
        showPycCustomDialog("搜索扩展", "可按用途或扩展名称查找", "扩展", 0.42f, 420) { dialog, dialogBinding ->
            dialogBinding.dialogContent.addView(input, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(52)))
            dialogBinding.dialogSecondaryAction.apply {
                text = "清除筛选"
                setOnClickListener {
                    // Resets only the text query; `activeFilter` and the chip styling stay as they
                    // were.
                    searchQuery = ""
                    renderCatalog()
                    dialog.dismiss()
                }
            }
            dialogBinding.dialogPrimaryAction.apply {
                isVisible = true
                text = "搜索"
                setOnClickListener {
                    // Trimming means a whitespace-only entry counts as blank, and `renderCatalog`
                    // then skips the keyword test for every row.
                    searchQuery = input.text.toString().trim()
                    renderCatalog()
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Example: with the built-in chip selected and the query "excel", only openpyxl passes,
     * because the keyword match ignores case. The requests row fails the category test, so the
     * label becomes "1 项".
     */
    private fun renderCatalog() = binding.run {
        val packages = listOf(
            PackageView(packageJieba, "jieba 中文分词", ExtensionFilter.BUILT_IN),
            PackageView(packageOpenpyxl, "openpyxl Excel 表格", ExtensionFilter.BUILT_IN),
            PackageView(packagePandas, "numpy pandas 数据处理 CSV", ExtensionFilter.BUILT_IN),
            PackageView(packageYaml, "pyyaml yaml 配置", ExtensionFilter.BUILT_IN),
            PackageView(packageRequests, "requests HTTP HTTPS API JSON 网络请求", ExtensionFilter.NETWORK)
        )
        val dividers = listOf(dividerOpenpyxl, dividerPandas, dividerYaml, dividerRequests)
        // Hides every divider first, so only those re-enabled in the loop below stay visible after
        // a re-render.
        dividers.forEach { it.isVisible = false }

        var visibleCount = 0
        // With the network chip selected, only requests (index 4) passes. `visibleCount` is still
        // 0 at that point, so no divider is shown.
        packages.forEachIndexed { index, item ->
            val show = (activeFilter == ExtensionFilter.ALL || item.filter == activeFilter) &&
                (searchQuery.isBlank() || item.keywords.contains(searchQuery, ignoreCase = true))
            item.view.isVisible = show
            if (show) {
                // Every package after the first owns the divider at index - 1
                if (visibleCount > 0 && index > 0) dividers[index - 1].isVisible = true
                visibleCount++
            }
        }
        packageCountText.text = "$visibleCount 项"
        // When nothing passes, a toast is shown in addition to the "0 项" label.
        if (visibleCount == 0) ToastUtils.showShort("没有找到匹配的功能")
    }

    /**
     * Each call shown here passes true for `importable`.
     */
    private fun showPackageStatus(name: String, version: String, importable: Boolean, description: String) {
        showInfoDialog(
            name,
            "${if (importable) "可以直接使用" else "当前暂不支持"}\n$description\n\n组件版本：$version。"
        )
    }

    private fun showInfoDialog(title: String, message: String) {
        val ui = PycUi(requireContext())
        showPycCustomDialog(title, "功能范围与使用说明", "扩展", 0.52f, 500) { _, dialogBinding ->
            dialogBinding.addPycDialogMessage(ui, message)
        }
    }
}
