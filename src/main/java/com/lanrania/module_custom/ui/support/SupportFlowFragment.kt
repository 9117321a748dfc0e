/*
 * Support screens of the workspace: the detail of the network extension (requests) with its
 * example and the custom-package entry, and the settings screen with the runtime's status and the
 * storage, recovery and privacy actions.
 */
package com.lanrania.module_custom.ui.support

import android.view.View
import com.lanrania.module_custom.R
import com.lanrania.module_custom.navigation.PythonRoute
import com.lanrania.module_custom.runtime.PythonRuntimeStatusStore
import com.lanrania.module_custom.ui.workspace.PycScreenFragment
import com.lanrania.module_custom.ui.workspace.PycUi
import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity

class SupportFlowFragment : PycScreenFragment() {

    override fun buildScreen(ui: PycUi): View = with(ui) {
        if (route == PythonRoute.EXTENSION_DETAIL) {
            page("网络请求 requests", workspace::backOrFinish) {
                add(text("requests 可以访问公开的 HTTPS 接口并读取 JSON。部分网站会限制应用访问，遇到时请更换允许跨域访问的接口。", 15f, R.color.pyc_ink))
                add(text(REQUESTS_EXAMPLE, 13f, R.color.pyc_ink_soft, mono = true).apply {
                    background = shape(R.color.pyc_surface, 10)
                    setPadding(dp(12), dp(12), dp(12), dp(12))
                    setTextIsSelectable(true)
                })
                add(button("在编辑器中试用", primary = true) {
                    PythonWorkspaceActivity.startEditor(requireContext(), "requests 示例", REQUESTS_EXAMPLE)
                }, 20)
                add(button("复制示例") { workspace.copyText("requests 示例", REQUESTS_EXAMPLE) })
                add(button("从文件安装其他依赖") { workspace.openCustomPackage() })
            }
        } else {
            val context = requireContext()
            val ready = PythonRuntimeStatusStore.isReady(context)
            val summary = "Python 运行环境 ${PythonRuntimeStatusStore.RUNTIME_VERSION}：${if (ready) "已就绪" else "尚未准备"}\n" +
                "可用空间：${PythonRuntimeStatusStore.availableBytes(context) / (1024 * 1024)} MB"
            page("设置", workspace::backOrFinish) {
                add(text(summary, 15f, R.color.pyc_ink))
                add(button("运行环境空间", primary = true) { workspace.navigate(PythonRoute.RUNTIME_SPACE) }, 20)
                add(button("打开存储设置") { workspace.openStorageSettings() })
                add(button("项目恢复") { workspace.navigate(PythonRoute.RECOVERY) })
                add(button("隐私说明") { workspace.navigate(PythonRoute.PRIVACY) })
                add(button("复制运行环境信息") { workspace.copyText("运行环境", summary) })
            }
        }
    }

    companion object {
        private const val REQUESTS_EXAMPLE = "import requests\n\nresponse = requests.get(\"https://httpbin.org/json\")\nprint(response.status_code)\nprint(response.json())\n"

        fun newInstance(route: PythonRoute) = SupportFlowFragment().apply { arguments = routeArguments(route) }
    }
}
