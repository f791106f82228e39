/*
 * Extends the platform progress bar so that, when DeviceUtils reports the Legion style, it swaps
 * in the Legion loading drawable and sizes itself from a "size" attribute. Every constructor lets
 * the parent initialise first and then calls applyStyle. applyStyle reads the attribute and picks
 * dimension resources. applySizes then pushes those values through reflection, via
 * invokeIntSetter, onto the platform class's int setters. Outside the Legion style nothing changes
 * after the parent constructor.
 */
package zui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import util.DeviceUtils;
import zui.platform.R;

public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        super(context);
        applyStyle(context, null, 0, 0);
    }

    /**
     * Looks up a public one-int setter by name, inherited ones included, and invokes it on this
     * view. Each caught failure only prints its stack trace, so that one size stays at the
     * parent's value and the constructor carries on.
     */
    private void invokeIntSetter(Class clazz, String name, int value) {
        try {
            Method setter = clazz.getMethod(name, new Class[]{int.class});
            setter.setAccessible(true);
            setter.invoke(this, new Object[]{value});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    private void applyStyle(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // In the one-argument constructor attrs is null, so the value can come only from defStyle
        // or defStyleRes.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar, defStyle, defStyleRes);

        String size =array.getString(R.styleable.ProgressBar_size);
        // A missing attribute is treated as "normal", the mid-sized dimensions.
        if(size==null){
            size="normal";
        }
        // Recycling here is fine because size is already a String held outside the array.
        array.recycle();

        if (DeviceUtils.isLegionStyle()) {

            this.setIndeterminateDrawable(context.
                    getDrawable(R.drawable.progressbar_loading_zui_legion));
            if ("small".equals(size)){
                // Each dimension is passed as both the minimum and the maximum. For example, the
                // small width resource becomes both min and max width, which pins the bar to that
                // exact size.
                this.applySizes(getResources().getDimensionPixelSize(
                        R.dimen.progress_bar_min_width_small_legion),
                        getResources().getDimensionPixelSize(
                                R.dimen.progress_bar_min_width_small_legion),
                        getResources().getDimensionPixelSize(
                                R.dimen.progress_bar_min_height_small_legion),
                        getResources().getDimensionPixelSize(
                                R.dimen.progress_bar_min_height_small_legion));
            }else if("large".equals(size)){
                this.applySizes(getResources().getDimensionPixelSize(
                        R.dimen.progress_bar_min_width_large_legion),
                        getResources().getDimensionPixelSize(
                                R.dimen.progress_bar_min_width_large_legion),
                        getResources().getDimensionPixelSize(
                                R.dimen.progress_bar_min_height_large_legion),
                        getResources().getDimensionPixelSize(
                                R.dimen.progress_bar_min_height_large_legion));
            }else if("normal".equals(size)){
                // "normal" maps to the "mid" resources. Any other string gets the Legion drawable
                // but keeps the parent's sizes.
                this.applySizes(getResources().getDimensionPixelSize(
                        R.dimen.progress_bar_min_width_mid_legion),
                        getResources().getDimensionPixelSize(
                                R.dimen.progress_bar_min_width_mid_legion),
                        getResources().getDimensionPixelSize(
                                R.dimen.progress_bar_min_height_mid_legion),
                        getResources().getDimensionPixelSize(
                                R.dimen.progress_bar_min_height_mid_legion));
            }

        }
    }

    private void applySizes(int minWidth,int maxWidth,int minHeight,int maxHeight) {

        try {
            // If the class cannot be loaded, none of the four setters run and only the stack trace
            // is printed.
            Class<?> clazz = Class.forName("android.widget.ProgressBar");
            invokeIntSetter(clazz,"setMinWidth",minWidth);
            invokeIntSetter(clazz,"setMaxWidth",maxWidth);
            invokeIntSetter(clazz,"setMinHeight",minHeight);
            invokeIntSetter(clazz,"setMaxHeight",maxHeight);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }



    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context,attrs,0,0);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor supplies Widget_Zui_ProgressBar as the fallback style resource;
        // the other two pass 0.
        applyStyle(context, attrs, defStyle, R.style.Widget_Zui_ProgressBar);
    }

}
