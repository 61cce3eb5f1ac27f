/*
 * Bottom panel that edits the properties of one selected element. setElementsInfo stores the
 * element view and its ElementsInfo, then bindUI shows only the property groups that match the
 * element's viewtype and fills them from that info. Every edit writes straight into the shared
 * ElementsInfo and then asks the element view to refresh or rotate, so the panel keeps no copy of
 * the values. This holds for inline item callbacks, selection dialogs, the font screen and the
 * color popup alike. setElementsInfo must run before any item is used, because every callback
 * dereferences elementsInfo and baseElementView.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.CommObjectInfo;
import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.bean.TypeFaceInfo;
import com.app.android.minjieprint.dialog.CommSelectDialog;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.manager.ColorManager;
import com.app.android.minjieprint.tool.Log;
import com.app.android.minjieprint.ui.activity.FontManagerActivity;
import com.app.android.minjieprint.util.AnimUtil;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 元素属性设置面板<br/>
 */
public class View_PropertyView extends LinearLayout implements View.OnClickListener {


    public static final int DIALGE_ID = 0;
    /**
     * Used to inflate the layout, start the font activity and build the selection dialogs and
     * color popup.
     */
    Context mContext;
    CommCallBack callBack;

    ImageView iv_close;
    //根视图
    LinearLayout ll_root;
    //文字属性面板
    LinearLayout ll_text;
    //位置属性面板
    LinearLayout ll_location;
    //条码属性面板
    LinearLayout ll_tiaoma;
    //二维码属性面板
    LinearLayout ll_erweima;
    //矩形属性面板
    LinearLayout ll_rect;
    //线条面板
    LinearLayout ll_line;
    //时间面板
    LinearLayout ll_datetime;


    Comm_PropItemView cpv_color;
    Comm_PropItemView cpv_font_color_random;
    Comm_PropItemView cpv_fontname;
    Comm_PropItemView cpv_fontsize;
    Comm_PropItemView cpv_font_space;
    Comm_PropItemView cpv_gravity;
    Comm_PropItemView cpv_italic;
    Comm_PropItemView cpv_underscore;
    Comm_PropItemView cpv_deleteline;

    Comm_PropItemView cpv_hastext;
    Comm_PropItemView cpv_codetype;
    Comm_PropItemView cpv_correction;

    Comm_PropItemView cpv_rectstyle;
    Comm_PropItemView cpv_fill;
    Comm_PropItemView cpv_borderwidth;
    Comm_PropItemView cpv_radius;
    Comm_PropItemView cpv_linestyle;
    Comm_PropItemView cpv_linepadding;

    Comm_PropItemView cpv_datetime_format_date;
    Comm_PropItemView cpv_datetime_format_time;
    Comm_PropItemView cpv_datetime_date_count;


    Comm_PropItemView cpv_rotate;
    Comm_PropItemView cpv_posion_x;
    Comm_PropItemView cpv_posion_y;
    Comm_PropItemView cpv_posion_width;
    Comm_PropItemView cpv_posion_height;


    /**
     * Element being edited; its refresh() or rotate() is called after every change so the canvas
     * redraws from the updated info.
     */
    BaseElementView baseElementView;
    /**
     * Same object as baseElementView.elementView_base.elementsInfo, so writes here change the
     * element directly.
     */
    ElementsInfo elementsInfo;

    public View_PropertyView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public View_PropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public View_PropertyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflates into this view itself, so every findViewById below searches the inflated
        // children and must come after this call.
        inflate(mContext, R.layout.view_action_property, this);
        iv_close = findViewById(R.id.iv_close);
        ll_root = findViewById(R.id.ll_root);
        ll_text = findViewById(R.id.ll_text);
        ll_location = findViewById(R.id.ll_location);
        ll_tiaoma = findViewById(R.id.ll_tiaoma);
        ll_erweima = findViewById(R.id.ll_erweima);
        ll_rect = findViewById(R.id.ll_rect);
        ll_line = findViewById(R.id.ll_line);
        ll_datetime = findViewById(R.id.ll_datetime);

        cpv_color = findViewById(R.id.cpv_color);
        cpv_font_color_random = findViewById(R.id.cpv_font_color_random);
        cpv_fontname = findViewById(R.id.cpv_fontname);
        cpv_fontsize = findViewById(R.id.cpv_fontsize);
        cpv_font_space = findViewById(R.id.cpv_font_space);
        cpv_gravity = findViewById(R.id.cpv_gravity);
        cpv_italic = findViewById(R.id.cpv_italic);
        cpv_underscore = findViewById(R.id.cpv_underscore);
        cpv_deleteline = findViewById(R.id.cpv_deleteline);

        cpv_hastext = findViewById(R.id.cpv_hastext);
        cpv_codetype = findViewById(R.id.cpv_codetype);
        cpv_correction = findViewById(R.id.cpv_correction);
        cpv_rectstyle = findViewById(R.id.cpv_rectstyle);
        cpv_fill = findViewById(R.id.cpv_fill);
        cpv_borderwidth = findViewById(R.id.cpv_borderwidth);
        cpv_radius = findViewById(R.id.cpv_radius);
        cpv_linestyle = findViewById(R.id.cpv_linestyle);
        cpv_linepadding = findViewById(R.id.cpv_linepadding);

        cpv_datetime_format_date = findViewById(R.id.cpv_datetime_format_date);
        cpv_datetime_format_time = findViewById(R.id.cpv_datetime_format_time);
        cpv_datetime_date_count = findViewById(R.id.cpv_datetime_date_count);

        cpv_rotate = findViewById(R.id.cpv_rotate);
        cpv_posion_x = findViewById(R.id.cpv_posion_x);
        cpv_posion_y = findViewById(R.id.cpv_posion_y);
        cpv_posion_width = findViewById(R.id.cpv_posion_width);
        cpv_posion_height = findViewById(R.id.cpv_posion_height);


        // Only these views route taps to onClick; the other items report through their own
        // setCallBack handlers.
        cpv_fontname.setOnClickListener(this);
        cpv_codetype.setOnClickListener(this);
        cpv_color.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        // ll_root has no case in onClick, but setting a listener makes it clickable, so taps on
        // the panel background are consumed and do nothing.
        ll_root.setOnClickListener(this);

        cpv_datetime_format_date.setOnClickListener(this);
        cpv_datetime_format_time.setOnClickListener(this);
        // Random coloring. For the viewtype that bindUI's first case matches (labelled text
        // there), each character is wrapped in its own font tag with a randomly picked color and
        // stored as html. Any other type gets one random color in elementsInfo.color instead. The
        // same logic is repeated in the color popup's randomColors.
        cpv_font_color_random.setOnClickListener((v)->{

            if(elementsInfo.viewtype.equals("\u6587\u672c")){
                String sourceStr = elementsInfo.text;
                // A null text leaves html unchanged and skips the refresh.
                if(sourceStr != null){
                    StringBuilder sb = new StringBuilder();
                    for (final char c : sourceStr.toCharArray()) {
                        List<String> colors = ColorManager.getInstance().getColors();
                        // For text "a<", this appends two tags, the second holding "&lt;" because
                        // htmlEncode escapes markup characters. getColors must return a non-empty
                        // list, since Random.nextInt throws for a bound of zero.
                        sb.append("<font color='" + colors.get(new Random().nextInt(colors.size())) + "'>"+TextUtils.htmlEncode(String.valueOf(c))+"</font>");
                    }
                    elementsInfo.html = sb.toString();
                    baseElementView.refresh();
                }

            }else{
                List<String> colors = ColorManager.getInstance().getColors();
                int index = new Random().nextInt(colors.size());
                elementsInfo.color = colors.get(index);
                baseElementView.refresh();
            }


        });


        // Each item callback below follows one pattern: cast the result to the field's type, store
        // it in elementsInfo, then refresh. The item must deliver an Integer or Boolean to match
        // the field, or the cast throws ClassCastException.
        cpv_fontsize.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.fontsize = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_font_space.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.kerning = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_gravity.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.alignment = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_italic.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.italic = (boolean) result;
                baseElementView.refresh();

            }
        });
        cpv_underscore.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.underscore = (boolean) result;
                baseElementView.refresh();
            }
        });

        cpv_deleteline.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.deleteline = (boolean) result;
                baseElementView.refresh();
            }
        });

        cpv_posion_x.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.xpos = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_posion_y.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.ypos = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_posion_width.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.width = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_posion_height.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.height = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_rotate.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                // The option index is the number of quarter turns, as BaseElementView.rotate()
                // reads it. Like the rotate action, an odd change of turns swaps the box sides.
                int rotate = (int) result;
                // Java's remainder keeps the sign, so the test is != 0 rather than == 1. Going
                // from 0 to 3 gives 3 % 2 = 1 and swaps; 3 to 0 gives -3 % 2 = -1 and swaps; 3 to
                // 1 gives -2 % 2 = 0 and keeps the sides.
                if ((rotate - elementsInfo.orientation) % 2 != 0) {
                    int width = elementsInfo.width;
                    elementsInfo.width = elementsInfo.height;
                    elementsInfo.height = width;
                }
                // Orientation is stored only after the difference above has been computed from the
                // old value.
                elementsInfo.orientation = rotate;
                // rotate() is called instead of refresh() so the element view applies the new
                // orientation.
                baseElementView.rotate();
            }
        });

        cpv_hastext.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.hastext = (boolean) result;
                baseElementView.refresh();

            }
        });
        cpv_codetype.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.codetype = (String) result;
                baseElementView.refresh();
            }
        });
        cpv_correction.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.correction = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_rectstyle.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.rectStyle = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_fill.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.fill = (boolean) result;
                baseElementView.refresh();
            }
        });
        cpv_borderwidth.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.borderwidth = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_radius.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.radius = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_linestyle.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.lineStyle = (int) result;
                baseElementView.refresh();
            }
        });
        cpv_linepadding.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.padding = (int) result;
                baseElementView.refresh();
            }
        });


        cpv_datetime_date_count.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                elementsInfo.date_migration = (int) result;
                baseElementView.refresh();
            }
        });



    }

    /**
     * 设置回调
     */
    public void setCallBack(CommCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 设置元素实体
     */
    public void setElementsInfo(BaseElementView baseElementView) {
        // Must be called before show() or any item use; it is the only place both fields are
        // assigned.
        this.baseElementView = baseElementView;
        this.elementsInfo = baseElementView.elementView_base.elementsInfo;
        bindUI();
    }


    /**
     * 根据实体更新UI
     */
    public void bindUI() {
        // Before setElementsInfo, bindUI does nothing, so no group is filled from stale or missing
        // data.
        if (baseElementView == null) {
            return;
        }

        // Every type group is hidden first and then only the matching ones are revealed, so a
        // previously shown element's groups never remain visible.
        ll_text.setVisibility(GONE);
        ll_location.setVisibility(GONE);
        ll_tiaoma.setVisibility(GONE);
        ll_erweima.setVisibility(GONE);
        ll_rect.setVisibility(GONE);
        ll_line.setVisibility(GONE);
        ll_datetime.setVisibility(GONE);

        String viewtype = elementsInfo.viewtype;
        // A string switch calls hashCode on viewtype, so it must be non-null. A viewtype matching
        // no case shows only the color row and the location group.
        switch (viewtype) {
            case "\u6587\u672c"://文本
            case "\u65f6\u95f4"://时间
            case "\u5e8f\u5217\u53f7"://序列号

                // The three text-like types share the text group; only the time type also gets the
                // date and time group through the nested switch.
                ll_text.setVisibility(VISIBLE);
                cpv_fontname.setContext(elementsInfo.fontname);
                cpv_fontsize.setContext("" + elementsInfo.fontsize);
                cpv_font_space.setContext("" + elementsInfo.kerning);
                cpv_gravity.setSelectValue(elementsInfo.alignment);
                cpv_italic.setSwitchChecked(elementsInfo.italic);
                cpv_underscore.setSwitchChecked(elementsInfo.underscore);
                cpv_deleteline.setSwitchChecked(elementsInfo.deleteline);
                switch (elementsInfo.viewtype) {
                    case "\u65f6\u95f4":
                        ll_datetime.setVisibility(VISIBLE);
                        cpv_datetime_format_date.setContext(elementsInfo.format_date);
                        cpv_datetime_format_time.setContext(elementsInfo.format_time);
                        cpv_datetime_date_count.setContext(elementsInfo.date_migration + "");
                        break;
                    default:
                        break;
                }
                break;
            case "\u5f62\u72b6"://形状
                ll_rect.setVisibility(VISIBLE);
                cpv_rectstyle.setSelectValue(elementsInfo.rectStyle);
                cpv_fill.setSwitchChecked(elementsInfo.fill);
                cpv_borderwidth.setContext(elementsInfo.borderwidth + "");
                cpv_radius.setContext(elementsInfo.radius + "");
                // The radius row appears only when rectStyle is 1. The check runs only here in
                // bindUI, so the row updates when bindUI runs again.
                if (elementsInfo.rectStyle == 1) {
                    cpv_radius.setVisibility(VISIBLE);
                }else{
                    cpv_radius.setVisibility(GONE);
                }

                break;
            case "\u6761\u7801"://一维码
                ll_tiaoma.setVisibility(VISIBLE);
                cpv_hastext.setSwitchChecked(elementsInfo.hastext);
                cpv_codetype.setContext(elementsInfo.codetype);
                break;
            case "\u4e8c\u7ef4\u7801"://二维码
                ll_erweima.setVisibility(VISIBLE);
                cpv_correction.setSelectValue(elementsInfo.correction);
                break;
            case "\u7ebf\u6761"://线条
                ll_line.setVisibility(VISIBLE);
                cpv_linestyle.setSelectValue(elementsInfo.lineStyle);
                cpv_linepadding.setContext(elementsInfo.padding + "");
                // The padding row appears only for lineStyle 1, using the same bind-time rule as
                // the rectangle radius.
                if (elementsInfo.lineStyle == 1) {
                    cpv_linepadding.setVisibility(VISIBLE);
                }else {
                    cpv_linepadding.setVisibility(GONE);
                }
                break;

        }
        // Shared by all types: the color string is shown as text and also used as that text's
        // color.
        cpv_color.setContext(elementsInfo.color);
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so an
        // unparseable color falls back to a dark grey text color while the raw string is still
        // displayed.
        try {
            cpv_color.tv_content.setTextColor(Color.parseColor(elementsInfo.color));
        } catch (Exception e) {
            cpv_color.tv_content.setTextColor(Color.parseColor("#333333"));
        }

        // The location group is shown for every element type, unlike the type groups above.
        ll_location.setVisibility(VISIBLE);
        // orientation (quarter turns 0..3) is the option index
        cpv_rotate.setSelectValue(elementsInfo.orientation);
        cpv_posion_x.setContext(elementsInfo.xpos + "");
        cpv_posion_y.setContext(elementsInfo.ypos + "");
        cpv_posion_y.setNumber_minValue(4);
        cpv_posion_width.setContext(elementsInfo.width + "");
        cpv_posion_height.setContext(elementsInfo.height + "");

    }

    @Override
    public void onClick(View v) {
        // Handles only the views registered in init. Other ids, such as ll_root, fall through with
        // no action.
        switch (v.getId()) {
            case R.id.iv_close://关闭
                close();
                break;
            case R.id.cpv_fontname://字体
                // The font choice comes back through the static FontManagerActivity.callBack,
                // which each click overwrites. The callback expects a TypeFaceInfo and stores its
                // name as the font name.
                Intent intent = new Intent(mContext, FontManagerActivity.class);
                mContext.startActivity(intent);
                FontManagerActivity.callBack = new CommCallBack() {
                    @Override
                    public void onResult(Object result) {
                        Log.i("onResult");
                        TypeFaceInfo typeFaceInfo = (TypeFaceInfo) result;
                        elementsInfo.fontname = typeFaceInfo.name;
                        baseElementView.refresh();
                    }
                };
                break;
            case R.id.cpv_codetype://编码类型选择
                // Order here fixes the list order in the dialog; the string id given to each entry
                // is its index in this array.
                BarcodeFormat[] barcodeFormats = {
                        BarcodeFormat.CODE_39
                        , BarcodeFormat.CODE_93
                        , BarcodeFormat.CODE_128
                        , BarcodeFormat.EAN_8
                        , BarcodeFormat.EAN_13
                        , BarcodeFormat.UPC_A
                        , BarcodeFormat.UPC_E
                };

                List<CommObjectInfo> commObjectInfos = new ArrayList<>();
                int index = 0;
                for (int i = 0; i < barcodeFormats.length; i++) {
                    BarcodeFormat barcodeFormat = barcodeFormats[i];
                    commObjectInfos.add(new CommObjectInfo("" + i, barcodeFormat.name()));
                    // The current codetype preselects its entry. If no name matches, index stays 0
                    // and the first format is preselected.
                    if (elementsInfo.codetype.equals(barcodeFormat.name())) {
                        index = i;
                    }
                    Log.i("format.name:" + barcodeFormat.name());
                }
                CommSelectDialog commSelectDialog = new CommSelectDialog(mContext);
                // The dialog returns the chosen CommObjectInfo, and its name, the BarcodeFormat
                // name, is written into codetype.
                commSelectDialog.setData(commObjectInfos, index, new CommCallBack() {
                    @Override
                    public void onResult(Object result) {
                        CommObjectInfo commObjectInfo = (CommObjectInfo) result;
                        elementsInfo.codetype = commObjectInfo.name;
                        baseElementView.refresh();
                    }
                });
                commSelectDialog.show();
                break;
            case R.id.cpv_color://选择颜色
                openColorDialog();
                break;
            case R.id.cpv_datetime_format_date://日期格式选择
                List<CommObjectInfo> dateFormats = new ArrayList<>();
                dateFormats.add(new CommObjectInfo("", "yyyy-MM-dd"));
                dateFormats.add(new CommObjectInfo("", "yyyy年MM月dd日"));
                dateFormats.add(new CommObjectInfo("", "yyyy年MM月"));
                dateFormats.add(new CommObjectInfo("", "MM月dd日"));
                dateFormats.add(new CommObjectInfo("", "yyyy-MM"));
                dateFormats.add(new CommObjectInfo("", "MM-dd"));
                dateFormats.add(new CommObjectInfo("", "yyyy/MM/dd"));
                dateFormats.add(new CommObjectInfo("", "yyyy/MM"));
                dateFormats.add(new CommObjectInfo("", "MM/dd"));
                dateFormats.add(new CommObjectInfo("", "MM-dd-yyyy"));
                dateFormats.add(new CommObjectInfo("", "dd-MM-yyyy"));
                // index is the variable declared in the barcode case; all cases share one switch
                // block scope, so it is reset here rather than redeclared.
                index = 0;
                for (int i = 0; i < dateFormats.size(); i++) {
                    // Matching is by exact pattern text. A format_date not in this list leaves the
                    // first pattern preselected.
                    if (elementsInfo.format_date.equals(dateFormats.get(i).name)) {
                        index = i;
                    }
                }
                CommSelectDialog dateDialog = new CommSelectDialog(mContext);
                dateDialog.setData(dateFormats, index, new CommCallBack() {
                    @Override
                    public void onResult(Object result) {
                        CommObjectInfo commObjectInfo = (CommObjectInfo) result;
                        elementsInfo.format_date = commObjectInfo.name;
                        baseElementView.refresh();
                    }
                });
                dateDialog.show();
                break;
            case R.id.cpv_datetime_format_time://时间格式选择
                List<CommObjectInfo> timeFormats = new ArrayList<>();
                timeFormats.add(new CommObjectInfo("", "HH:mm:ss"));
                timeFormats.add(new CommObjectInfo("", "HH:mm"));
                timeFormats.add(new CommObjectInfo("", "mm:ss"));
                index = 0;
                for (int i = 0; i < timeFormats.size(); i++) {
                    // Works like the date list: the first time pattern is preselected unless
                    // format_time matches one of the three exactly.
                    if (elementsInfo.format_time.equals(timeFormats.get(i).name)) {
                        index = i;
                    }
                }

                CommSelectDialog timeDialog = new CommSelectDialog(mContext);
                timeDialog.setData(timeFormats, index, new CommCallBack() {
                    @Override
                    public void onResult(Object result) {
                        CommObjectInfo commObjectInfo = (CommObjectInfo) result;
                        elementsInfo.format_time = commObjectInfo.name;
                        baseElementView.refresh();
                    }
                });
                timeDialog.show();
                break;
        }
    }


    /**
     * The view is made visible before the enter animation starts so the animation has something to
     * draw.
     */
    public void show() {
        setVisibility(VISIBLE);
        AnimUtil.enterFromBottom(this);
    }

    public void close() {
        // Visibility switches to GONE only in the animation's completion callback, so the
        // slide-out stays visible until it ends.
        AnimUtil.outToBottom(this, new CommCallBack() {
            @Override
            public void onResult(Object result) {
                setVisibility(GONE);
            }
        });
    }


    /**
     * 显示颜色选择面板
     */
    public void showSelectColor() {
        // Goes through the same path as a user tap, so onClick reaches openColorDialog.
        cpv_color.performClick();
    }

    // 颜色选择菜单
    ColorPopup colorPopup = null;
    /**
     * The popup is built once and reused. Its callbacks read elementsInfo and baseElementView when
     * they fire, so after switching elements they act on the current element. An already showing
     * popup is not shown again.
     */
    private void openColorDialog() {
        if (colorPopup != null) {
            if (!colorPopup.isShowing()) {
                colorPopup.showPopupWindow();
            }
        } else {
            colorPopup = new ColorPopup(mContext, new ColorPopup.Callback() {
                @Override
                public void selectedColor(String color) {
                    // Clears the html left by a random-color pass, so the element is left with
                    // just the single chosen color.
                    elementsInfo.html = null;
                    elementsInfo.color = color;
                    baseElementView.refresh();
                    if (colorPopup != null && colorPopup.isShowing()) {
                        colorPopup.dismiss();
                    }
                }

                @Override
                public void randomColors() {

                    if(elementsInfo.viewtype.equals("\u6587\u672c")){
                        String sourceStr = elementsInfo.text;
                        if(sourceStr != null){
                            StringBuilder sb = new StringBuilder();
                            for (final char c : sourceStr.toCharArray()) {
                                List<String> colors = ColorManager.getInstance().getColors();
                                sb.append("<font color='" + colors.get(new Random().nextInt(colors.size())) + "'>"+TextUtils.htmlEncode(String.valueOf(c))+"</font>");
                            }
                            elementsInfo.html = sb.toString();
                            baseElementView.refresh();
                        }

                    }else{
                        List<String> colors = ColorManager.getInstance().getColors();
                        int index = new Random().nextInt(colors.size());
                        elementsInfo.color = colors.get(index);
                        baseElementView.refresh();
                    }

                    // The popup is dismissed whether or not any coloring happened, including when
                    // the text is null.
                    if (colorPopup != null && colorPopup.isShowing()) {
                        colorPopup.dismiss();
                    }

                }
            });

            // Only reached on first use. Later calls take the reuse branch above.
            colorPopup.showPopupWindow();

        }
    }
}
