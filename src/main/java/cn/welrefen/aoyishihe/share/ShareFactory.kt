/*
 * Builds share implementations by reflection: createShare loads the given class by name and calls
 * its no-argument constructor.
 */
package cn.welrefen.aoyishihe.share

import cn.welrefen.aoyishihe.share.base.AbstractShare
import cn.welrefen.aoyishihe.share.base.AbstractShareFactory

class ShareFactory : AbstractShareFactory() {
    override fun <S : AbstractShare> createShare(shareClass: Class<S>): S {
        return Class.forName(shareClass.name).newInstance() as S
    }
}
