/*
 * Holds a fixed, in-memory catalog of Python practice lessons grouped into ordered stages, and
 * builds Chinese tutorial text for each lesson. The stages and lessons lists are the shared state:
 * a lesson's stageId links it to a stage, and its position in lessons decides whether it is free.
 * The lookup helpers filter or search the lesson list. tutorialText assembles a plain-text guide
 * from per-lesson and per-stage concept and challenge texts, and tutorialMarkdown reformats that
 * same text into Markdown with headings and the starter code. Every lesson is created through the
 * private lesson factory, which rewrites one category name.
 */
package com.lanrania.module_custom.ui

/**
 * Kotlin builds this object once, on first access. Its properties are initialized in declaration
 * order, so both lists are complete before any function here runs.
 */
internal object PracticeCatalog {
    /**
     * Lessons at index 0 through 9 of lessons are free. With the current order those are the five
     * foundation and five control lessons, ending with while. Inserting, removing or reordering
     * any lesson before index 10 changes which lessons are paid.
     */
    private const val FREE_LESSON_COUNT = 10

    /**
     * Ten stages. Each id is the key that lessons refer to through stageId, and also the value
     * that conceptForStage and challengeForStage switch on. The challenge id has no branch in
     * those two and gets their else text. An id must stay unique, because stageFor returns the
     * first match.
     */
    val stages = listOf(
        PracticeStage("foundation", "Python 起步", "先会输出、变量与输入，建立运行直觉"),
        PracticeStage("control", "判断与循环", "让程序根据条件做决定、重复处理任务"),
        PracticeStage("structures", "常用数据结构", "用列表、字典和集合组织真实数据"),
        PracticeStage("functions", "函数与调试", "拆分问题，并学会处理常见异常"),
        PracticeStage("data", "文件与数据", "读取项目中的 TXT、CSV、JSON 和 YAML"),
        PracticeStage("algorithms", "算法基础", "练习查找、排序、递归与计数思维"),
        PracticeStage("oop", "面向对象", "使用类和对象组织更大的程序"),
        PracticeStage("tools", "实用工具", "解决日期、正则、随机与路径处理任务"),
        PracticeStage("analysis", "数据分析", "使用 NumPy、pandas、jieba 和 openpyxl"),
        PracticeStage("challenge", "综合挑战", "用计算机二级常见题型完成阶段检验"),
    )

    /**
     * Fifty lessons in one list, and their order matters because isPaidLesson uses list position.
     * Each entry passes id, title, category, stageId, keyword, summary, minutes and starter code
     * positionally. Optional named arguments are files, mapping file name to contents in insertion
     * order, and sampleInput, whose lines line up with the program's input() calls. For example,
     * the loop lesson reads 3 and then three numbers, so its sample 3, 10, 20, 30 gives 60.
     */
    val lessons = listOf(
        lesson(
            "print", "打印第一行中文", "入门", "foundation", "print()",
            "运行第一行中文代码，了解代码和运行结果的关系。", 5,
            "print(\"你好，Python！\")\n",
        ),
        lesson(
            "variables", "认识变量", "入门", "foundation", "变量",
            "用变量保存姓名和年龄，再把它们组合成一句话。", 6,
            "name = \"小林\"\nage = 18\nprint(f\"{name}今年{age}岁\")\n",
        ),
        lesson(
            "input", "让程序接收中文输入", "入门", "foundation", "input()",
            "从姓名问候开始，理解一次输入如何变成一次输出。", 8,
            "name = input(\"姓名：\")\nprint(f\"你好，{name}\")\n",
            sampleInput = listOf("小林"),
        ),
        lesson(
            "numbers", "计算一笔订单", "入门", "foundation", "数字运算",
            "使用整数和小数，算出商品总价。", 8,
            "price = 12.5\nquantity = 4\ntotal = price * quantity\nprint(f\"合计：{total:.2f} 元\")\n",
        ),
        lesson(
            "strings", "整理一段文本", "入门", "foundation", "字符串",
            "去掉多余空格，并用字符串方法统一文本格式。", 8,
            "message = \"  Hello Python  \"\ncleaned = message.strip().lower()\nprint(cleaned)\nprint(len(cleaned))\n",
        ),
        lesson(
            "condition", "做一次条件判断", "入门", "control", "if / else",
            "让程序根据分数做出不同判断。", 10,
            "score = int(input(\"分数：\"))\nif score >= 60:\n    print(\"及格\")\nelse:\n    print(\"继续加油\")\n",
            sampleInput = listOf("85"),
        ),
        lesson(
            "boolean", "组合多个条件", "入门", "control", "and / or",
            "同时判断年龄和是否携带证件。", 10,
            "age = 20\nhas_id = True\nif age >= 18 and has_id:\n    print(\"可以办理\")\nelse:\n    print(\"条件不足\")\n",
        ),
        lesson(
            "elif", "判断成绩等级", "入门", "control", "elif",
            "用多个条件分支输出 A、B、C 或 D。", 12,
            "score = int(input(\"分数：\"))\nif score >= 90:\n    print(\"A\")\nelif score >= 80:\n    print(\"B\")\nelif score >= 60:\n    print(\"C\")\nelse:\n    print(\"D\")\n",
            sampleInput = listOf("92"),
        ),
        lesson(
            "for_range", "计算 1 到 100 的和", "入门", "control", "for / range",
            "使用 for 循环完成连续数字累加。", 10,
            "total = 0\nfor number in range(1, 101):\n    total += number\nprint(total)\n",
        ),
        lesson(
            "while", "制作倒计时", "入门", "control", "while",
            "让循环在条件变化后正确结束。", 10,
            "count = 5\nwhile count > 0:\n    print(count)\n    count -= 1\nprint(\"开始！\")\n",
        ),
        lesson(
            "list", "统计列表平均值", "进阶", "structures", "list",
            "遍历一组成绩，算出总分和平均分。", 10,
            "scores = [92, 88, 76, 95, 83]\ntotal = sum(scores)\nprint(f\"总分：{total}\")\nprint(f\"平均分：{total / len(scores):.1f}\")\n",
        ),
        lesson(
            "dictionary", "查询学生信息", "进阶", "structures", "dict",
            "使用字典保存并读取一条结构化记录。", 10,
            "student = {\"name\": \"小明\", \"score\": 92, \"city\": \"杭州\"}\nfor key, value in student.items():\n    print(f\"{key}: {value}\")\n",
        ),
        lesson(
            "set", "去除重复城市", "进阶", "structures", "set",
            "使用集合去重，并按固定顺序输出结果。", 10,
            "cities = [\"北京\", \"上海\", \"北京\", \"深圳\", \"上海\"]\nunique_cities = sorted(set(cities))\nprint(\"、\".join(unique_cities))\n",
        ),
        lesson(
            "tuple", "拆解坐标数据", "进阶", "structures", "tuple",
            "理解元组与解包，计算两个坐标的偏移。", 10,
            "start = (2, 3)\nend = (8, 11)\nx1, y1 = start\nx2, y2 = end\nprint(x2 - x1, y2 - y1)\n",
        ),
        lesson(
            "comprehension", "生成平方数列表", "进阶", "structures", "列表推导式",
            "用一行表达式筛选偶数并计算平方。", 12,
            "squares = [number ** 2 for number in range(1, 11) if number % 2 == 0]\nprint(squares)\n",
        ),
        lesson(
            "function", "用函数拆分问题", "进阶", "functions", "def",
            "把重复处理放进函数，让代码更清晰。", 12,
            "def normalize(value):\n    return value.strip().lower()\n\nprint(normalize(input()))\n",
            sampleInput = listOf(" Hello Python "),
        ),
        lesson(
            "return", "计算矩形面积", "进阶", "functions", "return",
            "为函数传入参数，并使用返回值继续计算。", 12,
            "def area(width, height):\n    return width * height\n\nresult = area(6, 4)\nprint(f\"面积：{result}\")\n",
        ),
        lesson(
            "default_args", "制作带默认值的问候", "进阶", "functions", "默认参数",
            "用默认参数减少重复传值。", 12,
            "def greet(name, greeting=\"你好\"):\n    return f\"{greeting}，{name}\"\n\nprint(greet(\"小周\"))\nprint(greet(\"小周\", \"早上好\"))\n",
        ),
        lesson(
            "exception", "处理输入错误", "进阶", "functions", "try / except",
            "避免错误输入让程序直接中断。", 12,
            "raw = input(\"请输入整数：\")\ntry:\n    number = int(raw)\n    print(number * 2)\nexcept ValueError:\n    print(\"输入的不是整数\")\n",
            sampleInput = listOf("12"),
        ),
        lesson(
            "math", "调用标准库", "进阶", "functions", "import math",
            "导入 Python 自带模块，计算圆的面积。", 10,
            "import math\n\nradius = 3\narea = math.pi * radius ** 2\nprint(f\"圆面积：{area:.2f}\")\n",
        ),
        lesson(
            "text_file", "读取项目文本", "数据处理", "data", "open()",
            "打开项目内的文本文件，并逐行整理内容。", 12,
            "with open(\"notes.txt\", encoding=\"utf-8\") as file:\n    lines = [line.strip() for line in file if line.strip()]\nprint(\" / \".join(lines))\n",
            files = linkedMapOf("notes.txt" to "复习列表\n字典\n文件读取\n"),
        ),
        lesson(
            "csv", "统计 CSV 成绩", "数据处理", "data", "CSV",
            "读取项目中的成绩表，用代码完成统计。", 15,
            "import csv\n\nwith open(\"scores.csv\", encoding=\"utf-8\") as file:\n    rows = list(csv.DictReader(file))\nprint(sum(int(row[\"score\"]) for row in rows))\n",
            files = linkedMapOf("scores.csv" to "name,score\n小明,92\n小红,88\n"),
        ),
        lesson(
            "json", "读取 JSON 数据", "数据处理", "data", "JSON",
            "读取项目中的 JSON 数据并取出需要的内容。", 15,
            "import json\n\nwith open(\"profile.json\", encoding=\"utf-8\") as file:\n    profile = json.load(file)\nprint(profile[\"name\"])\n",
            files = linkedMapOf("profile.json" to "{\"name\": \"张同学\", \"city\": \"成都\"}\n"),
        ),
        lesson(
            "word_count", "统计文本词频", "数据处理", "data", "词频统计",
            "读取一段英文，统计每个单词出现的次数。", 15,
            "from collections import Counter\n\nwith open(\"article.txt\", encoding=\"utf-8\") as file:\n    words = file.read().lower().split()\nfor word, count in Counter(words).most_common():\n    print(word, count)\n",
            files = linkedMapOf("article.txt" to "python makes coding clear python makes learning fun\n"),
        ),
        lesson(
            "yaml", "读取 YAML 配置", "数据处理", "data", "PyYAML",
            "使用 PyYAML 读取项目中的配置文件。", 15,
            "import yaml\n\nwith open(\"config.yaml\", encoding=\"utf-8\") as file:\n    config = yaml.safe_load(file)\nprint(config[\"app\"][\"name\"])\n",
            files = linkedMapOf("config.yaml" to "app:\n  name: Python 练习\n  debug: false\n"),
        ),
        lesson(
            "linear_search", "从列表中查找目标", "进阶", "algorithms", "线性查找",
            "逐项比较数据，返回目标第一次出现的位置。", 12,
            "def find_index(items, target):\n    for index, item in enumerate(items):\n        if item == target:\n            return index\n    return -1\n\nprint(find_index([12, 7, 25, 9, 18], 9))\n",
        ),
        lesson(
            "binary_search", "用二分法快速查找", "进阶", "algorithms", "二分查找",
            "在有序列表中不断缩小查找范围。", 18,
            "def binary_search(items, target):\n    left, right = 0, len(items) - 1\n    while left <= right:\n        middle = (left + right) // 2\n        if items[middle] == target:\n            return middle\n        if items[middle] < target:\n            left = middle + 1\n        else:\n            right = middle - 1\n    return -1\n\nprint(binary_search([3, 8, 12, 19, 27, 31], 19))\n",
        ),
        lesson(
            "bubble_sort", "手写冒泡排序", "进阶", "algorithms", "排序算法",
            "比较相邻元素，理解排序过程中的交换。", 18,
            "numbers = [8, 3, 6, 1, 5]\nfor end in range(len(numbers) - 1, 0, -1):\n    for index in range(end):\n        if numbers[index] > numbers[index + 1]:\n            numbers[index], numbers[index + 1] = numbers[index + 1], numbers[index]\nprint(numbers)\n",
        ),
        lesson(
            "recursion", "递归计算阶乘", "进阶", "algorithms", "递归",
            "让函数调用自身，并设置明确的结束条件。", 15,
            "def factorial(number):\n    if number <= 1:\n        return 1\n    return number * factorial(number - 1)\n\nprint(factorial(5))\n",
        ),
        lesson(
            "frequency", "找出出现最多的数字", "进阶", "algorithms", "计数",
            "建立频次表并找出出现次数最多的数据。", 15,
            "numbers = [3, 5, 3, 2, 5, 3, 8]\ncounts = {}\nfor number in numbers:\n    counts[number] = counts.get(number, 0) + 1\nmost_common = max(counts, key=counts.get)\nprint(most_common, counts[most_common])\n",
        ),
        lesson(
            "class", "创建第一个类", "进阶", "oop", "class",
            "定义一个学生类，并创建可以独立保存数据的对象。", 15,
            "class Student:\n    pass\n\nstudent = Student()\nstudent.name = \"小明\"\nstudent.score = 92\nprint(student.name, student.score)\n",
        ),
        lesson(
            "constructor", "使用构造方法", "进阶", "oop", "__init__",
            "在创建对象时一次性完成属性初始化。", 15,
            "class Student:\n    def __init__(self, name, score):\n        self.name = name\n        self.score = score\n\nstudent = Student(\"小红\", 88)\nprint(student.name, student.score)\n",
        ),
        lesson(
            "object_method", "给对象增加行为", "进阶", "oop", "实例方法",
            "通过实例方法让对象根据自身数据完成判断。", 15,
            "class Student:\n    def __init__(self, name, score):\n        self.name = name\n        self.score = score\n\n    def result(self):\n        return \"及格\" if self.score >= 60 else \"继续加油\"\n\nstudent = Student(\"小周\", 76)\nprint(student.result())\n",
        ),
        lesson(
            "inheritance", "使用类的继承", "进阶", "oop", "继承",
            "复用父类能力，再为子类增加自己的属性。", 18,
            "class Person:\n    def __init__(self, name):\n        self.name = name\n\n    def introduce(self):\n        return f\"我是{self.name}\"\n\nclass Student(Person):\n    def __init__(self, name, grade):\n        super().__init__(name)\n        self.grade = grade\n\nstudent = Student(\"小林\", 3)\nprint(student.introduce(), f\"{student.grade}年级\")\n",
        ),
        lesson(
            "dataclass", "用数据类管理记录", "进阶", "oop", "@dataclass",
            "减少样板代码，让数据对象更容易创建和打印。", 15,
            "from dataclasses import dataclass\n\n@dataclass\nclass Product:\n    name: str\n    price: float\n    stock: int = 0\n\nproduct = Product(\"笔记本\", 12.5, 20)\nprint(product)\n",
        ),
        lesson(
            "datetime", "计算两个日期的间隔", "实用工具", "tools", "datetime",
            "解析日期字符串，并计算距离目标日期还有多少天。", 12,
            "from datetime import datetime\n\nstart = datetime.strptime(\"2026-08-19\", \"%Y-%m-%d\")\nend = datetime.strptime(\"2026-09-01\", \"%Y-%m-%d\")\nprint((end - start).days)\n",
        ),
        lesson(
            "regex", "提取文本中的手机号", "实用工具", "tools", "正则表达式",
            "使用正则表达式从混合文本中提取符合规则的数据。", 15,
            "import re\n\ntext = \"客服 13800138000，备用 13912345678\"\nphones = re.findall(r\"1[3-9]\\d{9}\", text)\nprint(phones)\n",
        ),
        lesson(
            "random", "制作随机抽签程序", "实用工具", "tools", "random",
            "从名单中随机选择一人，并理解随机种子的作用。", 12,
            "import random\n\nrandom.seed(7)\nstudents = [\"小明\", \"小红\", \"小周\", \"小林\"]\nprint(random.choice(students))\n",
        ),
        lesson(
            "statistics", "计算中位数和众数", "实用工具", "tools", "statistics",
            "使用标准库快速得到常见统计指标。", 12,
            "from statistics import mean, median, multimode\n\nscores = [88, 92, 76, 92, 85]\nprint(f\"平均数：{mean(scores):.1f}\")\nprint(f\"中位数：{median(scores)}\")\nprint(f\"众数：{multimode(scores)}\")\n",
        ),
        lesson(
            "pathlib", "整理文件路径", "实用工具", "tools", "pathlib",
            "用面向对象的方式组合路径、读取文件名和扩展名。", 12,
            "from pathlib import PurePosixPath\n\npath = PurePosixPath(\"作业/第一章/main.py\")\nprint(path.name)\nprint(path.stem)\nprint(path.suffix)\nprint(path.parent)\n",
        ),
        lesson(
            "numpy_array", "用 NumPy 批量计算", "数据处理", "analysis", "NumPy",
            "对整组数字执行向量化运算，避免手写循环。", 18,
            "import numpy as np\n\nscores = np.array([92, 88, 76, 95, 83])\nprint(scores.mean())\nprint(scores[scores >= 90])\n",
        ),
        lesson(
            "pandas_filter", "筛选表格数据", "数据处理", "analysis", "pandas",
            "创建 DataFrame，并按条件筛选成绩记录。", 20,
            "import pandas as pd\n\ndata = {\"姓名\": [\"小明\", \"小红\", \"小周\"], \"成绩\": [92, 78, 95]}\ntable = pd.DataFrame(data)\nprint(table[table[\"成绩\"] >= 90].to_string(index=False))\n",
        ),
        lesson(
            "jieba_words", "提取中文关键词", "数据处理", "analysis", "jieba",
            "对中文句子分词，并统计高频词。", 20,
            "from collections import Counter\nimport jieba\n\ntext = \"Python 编程让数据分析更简单，学习 Python 很有趣\"\nwords = [word.strip() for word in jieba.lcut(text) if len(word.strip()) > 1]\nprint(Counter(words).most_common(3))\n",
        ),
        lesson(
            "openpyxl_report", "生成 Excel 成绩表", "数据处理", "analysis", "openpyxl",
            "在内存中创建工作簿、写入单元格并读取公式结果。", 20,
            "from openpyxl import Workbook\n\nworkbook = Workbook()\nsheet = workbook.active\nsheet.title = \"成绩\"\nsheet.append([\"姓名\", \"成绩\"])\nsheet.append([\"小明\", 92])\nsheet.append([\"小红\", 88])\nfor row in sheet.iter_rows(values_only=True):\n    print(row)\n",
        ),
        lesson(
            "data_pipeline", "完成一次数据清洗", "数据处理", "analysis", "数据清洗",
            "读取 CSV，处理缺失值并按城市汇总。", 22,
            "import pandas as pd\n\ntable = pd.read_csv(\"orders.csv\")\ntable[\"金额\"] = table[\"金额\"].fillna(0)\nsummary = table.groupby(\"城市\")[\"金额\"].sum()\nprint(summary.to_string())\n",
            files = linkedMapOf("orders.csv" to "城市,金额\n北京,120\n上海,88\n北京,\n上海,52\n"),
        ),
        lesson(
            "loop", "循环处理多行输入", "NCRE", "challenge", "循环输入",
            "连续读取多行数字，完成累加计算。", 15,
            "count = int(input())\ntotal = 0\nfor _ in range(count):\n    total += int(input())\nprint(total)\n",
            sampleInput = listOf("3", "10", "20", "30"),
        ),
        lesson(
            "digit_sum", "计算各位数字之和", "NCRE", "challenge", "数字拆分",
            "把输入的整数逐位拆开并求和。", 15,
            "number = input(\"请输入正整数：\").strip()\nresult = sum(int(digit) for digit in number)\nprint(result)\n",
            sampleInput = listOf("12345"),
        ),
        lesson(
            "sort_scores", "排序一组成绩", "NCRE", "challenge", "排序",
            "读取一行成绩，按从高到低输出。", 15,
            "scores = [int(item) for item in input(\"成绩：\").split()]\nscores.sort(reverse=True)\nprint(*scores)\n",
            sampleInput = listOf("92 78 95 88"),
        ),
        lesson(
            "palindrome", "判断回文字符串", "NCRE", "challenge", "切片",
            "忽略大小写，判断文本正读和反读是否一致。", 15,
            "text = input(\"文本：\").strip().lower()\nprint(\"是回文\" if text == text[::-1] else \"不是回文\")\n",
            sampleInput = listOf("Level"),
        ),
        lesson(
            "score_report", "生成成绩分析报告", "NCRE", "challenge", "综合项目",
            "组合函数、模块与 CSV 文件，完成一次综合统计。", 20,
            "import csv\nfrom utils import average\n\nwith open(\"scores.csv\", encoding=\"utf-8\") as file:\n    rows = list(csv.DictReader(file))\nscores = [int(row[\"score\"]) for row in rows]\nprint(f\"人数：{len(scores)}\")\nprint(f\"平均分：{average(scores):.1f}\")\nprint(f\"最高分：{max(scores)}\")\n",
            files = linkedMapOf(
                "utils.py" to "def average(values):\n    return sum(values) / len(values)\n",
                "scores.csv" to "name,score\n小明,92\n小红,88\n小周,95\n",
            ),
        ),
    )

    /**
     * Returns the stage's lessons in catalog order. An unknown stage id gives an empty list rather
     * than an error.
     */
    fun lessonsForStage(stageId: String): List<PracticeLesson> =
        lessons.filter { it.stageId == stageId }

    /**
     * Decides by position, not by any lesson field. indexOf finds the first element equal to the
     * argument, so print at index 0 is free and list at index 10 is the first paid lesson. A
     * lesson that is not in the catalog gives -1 and is therefore treated as free.
     */
    fun isPaidLesson(lesson: PracticeLesson): Boolean =
        lessons.indexOf(lesson) >= FREE_LESSON_COUNT
    /**
     * first throws NoSuchElementException when no stage has the lesson's stageId. Every lesson's
     * stageId must therefore appear in stages, and both tutorialText and tutorialMarkdown depend
     * on this.
     */
    fun stageFor(lesson: PracticeLesson): PracticeStage =
        stages.first { it.id == lesson.stageId }

    /**
     * Maps a project name back to its lesson. It accepts either the name PracticeProgressStore
     * builds for a lesson, or a copy name made of the prefix 练习副本, a middle dot and the lesson
     * title. The first lesson in catalog order that matches wins, and null means no lesson
     * matched.
     */
    fun lessonForProjectName(projectName: String): PracticeLesson? =
        lessons.firstOrNull {
            projectName == PracticeProgressStore.projectName(it) ||
                projectName == "练习副本 · ${it.title}"
        }

    /**
     * Matching is a case-insensitive substring test over title, id, keyword, summary and starter
     * code. A blank query matches everything, so find with an empty string returns all fifty
     * lessons. category is compared exactly against the stored category, which is the
     * already-rewritten name. Passing NCRE therefore matches nothing, while 计算机二级 returns the five
     * challenge lessons. A query of print matches the print lesson, and also most other lessons,
     * because their code contains print.
     */
    fun find(query: String, category: String? = null): List<PracticeLesson> =
        lessons.filter { lesson ->
            (category == null || lesson.category == category) &&
                (query.isBlank() || lesson.title.contains(query, true) ||
                    lesson.id.contains(query, true) ||
                    lesson.keyword.contains(query, true) ||
                    lesson.summary.contains(query, true) ||
                    lesson.code.contains(query, true))
        }

    /**
     * Builds the plain-text guide in this order: summary, keyword and concept, file hint, fixed
     * steps, input hint, fixed troubleshooting tips, challenge, and minutes with the stage title.
     * tutorialMarkdown recognises sections only by exact heading lines. Renaming a heading here
     * therefore needs the same change in its set there.
     */
    fun tutorialText(lesson: PracticeLesson): String {
        // Resolved first, so a lesson with an unknown stageId throws here before any text is
        // built.
        val stage = stageFor(lesson)
        // With sample input, the lines are joined by arrows; for the loop lesson this shows 3 → 10
        // → 20 → 30. Without sample input, the hint asks the learner to edit a variable or a data
        // item and compare the two runs.
        val inputHint = if (lesson.sampleInput.isEmpty()) {
            "先直接运行原始代码，记录输出；随后修改一个变量或一条数据，再比较两次结果。"
        } else {
            "可先用示例输入：${lesson.sampleInput.joinToString(" → ")}。运行成功后，再换一组边界数据对比结果。"
        }
        // File names are joined in the map's insertion order, so score_report lists utils.py
        // before scores.csv.
        val fileHint = if (lesson.files.isEmpty()) {
            "本题主要代码位于 main.py。"
        } else {
            "本题还包含 ${lesson.files.keys.joinToString("、")}，运行前先在文件列表中查看这些数据。"
        }
        // trimIndent strips the smallest common indentation of the non-blank lines, measured after
        // interpolation, and drops the blank first and last lines. Every interpolated value here
        // is a single line, so all lines lose the same template indentation. A value containing a
        // newline followed by unindented text would lower that minimum to zero. The guide would
        // then stay indented, and tutorialMarkdown would no longer match its headings.
        return """
            学习目标
            ${lesson.summary}

            核心知识 · ${lesson.keyword}
            ${conceptFor(lesson)}
            $fileHint

            分步操作
            1. 先阅读 main.py，不急着修改，找出数据从哪里进入程序。
            2. 找到与“${lesson.keyword}”相关的关键代码，逐行判断变量在运行后会变成什么。
            3. 点击运行，观察控制台输出；如果出现输入框，按提示提供测试数据。
            4. 对照学习目标修改一个值或一条语句，再运行一次并解释结果为什么变化。
            5. 确认没有红色异常信息后，再完成下方的进阶挑战。

            运行验证
            $inputHint
            验收标准：程序能够完整结束、输出与代码逻辑一致，并且你能说出关键变量的最终值。

            卡住时这样检查
            • Python 用缩进表示代码层级，if、for、def、class 下一行通常需要缩进。
            • input() 得到的是文本；需要计算时先用 int() 或 float() 转换。
            • 文件题要保持文件名、大小写和扩展名完全一致。
            • 报错时先看“错误信息”的最后一行，再跳到标出的文件和行号。

            进阶挑战
            ${challengeFor(lesson)}

            建议用时：约 ${lesson.minutes} 分钟 · 所属阶段：${stage.title}
        """.trimIndent()
    }

    /**
     * Wraps tutorialText in Markdown: a level-one title, a quoted line with stage, keyword and
     * minutes, the tutorial body with section headings promoted, then the starter code in a python
     * fence and a closing reminder.
     */
    fun tutorialMarkdown(lesson: PracticeLesson): String = buildString {
        val stage = stageFor(lesson)
        appendLine("# ${lesson.title} · 学习指南")
        // The blank lines end each Markdown block, so the title, the quote and the body stay
        // separate and don't merge into one paragraph.
        appendLine()
        appendLine("> ${stage.title}｜${lesson.keyword}｜建议 ${lesson.minutes} 分钟")
        appendLine()
        // Each line of the plain text is copied unchanged, except lines that exactly equal a
        // section heading; those become level-two headings. The knowledge heading contains the
        // lesson keyword, so it is built per lesson to match the line tutorialText wrote. A
        // heading line that kept leading spaces would not match and would be copied as plain text.
        tutorialText(lesson).lineSequence().forEach { line ->
            if (line in setOf("学习目标", "核心知识 · ${lesson.keyword}", "分步操作", "运行验证", "卡住时这样检查", "进阶挑战")) {
                appendLine("## $line")
            } else appendLine(line)
        }
        appendLine()
        appendLine("## 初始代码")
        appendLine("```python")
        // trimEnd drops the code's trailing newline, so the closing fence follows the last code
        // line directly instead of after a blank line.
        appendLine(lesson.code.trimEnd())
        appendLine("```")
        appendLine()
        appendLine("完成练习后不要只看输出：尝试用自己的话解释每一段代码，再修改一次并重新运行。")
    }

    /**
     * Only the exception and math lessons have their own concept text. Every other id falls back
     * to its stage text, so editing a stage branch changes the guide of every lesson in that
     * stage.
     */
    private fun conceptFor(lesson: PracticeLesson): String = when (lesson.id) {
        "exception" ->
            "try 代码块用于放置可能出错的转换；当 int() 无法把文本转成整数时会产生 ValueError，except ValueError 可以接住这类错误并给出易懂提示，让程序正常结束。"
        "math" ->
            "import 用于加载 Python 模块。math.pi 提供更准确的圆周率，** 表示乘方；圆面积公式是 math.pi * radius ** 2。标准库随 Python 提供，不需要自己重复实现常见数学能力。"
        else -> conceptForStage(lesson.stageId)
    }

    /**
     * The challenge stage has no branch and uses the else text, which speaks of combining input,
     * processing and output. Any unknown stage id gets the same text.
     */
    private fun conceptForStage(stageId: String): String = when (stageId) {
        "foundation" ->
            "这一阶段关注数据、变量、表达式与输出。重点不是背语法，而是建立“代码按顺序执行”的直觉。"
        "control" ->
            "条件决定程序走哪条路径，循环决定一段逻辑执行多少次。每次运行前先预测分支和循环次数。"
        "structures" ->
            "数据结构解决“怎样保存一组数据”的问题。选择结构时要先判断数据是否有顺序、是否需要键值对应、是否允许重复。"
        "functions" ->
            "函数把输入、处理和输出封装起来。先明确参数与返回值，再考虑函数内部如何实现。"
        "oop" ->
            "类描述一类对象共同拥有的数据和行为，对象则是具体实例。注意 self 指向当前对象。"
        "data" ->
            "文件让数据在程序结束后仍能保留。读取时需要关注路径、编码、字段名和文件格式。"
        "tools" ->
            "标准库已经解决了许多常见问题。先理解输入输出，再查清函数参数，不需要重复造轮子。"
        "analysis" ->
            "数据分析通常经历读取、清洗、计算和展示。每一步都要检查数据形状、类型和缺失值。"
        "algorithms" ->
            "算法是一组可以重复执行的解题步骤。先保证结果正确，再比较循环次数、边界条件和可读性。"
        else ->
            "综合题需要先拆分输入、处理和输出，再把熟悉的小步骤组合起来，不要一开始就写完整答案。"
    }

    /**
     * Follows the same override pattern as conceptFor. exception and math have challenges tied to
     * their own code: an input of abc for the integer conversion, and the radius values 1 and 5.
     * All other lessons fall back to their stage.
     */
    private fun challengeFor(lesson: PracticeLesson): String = when (lesson.id) {
        "exception" ->
            "先把示例输入改为 abc，确认程序提示“输入的不是整数”；再增加 else 分支，在转换成功时输出“转换成功”，比较正常输入和错误输入分别会执行哪些代码。"
        "math" ->
            "把半径分别改成 1 和 5，核对面积变化；再把面积计算提取为 circle_area(radius) 函数，并保留两位小数输出。"
        else -> challengeForStage(lesson.stageId)
    }

    /**
     * As in conceptForStage, the challenge stage and any unknown stage id get the else text. That
     * text asks the learner to extract the core logic into a function and run it with a normal
     * value and a boundary value.
     */
    private fun challengeForStage(stageId: String): String = when (stageId) {
        "foundation" -> "把示例中的固定数据改成 input() 输入，并让输出包含一段清晰的中文说明。"
        "control" -> "补充一个边界条件，并设计两组输入分别走不同分支或产生不同循环次数。"
        "structures" -> "再加入两条数据，尝试排序、筛选或去重，并解释为什么选择当前数据结构。"
        "functions" -> "为函数增加一个参数或默认值，再调用两次，确认函数可以被复用。"
        "oop" -> "再创建一个对象，增加一个方法，并比较两个对象的数据是否互不影响。"
        "data" -> "给数据文件增加一行，并让程序同时输出记录数量和一项汇总结果。"
        "tools" -> "替换一组真实场景数据，并把结果整理成用户可以直接理解的中文句子。"
        "analysis" -> "增加一列或一条记录，处理一个缺失值，并输出筛选前后的记录数量。"
        "algorithms" -> "为算法加入空列表、找不到目标或重复数据的测试，确认边界条件仍然正确。"
        else -> "先独立完成，再把核心逻辑提取成函数，并为正常值和边界值各运行一次。"
    }

    // Lessons tagged "NCRE" are listed under the exam's Chinese name.
    private fun lesson(
        id: String,
        title: String,
        category: String,
        stageId: String,
        keyword: String,
        summary: String,
        minutes: Int,
        code: String,
        files: LinkedHashMap<String, String> = linkedMapOf(),
        sampleInput: List<String> = emptyList(),
    ): PracticeLesson = PracticeLesson(
        id, title, if (category == "NCRE") "计算机二级" else category, stageId, keyword,
        summary, minutes, code, files, sampleInput,
    )
}
