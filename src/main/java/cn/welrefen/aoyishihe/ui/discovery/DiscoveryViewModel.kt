/*
 * Adds nothing to BaseViewModel; it only supplies the discovery fragment's view-model type.
 */
package cn.welrefen.aoyishihe.ui.discovery

import cn.welrefen.aoyishihe.arch.BaseViewModel

class DiscoveryViewModel : BaseViewModel() {

}
