package com.valretro.app.ui.view.easydanm.danmaku

/** 弹幕条目 */
class DanmakuItem(var text: String = "", var time: Int = 0)
