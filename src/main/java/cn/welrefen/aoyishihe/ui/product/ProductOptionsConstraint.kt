/*
 * Narrows a product's SKU keys to those matching every selected option value and only logs what
 * remains; nothing is returned. Each non-empty selection filters the previous survivors by plain
 * substring containment, so the outcome is the intersection of all selections. getSkuItem splits a
 * key on "|" and keeps its non-blank pieces.
 */
package cn.welrefen.aoyishihe.ui.product

import android.support.v4.util.SparseArrayCompat

import cn.welrefen.aoyishihe.bean.cloud.productdetail.SkusBean
import cn.welrefen.aoyishihe.utils.LogUtil

object ProductOptionsConstraint {

    // Narrows the SKU keys by every selected value and logs what is left
    fun getSkuList(selectedArray: SparseArrayCompat<String>, skuAllList: List<SkusBean>) {
        val map = HashMap<String, Int>()
        var list = ArrayList<String>()
        skuAllList.forEach {
            map[it.key] = 0
            list.add(it.key)
        }
        // Example: keys "1|3|" and "2|3|" with selections "3" then "1" leave only "1|3|".
        for (i in 0 until selectedArray.size()) {
            val it = selectedArray.valueAt(i)
            // Null or empty selections are skipped; with none at all, every key is logged.
            if (!it.isNullOrEmpty()) {
                list = filterList(it, list)
            }
        }
        var builder = StringBuilder()
        for (item in list) {
            builder.append(item + "\n")

        }
        LogUtil.d("sku", builder.toString())
    }

    fun filterList(key: String, list: List<String>): ArrayList<String> {

        var filtered = ArrayList<String>()
        for (k in list) {
            if (k.contains(key)) {
                filtered.add(k)
            }
        }
        return filtered
    }

    private fun getSkuItem(sku: String): List<String> {
        val list = ArrayList<String>()
        // Example: "1|3|" splits into "1", "3" and a trailing empty piece, which the blank check
        // drops.
        val arr = sku.split("|")
        for (s in arr) {
            if (!s.isBlank()) {
                list.add(s)
            }
        }
        return list
    }
}
