/*
 * Empty view model for the main screen, adding nothing to BaseViewModel.
 */
package cn.welrefen.aoyishihe.ui.main

import cn.welrefen.aoyishihe.arch.BaseViewModel

class MainViewModel : BaseViewModel() {

}
