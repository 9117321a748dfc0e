/*
 * The project's file drawer: lists the files, opens one in the editor, adds files and folders,
 * and renames, copies, deletes or marks a file as the one that runs first. Exporting the project
 * goes through the activity, behind its pay check.
 */
package com.lanrania.module_custom.ui.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.module_custom.R
import com.lanrania.module_custom.navigation.PythonRoute
import com.lanrania.module_custom.ui.dialog.addPycDialogOption
import com.lanrania.module_custom.ui.dialog.showPycCustomDialog
import com.lanrania.module_custom.ui.workspace.PycUi
import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity
import com.lanrania.module_custom.ui.workspace.PythonWorkspaceViewModel

class FileDrawerDialogFragment : DialogFragment() {
    private val model: PythonWorkspaceViewModel by activityViewModels()
    private lateinit var ui: PycUi
    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        ui = PycUi(requireContext())
        return ui.page("项目文件", ::dismiss) {
            list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            with(ui) {
                add(list, 8)
                add(button("新建文件", primary = true) { askName("新建文件", "例如 utils.py", "") { model.addFile(it) } }, 20)
                add(button("新建文件夹") { askName("新建文件夹", "例如 tools", "") { model.createFolder(it) != null } })
                add(button("导出项目") { (requireActivity() as PythonWorkspaceActivity).exportProject() })
            }
        }.also { render() }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun render() = with(ui) {
        list.removeAllViews()
        model.fileNames.forEach { name ->
            val marks = listOfNotNull("主文件".takeIf { name == model.entryFile }, "正在编辑".takeIf { name == model.selectedFile })
            list.add(button(if (marks.isEmpty()) name else "$name · ${marks.joinToString(" · ")}") { open(name) }.apply {
                setOnLongClickListener { showActions(name); true }
            }, 8)
        }
        list.add(text("长按文件可重命名、复制、删除或设为主文件", 12f, R.color.pyc_muted), 8)
    }

    private fun open(name: String) {
        model.flushFileInBackground()
        model.selectedFile = name
        dismiss()
        (requireActivity() as PythonWorkspaceActivity).replaceEditorState(PythonRoute.EDITOR)
    }

    private fun showActions(name: String) {
        showPycCustomDialog(name, "选择要对这个文件做的事", "文件") { dialog, binding ->
            binding.addPycDialogOption(ui, "设为主文件") { done(dialog, model.setEntryFile(name)) }
            binding.addPycDialogOption(ui, "重命名") { dialog.dismiss(); askName("重命名", name, name) { model.renameFile(name, it) } }
            binding.addPycDialogOption(ui, "复制") { dialog.dismiss(); askName("复制为", name, "copy_$name") { model.copyFile(name, it) } }
            binding.addPycDialogOption(ui, "删除") { done(dialog, model.deleteFile(name)) }
        }
    }

    private fun done(dialog: android.app.Dialog, succeeded: Boolean) {
        dialog.dismiss()
        if (succeeded) refresh() else ToastUtils.showShort("操作失败：名称无效、重复，或只剩一个文件")
    }

    /** The editor shows the selected file, so it is rebuilt after each change. */
    private fun refresh() {
        render()
        (requireActivity() as PythonWorkspaceActivity).replaceEditorState(PythonRoute.EDITOR)
    }

    private fun askName(title: String, hint: String, value: String, action: (String) -> Boolean) {
        val field = ui.field(value, hint)
        showPycCustomDialog(title, "路径用 / 分隔", "文件") { dialog, binding ->
            binding.dialogContent.addView(field, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ui.dp(52)))
            binding.dialogPrimaryAction.apply {
                visibility = View.VISIBLE
                text = "确定"
                setOnClickListener { done(dialog, action(field.text.toString().trim())) }
            }
            binding.dialogSecondaryAction.apply {
                text = "取消"
                setOnClickListener { dialog.dismiss() }
            }
        }
    }
}
