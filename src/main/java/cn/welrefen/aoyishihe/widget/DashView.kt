/*
 * A bare View that stores its height on every measure pass and draws only what View draws by
 * default.
 */
package cn.welrefen.aoyishihe.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class DashView : View{

    private var mContext: Context?=null
    private var dashWidth:Int=0 // dash point width
    private var dashHeight:Int=0 // view height
    private var spaceWidth:Int=0 // space width between dash points

    constructor(context: Context):super(context){ mContext = context }
    constructor(context: Context, attr: AttributeSet):super(context, attr){ mContext = context }
    constructor(context: Context, attr: AttributeSet, defStyleAttr:Int):super(context, attr, defStyleAttr){ mContext = context }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the size from the height spec as given. Under an AT_MOST or UNSPECIFIED spec this
        // can differ from the final measured height.
        dashHeight = MeasureSpec.getSize(heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }


}
