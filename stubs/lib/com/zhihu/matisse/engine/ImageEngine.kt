// Stand-in for Matisse's ImageEngine (com.zhihu.matisse.engine): the image loader handed to the picker; the system
// picker loads its own thumbnails, so no caller needs a member.
package com.zhihu.matisse.engine

interface ImageEngine
