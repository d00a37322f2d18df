package com.cq.xlgj.utils

import com.zhihu.matisse.engine.ImageEngine

/** The image engine handed to the picker. */
class Glide4Engine : ImageEngine
