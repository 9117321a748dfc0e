/*
 * Defines one user review record and a companion factory that returns six fixed sample reviews.
 * Each review pairs a local mipmap image with a name, a channel label and the review text, all
 * hard-coded.
 */
package com.rz.lib_user.entity

import com.rz.lib_user.R

/**
 * As a data class, equality, hashing and copy come from all four fields. avatar holds an R.mipmap
 * resource id rather than an image.
 */
data class UserEvaluationEntity(
    val avatar: Int,
    val userName: String,
    val market: String,
    val evaluation: String
) {
    companion object {
        /**
         * Each call builds a new list, so callers never share or change one another's results.
         */
        fun getList(): List<UserEvaluationEntity> {
            val list = mutableListOf<UserEvaluationEntity>()
            // Entries keep the order in which they are added, from avatar_1 to avatar_6.
            list.add(
                UserEvaluationEntity(
                    R.mipmap.avatar_1,
                    "示例用户一",
                    "来自小米渠道",
                    "刚开始学 Python，最怕的就是环境配置半天还运行不起来。这个软件打开就能写代码，语法高亮、自动补全括号和自动缩进都很顺手，写完点一下就能看到结果。教程也是从基础一步步讲，坐地铁或者午休时拿手机练几道题很方便，对新手真的很友好。"
                )
            )
            list.add(
                UserEvaluationEntity(
                    R.mipmap.avatar_2,
                    "示例用户二",
                    "来自vivo渠道",
                    "用了一段时间，感觉不只是简单的代码运行器。可以新建项目和文件夹，也能在多个 py 文件之间切换、自定义主运行文件，自己写的模块可以正常导入。查找替换、批量缩进、行注释、撤销重做这些常用编辑功能都有，临时修改小项目时不用再急着打开电脑。"
                )
            )
            list.add(
                UserEvaluationEntity(
                    R.mipmap.avatar_3,
                    "示例用户三",
                    "来自vivo渠道",
                    "离线也能运行 Python 这一点很实用，网络不好的时候照样可以验证算法和小脚本。运行输出和报错信息显示得很清楚，出现异常还能根据文件名和行号回到对应代码位置，比对着一大段报错慢慢找省事多了。代码、光标位置和编辑进度也会保存，退出后再进还能接着写。"
                )
            )
            list.add(
                UserEvaluationEntity(
                    R.mipmap.avatar_4,
                    "示例用户四",
                    "来自oppo渠道",
                    "最近在准备计算机二级 Python，用手机练输入输出特别方便。程序里的 input() 可以正常接收多行内容，空格也不会莫名其妙丢掉，运行结果还能复制和分享。练习内容从循环、函数到文件和 CSV 都有，教程、初始代码和实际运行放在一起，比只看视频更容易真正记住。"
                )
            )
            list.add(
                UserEvaluationEntity(
                    R.mipmap.avatar_5,
                    "示例用户五",
                    "来自华为渠道",
                    "平时会用 Python 处理一些文本和数据，这款工具很适合随手验证思路。支持导入已有文件、创建多文件项目，也可以把整个项目导出成 ZIP，手机和电脑之间接着开发很方便。编辑器的字号、缩进宽度、自动配对和换行都能设置，外接键盘时快捷键也很好用，细节做得比较到位。"
                )
            )
            list.add(
                UserEvaluationEntity(
                    R.mipmap.avatar_6,
                    "示例用户六",
                    "来自荣耀渠道",
                    "试过几款手机端 Python 工具，这款的开发流程比较完整：项目管理、代码编辑、控制台输入、运行结果和错误定位都连得很顺。长输出可以查看，结果能保存到本地，误删的项目还有恢复机会。界面清爽，常用操作不需要到处翻菜单，很适合刷算法题、调试函数或出门时快速验证一段代码。"
                )
            )
            // The list is returned as a read-only List, so callers cannot add or remove entries
            // through that type.
            return list
        }
    }
}
