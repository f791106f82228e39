/*
 * Small static helpers for press feedback: one picks a ripple radius from a view's size with an
 * optional cap, the other requests a redraw and reports the view's pressed state.
 */
package decoration;

import android.view.View;

/**
 * View 兼容工具
 */
public class ViewCompatUtils {
    /**
     * @param type 计算水波纹半径的方式
     * @param w view的宽
     * @param h view的高，图标长度等...
     * @param maxRadius 水波纹可扩散最大的半径
     * @return 计算好的半径
     */
    public static float computeRippleRadius(int type, float w, float h, float maxRadius) {
        float radius;
        // Example with w=100 and h=40: type 0 gives 50, type 1 gives 20, and type 2 gives
        // sqrt(11600)/2, about 53.85. Unknown types behave like type 0.
        switch (type) {
            case 0:
                // 取宽高中较大的一边计算水波纹半径
                radius = Math.max(w, h) / 2f;
                break;
            case 1:
                // view(图标)中较小的一边
                radius = Math.min(w, h) / 2f;
                break;
            case 2:
                // 用view的对角线计算
                radius = (float) (Math.sqrt(w * w + h * h) / 2);
                break;
            default:
                radius = Math.max(w, h) / 2f;
                break;
        }
        // A maxRadius of 0 means no cap.
        return maxRadius != 0f && radius > maxRadius ? maxRadius : radius;
    }

    /**
     * 检查view是否处于pressed状态
     */
    public static boolean invalidateAndCheckPressed(View v, boolean hasHandReaction) {
        if (hasHandReaction) {
            // The redraw happens 100 ms later, but isPressed is read right away, at call time.
            v.postInvalidateDelayed(100);
        } else {
            v.invalidate();
        }
        return v.isPressed();
    }
}
