package com.solvodex.sz.nfcpaperanys.utils

import com.zhihu.matisse.engine.ImageEngine

/**
 * The image engine handed to the picker; the picker draws its own thumbnails and calls none of it.
 */
class Glide4Engine : ImageEngine
