/*
 * View model for the about-us screen; it adds nothing to BaseViewModel.
 */
package cn.welrefen.aoyishihe.ui.personal.adapter

import cn.welrefen.aoyishihe.arch.BaseViewModel

class AboutUsViewModel : BaseViewModel()
