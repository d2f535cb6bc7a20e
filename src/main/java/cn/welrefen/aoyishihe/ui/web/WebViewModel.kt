/*
 * Adds no state or behaviour beyond BaseViewModel.
 */
package cn.welrefen.aoyishihe.ui.web

import cn.welrefen.aoyishihe.arch.BaseViewModel

class WebViewModel : BaseViewModel()
