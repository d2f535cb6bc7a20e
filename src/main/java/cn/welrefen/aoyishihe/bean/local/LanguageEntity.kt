/*
 * Pairs a Language value with an image resource ID.
 */
package cn.welrefen.aoyishihe.bean.local

import cn.welrefen.aoyishihe.enums.Language

data class LanguageEntity(
        val language: Language,
        val imageRes: Int
)
