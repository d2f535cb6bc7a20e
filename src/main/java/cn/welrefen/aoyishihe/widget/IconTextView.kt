/*
 * Builds a tile of an icon and an optional title, arranged by the icon_shape attribute, on top of
 * an inflated layout that holds a message dot and a count badge. initView reads the styled
 * attributes once, creates the image and text views in code, and puts them in a centred
 * LinearLayoutCompat. That container is added after the inflated children, so it is drawn above
 * them. onMeasure moves the dot on every pass using the icon width, and the public methods change
 * the icon, badge and dot, looking children up by id.
 */
package cn.welrefen.aoyishihe.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.welrefen.aoyishihe.R

import de.hdodenhof.circleimageview.CircleImageView

class IconTextView : FrameLayout {

    private lateinit var linearLayout: LinearLayoutCompat
    private lateinit var imageView: ImageView
    private lateinit var titleView: TextView

    /**
     * Holds the icon width in pixels; onMeasure subtracts it from the width to place the message
     * dot.
     */
    private var dotMarginEnd: Int=0

    /**
     * Values that icon_shape is compared against; any other value falls back to the imgTop
     * arrangement.
     */
    private val imgTop = 1
    private val imgBottom = 2
    private val imgStart = 3
    private val imgEnd = 4

    /**
     * Sizes taken from the latest measure specs, used for the dot offset.
     */
    private var parentWidth:Int=0
    private var parentHeight:Int=0

    constructor(context: Context) : super(context){ initView(context, null) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){ initView(context, attrs) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){ initView(context, attrs) }

    private fun initView(context: Context, attrs: AttributeSet?){
        LayoutInflater.from(context).inflate(R.layout.view_icon_text, this)
        linearLayout = LinearLayoutCompat(context).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
        }

        // Every view built below reads from this array, so it is recycled only after the last
        // attribute lookup.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextView)
        imageView = ImageView(context).apply {
            // An unset icon_width or icon_height gives 0 px, so the icon takes no space unless
            // both are set. These FrameLayout params are converted when the LinearLayoutCompat
            // adds the view, and width and height are kept.
            layoutParams = FrameLayout.LayoutParams(typeArray.getDimensionPixelSize(R.styleable.IconTextView_icon_width, 0), // 图标宽
                    typeArray.getDimensionPixelSize(R.styleable.IconTextView_icon_height, 0)) // 图标高
            setImageResource(typeArray.getResourceId(R.styleable.IconTextView_icon_src, 0)) // 图标资源
        }
        dotMarginEnd = typeArray.getDimensionPixelSize(R.styleable.IconTextView_icon_width, 0)// 用来做点距离右侧的距离

        titleView = TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
            // Falls back to R.color.default_text when icon_title_color is not set.
            setTextColor(typeArray.getColor(R.styleable.IconTextView_icon_title_color, ContextCompat.getColor(context, R.color.default_text)))// 文字颜色
            // getDimension gives pixels; the default is 12sp.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, typeArray.getDimension(R.styleable.IconTextView_icon_title_size,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)))// 文字大小
            // A resource reference goes through setText(resId). A literal string, or no value,
            // goes through getString, which yields null when the attribute is absent.
            if (typeArray.getResourceId(R.styleable.IconTextView_icon_title, 0) == 0){// 文字资源
                text = typeArray.getString(R.styleable.IconTextView_icon_title)
            }else{
                setText(typeArray.getResourceId(R.styleable.IconTextView_icon_title, 0))
            }
            // Hides the title when it resolved to empty, so the icon alone fills the row.
            visibility = if (!TextUtils.isEmpty(text)) View.VISIBLE else View.GONE
        }

        // For example, 4 (imgEnd) puts the title before the icon in a horizontal row, while 5 or
        // an unset attribute gives the icon-above-title column.
        val shape = typeArray.getInt(R.styleable.IconTextView_icon_shape, imgTop)
        if (shape == imgTop){
            linearLayout.orientation = LinearLayoutCompat.VERTICAL
            linearLayout.addView(imageView)
            linearLayout.addView(titleView)
            this.addView(linearLayout)
        }else if (shape == imgBottom){
            linearLayout.orientation = LinearLayoutCompat.VERTICAL
            linearLayout.addView(titleView)
            linearLayout.addView(imageView)
            this.addView(linearLayout)
        }else if (shape == imgStart){
            linearLayout.orientation = LinearLayoutCompat.HORIZONTAL
            linearLayout.addView(imageView)
            linearLayout.addView(titleView)
            this.addView(linearLayout)
        } else if (shape == imgEnd){
            linearLayout.orientation = LinearLayoutCompat.HORIZONTAL
            linearLayout.addView(titleView)
            linearLayout.addView(imageView)
            this.addView(linearLayout)
        }else {
            linearLayout.orientation = LinearLayoutCompat.VERTICAL
            linearLayout.addView(imageView)
            linearLayout.addView(titleView)
            this.addView(linearLayout)
        }
        // The cast works only because FrameLayout.addView above converted the LinearLayoutCompat
        // params into FrameLayout.LayoutParams. Reading them before addView would throw
        // ClassCastException.
        linearLayout.layoutParams = (linearLayout.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.CENTER
        }
        typeArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        parentHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Spec sizes are the spec maximums, not the final size. With a 200 px width and a 40 px
        // icon, the dot's end margin is (200 − 40) / 2 = 80 px, which is the gap between a
        // horizontally centred icon and the right edge. The cast requires the dot's direct parent
        // to be a FrameLayout.
        val moveDistance = (parentWidth - dotMarginEnd) / 2
        findViewById<CircleImageView>(R.id.v_icon_text_img_msg).layoutParams = (findViewById<CircleImageView>(R.id.v_icon_text_img_msg).layoutParams as FrameLayout.LayoutParams).apply {
            setMargins(0, 0, moveDistance, 0)
        }
    }

    /** 设置图标资源 **/
    fun setImageResource(resId: Int){ imageView.setImageResource(resId) }

    /** 设置消息条数 **/
    fun setNofity(number: Int?){
        // null hides the badge. Any number shows it, and values over 9 become the text 9+, so 12
        // shows 9+ while 0 or negative values show as written.
        if (number == null){
            findViewById<TextView>(R.id.v_icon_text_tv_notify).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.v_icon_text_tv_notify).visibility = View.VISIBLE
            if (number > 9) {
                findViewById<TextView>(R.id.v_icon_text_tv_notify).text = "9+"
            }else{
                findViewById<TextView>(R.id.v_icon_text_tv_notify).text = number.toString()
            }
        }
    }

    /** 设置消息点 **/
    fun showMsg(){
        // Acts only from GONE, so a dot left INVISIBLE stays hidden; hideMsg likewise acts only on
        // VISIBLE.
        if (findViewById<CircleImageView>(R.id.v_icon_text_img_msg).visibility == View.GONE){
            findViewById<CircleImageView>(R.id.v_icon_text_img_msg).visibility = View.VISIBLE
        }
    }

    /** 隐藏消息点 **/
    fun hideMsg(){
        if (findViewById<CircleImageView>(R.id.v_icon_text_img_msg).visibility == View.VISIBLE){
            findViewById<CircleImageView>(R.id.v_icon_text_img_msg).visibility = View.GONE
        }
    }

}
