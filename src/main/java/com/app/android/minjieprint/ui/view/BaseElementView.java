/*
 * A draggable, resizable box on a canvas that holds one element and keeps its position and size in
 * elementView_base.elementsInfo. A touch-down records the current bounds into
 * oriLeft/oriTop/oriRight/oriBottom and picks a drag mode from where the finger landed. Each move
 * applies the raw-pointer delta through center, right or bottom, and move then writes the new
 * bounds as layout params, stores them back into elementsInfo and posts Event_ActionChange.
 * refresh and rotate go the other way, rebuilding the bounds from elementsInfo, so
 * elementView_base must be set before any of these run.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.event.Event_ActionChange;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.util.Util;

import org.greenrobot.eventbus.EventBus;

public class BaseElementView extends RelativeLayout {

    /**
     * Last raw screen pointer position, so each ACTION_MOVE applies only the delta since the
     * previous event.
     */
    private int lastX, lastY;
    private int screenWidth, screenHeight;

    /**
     * Working bounds in the parent's coordinates; move turns them into the layout size and
     * margins.
     */
    public int oriLeft, oriRight, oriTop, oriBottom;

    private static final int LEFT = 2;//左
    private static final int TOP = 1;//上
    private static final int BOTTOM = 3;//下
    private static final int RIGHT = 4;//右
    private static final int LEFT_TOP = 5;//左上
    private static final int RIGHT_TOP = 6;//右上
    private static final int LEFT_BOTTOM = 7;//左下
    private static final int RIGHT_BOTTOM = 8;//右下
    private static final int CENTER = 9;//中间

    public ElementView_Base elementView_base;

    boolean isSelected = false;
    /**
     * Selection shows the outlined background and the two resize handles; when the view has no
     * change_bg child, nothing visual changes.
     */
    public void setSelect(boolean isSelet){
        isSelected = isSelet;
        RelativeLayout change_bg = findViewById(R.id.change_bg);
        ImageView iv_move_right = findViewById(R.id.iv_move_right);
        ImageView iv_move_bottom = findViewById(R.id.iv_move_bottom);

        if (change_bg != null){
            if (isSelet) {
                change_bg.setBackgroundResource(R.drawable.shape_baseview_bg);
                iv_move_right.setVisibility(View.VISIBLE);
                iv_move_bottom.setVisibility(View.VISIBLE);
            } else {
                change_bg.setBackgroundColor(getResources().getColor(R.color.transparent));
                iv_move_right.setVisibility(View.GONE);
                iv_move_bottom.setVisibility(View.GONE);
            }
        }
    }

    private int dragDirection = 0;
    private int identity = 0;
    /**
     * Width in pixels of the strip along the right and bottom edges that starts a resize instead
     * of a move.
     */
    private int touchAreaLength = 60;
    /**
     * Smallest box in pixels the resize methods allow, so an edge dragged past the opposite one is
     * held 90px away from it.
     */
    private int minHeight = 90, minWidth = 90;
    private boolean spotL = false, spotT = false, spotR = false, spotB = false;

    private View mDeleteView = null;
    private DeleteMoveLayout mListener = null;

    public CommCallBack callBack;
    public void setCallBack(CommCallBack callBack){
        this.callBack = callBack;
    }

    public BaseElementView(Context context) {
        super(context);
        init();
    }

    public BaseElementView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public BaseElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void refresh(){
        // Turns the stored elementsInfo into bounds, so refresh followed by move leaves
        // elementsInfo unchanged: at density 2, a width of 200 gives a 180px view, and move stores
        // 180+20=200 again.
        oriLeft = elementView_base.elementsInfo.xpos;
        oriTop = elementView_base.elementsInfo.ypos;
        oriRight = elementView_base.elementsInfo.xpos+elementView_base.elementsInfo.width-Util.dip2px(getContext(),10);//减去move()中多加的10dp
        oriBottom = elementView_base.elementsInfo.ypos+elementView_base.elementsInfo.height-Util.dip2px(getContext(),10);//减去move()中多加的10dp

        // The element's content is redrawn first; then move reapplies the layout and posts the
        // change event.
        elementView_base.refreshUI();
        move();
    }

    public void rotate(){
        RelativeLayout change_bg = findViewById(R.id.change_bg);
        RelativeLayout add_your_view_here = findViewById(R.id.add_your_view_here);

        // Orientation counts quarter turns 0..3, and the property panel stores the same index. The
        // box comes from elementsInfo (see refresh); for 1 and 3 the inner view takes the box height
        // as its width and the reverse, while 0 and 2 keep them. Both sizes are inset by 30px.
        int w = elementView_base.elementsInfo.width-Util.dip2px(getContext(),10), h = elementView_base.elementsInfo.height-Util.dip2px(getContext(),10);
        // Each orientation anchors the inner view to a different corner of change_bg: top-left,
        // top-right, bottom-right and bottom-left for 0 to 3. Any other value leaves the layout as
        // it is but is still rotated by orientation*90 degrees.
        if (elementView_base.elementsInfo.orientation==0){
            add_your_view_here.setLayoutParams(new LayoutParams(w-30,h-30));

            change_bg.setGravity(Gravity.LEFT|Gravity.TOP);
        }else if(elementView_base.elementsInfo.orientation==1){
            add_your_view_here.setLayoutParams(new LayoutParams(h-30,w-30));
            change_bg.setGravity(Gravity.RIGHT|Gravity.TOP);
        }else if(elementView_base.elementsInfo.orientation==2){
            add_your_view_here.setLayoutParams(new LayoutParams(w-30,h-30));
            change_bg.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
        }else if(elementView_base.elementsInfo.orientation==3){
            add_your_view_here.setLayoutParams(new LayoutParams(h-30,w-30));
            change_bg.setGravity(Gravity.LEFT|Gravity.BOTTOM);
        }
        add_your_view_here.setRotation(elementView_base.elementsInfo.orientation*90);

        // refresh then re-lays out the outer box from elementsInfo, which rotate itself does not
        // change.
        refresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops parent views, such as a scrolling container, from taking over the gesture while
        // the box is being dragged or resized.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    private void init() {
        // Defaults kept until setViewWidthHeight supplies the real canvas size.
        this.screenHeight = 500;
        this.screenWidth = 500;
    }

    public void setViewWidthHeight(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = 0, rawY = 0, dx = 0, dy = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hands this view to the owner's callback on every touch-down, before any bounds
                // are recorded.
                if (callBack != null) {
                    callBack.onResult(this);
                }
                // Bounds are taken from the current layout, so a drag always starts from where the
                // view actually is.
                oriLeft = getLeft();
                oriRight = getRight();
                oriTop = getTop();
                oriBottom = getBottom();
                lastY = (int) event.getRawY();
                lastX = (int) event.getRawX();
                // getX/getY are relative to this view, which is what getDirection's edge test
                // needs.
                dragDirection = getDirection((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();
                // Raw screen coordinates are used for the delta because the view moves under the
                // finger, which would shift view-relative coordinates.
                dx = rawX - lastX;
                dy = rawY - lastY;

                lastX = rawX;
                lastY = rawY;

                switch (dragDirection) {
                    case LEFT: // 左
                        left(dx);
                        break;
                    case RIGHT: // 右
                        right(dx);
                        break;
                    case BOTTOM: // 下
                        bottom(dy);
                        break;
                    case TOP: // 上
                        top(dy);
                        break;
                    case CENTER: // 点击中心-移动
                        center(dx, dy);
                        break;
                }
                // Every move event rewrites the layout and posts Event_ActionChange, even when
                // dragDirection matched no case.
                move();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void move() {

        // Size comes from the bounds, and the left and top margins place the view; the right and
        // bottom margins stay at zero.
        int width = oriRight - oriLeft;
        int height = oriBottom - oriTop;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                width, height);
        layoutParams.setMargins(oriLeft, oriTop, 0, 0);
        this.setLayoutParams(layoutParams);

        //移动后，保存相关的数据
        elementView_base.elementsInfo.xpos=oriLeft;
        elementView_base.elementsInfo.ypos=oriTop;
        elementView_base.elementsInfo.width=width+Util.dip2px(getContext(),10);//会多出10dp
        elementView_base.elementsInfo.height=height+Util.dip2px(getContext(),10);//会多出10dp

        // Posted on every call, including the calls made from refresh and rotate.
        EventBus.getDefault().post(new Event_ActionChange());
    }

    public void center(int dx, int dy) {
        // Moves all four edges by the same delta, so the size is kept while the position changes.
        int left = getLeft() + dx;
        int top = getTop() + dy;
        int right = getRight() + dx;
        int bottom = getBottom() + dy;

        oriLeft = left;
        oriTop = top;
        oriRight = right;
        oriBottom = bottom;
    }

    public void top(int dy) {
        // Moves only the top edge; with oriTop 100, oriBottom 250 and dy 100 the height would be
        // 50, so oriTop is held at 250-90=160.
        oriTop += dy;
        if (oriBottom - oriTop < minHeight) {
            oriTop = oriBottom - minHeight;
        }
    }

    public void bottom(int dy) {
        // The same clamp from the other side: the top edge stays put, and the bottom is kept at
        // least minHeight below it.
        oriBottom += dy;
        if (oriBottom - oriTop < minHeight) {
            oriBottom = oriTop + minHeight;
        }
        Log.i("test", "oriBottom:"+oriBottom);
    }

    public void right(int dx) {
        // Grows or shrinks from the right edge and never goes narrower than minWidth.
        oriRight += dx;
        if (oriRight - oriLeft < minWidth) {
            oriRight = oriLeft + minWidth;
        }
    }

    public void left(int dx) {
        // Keeps the right edge fixed and pulls the left edge back to oriRight-minWidth when the
        // box would get too narrow.
        oriLeft += dx;
        if (oriRight - oriLeft < minWidth) {
            oriLeft = oriRight - minWidth;
        }
    }

    /**
     * 根据触摸位置设置不同的拖动方向
     *
     * @param x 触摸点在本view内的x坐标
     * @param y 触摸点在本view内的y坐标
     */
    public int getDirection(int x, int y) {
        // right-left and bottom-top are this view's width and height, so the tests measure the
        // distance from the touch to the right and bottom edges: with width 300 and x 250 the
        // distance is 50, under 60, so the result is RIGHT. Right is checked first, so a touch in
        // the bottom-right corner resizes the width. Only RIGHT, BOTTOM or CENTER are returned.
        int left = getLeft();
        int right = getRight();
        int bottom = getBottom();
        int top = getTop();

        if (right - left - x < touchAreaLength) {
            spotR = true;
            requestLayout();
            return RIGHT;
        }
        if (bottom - top - y < touchAreaLength) {
            spotB = true;
            requestLayout();
            return BOTTOM;
        }
        return CENTER;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final int childCount = ((RelativeLayout) getChildAt(0)).getChildCount();
    }

    public int getIdentity() {
        return identity;
    }

    public interface DeleteMoveLayout {
        void onDeleteMoveLayout(int position);
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    /**
     * 设置需要移动到达的位置的view
     */
    public void setDeleteView(View view) {
        this.mDeleteView = view;
    }

    public void setOnDeleteMoveLayout(DeleteMoveLayout listener) {
        this.mListener = listener;
    }

}
