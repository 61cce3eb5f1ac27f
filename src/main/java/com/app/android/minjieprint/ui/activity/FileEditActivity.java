/*
 * Runs the label editing screen. It loads a saved LocalFileInfo by the "fileName" extra, or starts
 * a new one, and rebuilds its elements from the JSON in viewStr into a DragViewContainer. The user
 * can then add, transform and recolour elements. Adding goes through addView; scanning, photo text
 * recognition and voice first pass their text to showTextSelect, which calls addView again with a
 * text, barcode or QR code element. save collects the container's element infos, writes a cropped
 * snapshot and the JSON through LitePal, and clears isEdited, which the back-press prompt reads.
 * Printing and the transfer button save, post an Event_CurrentFile on EventBus and close the
 * screen.
 */
package com.app.android.minjieprint.ui.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.adapter.FileEdit_ActionAdapter;
import com.app.android.minjieprint.adapter.FileEdit_AddElementsAdapter;
import com.app.android.minjieprint.bean.ActionInfo;
import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.bean.ImgResultBean;
import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.bean.UploadFileInfo;
import com.app.android.minjieprint.dialog.CommList_Dialog;
import com.app.android.minjieprint.dialog.Comm_Dialog;
import com.app.android.minjieprint.dialog.Voice_Dialog;
import com.app.android.minjieprint.event.Event_ActionChange;
import com.app.android.minjieprint.event.Event_CurrentFile;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.manager.ActionManager;
import com.app.android.minjieprint.manager.ElementManager;
import com.app.android.minjieprint.service.RecognizeService;
import com.app.android.minjieprint.tool.CommLoading;
import com.app.android.minjieprint.tool.CommToast;
import com.app.android.minjieprint.tool.Log;
import com.app.android.minjieprint.ui.fragment.BlueToothListFragment;
import com.app.android.minjieprint.ui.view.DragViewContainer;
import com.app.android.minjieprint.ui.view.ElementView_Base;
import com.app.android.minjieprint.ui.view.View_MoveView;
import com.app.android.minjieprint.ui.view.View_PropertyView;
import com.app.android.minjieprint.util.BitmapUtil;
import com.app.android.minjieprint.util.ImageUtil;
import com.app.android.minjieprint.util.ToastUtil;
import com.app.android.minjieprint.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

public class FileEditActivity extends BaseActivity {

    /**
     * Palette of addable element types; a 4-column grid in portrait and a single horizontal row in
     * landscape.
     */
    RecyclerView recyclerview;
    /**
     * Horizontal row of edit actions such as rotate, zoom, copy, delete and print, handled by
     * onActionClick.
     */
    RecyclerView recyclerview_action;
    /**
     * Canvas that holds the element views; currentView is the selected one and mMoveLayoutList
     * holds every placed element in order.
     */
    DragViewContainer dragviewcontainer;
    View_MoveView view_move;
    View_PropertyView view_propertyview;
    /**
     * Mirrors the horizontal scroll position of the canvas on a 0 to 1000 scale, in both
     * directions.
     */
    SeekBar seekbar;
    HorizontalScrollView horizontalscrollview;

    //语音转文字
    SpeechRecognizer mSpeechRecognizer;
    /**
     * Built once in checkVoice and reused for every later listening session.
     */
    Intent mRecognitionIntent;

    private TextView mTransferFileTextView;  // file transfer

    /**
     * The record being edited; either a stored row found by name or a new unsaved one, and set
     * before setContentView in onCreate.
     */
    LocalFileInfo localFileInfo;
    FileEdit_AddElementsAdapter elementsAdapter;
    FileEdit_ActionAdapter actionAdapter;

    /**
     * Set by every editing step and cleared only by a save that completes; onBackPressed reads it
     * to decide whether to ask before leaving.
     */
    private boolean isEdited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Log.d("有缓存数据");
        } else {
            Log.d("没有缓存数据");
        }


        // The record must be resolved before initView, which reads its filename for the title and
        // its viewStr to rebuild the canvas.
        String fileName = getIntent().getStringExtra("fileName");
        if (!TextUtils.isEmpty(fileName)) {
            // Scans all stored files in memory and takes the first whose filename equals the extra
            // exactly; an empty or missing extra skips the lookup and starts a new file.
            List<LocalFileInfo> fileList = DataSupport.findAll(LocalFileInfo.class);
            if (fileList != null) {
                for (int i = 0; i < fileList.size(); i++) {
                    if (fileName.equals(fileList.get(i).filename)) {
                        localFileInfo = fileList.get(i);
                        break;
                    }
                }
            }
        }

        if (localFileInfo == null) {
            localFileInfo = new LocalFileInfo();
            localFileInfo.filename = fileName;

            // A new file is ordered after the last stored record, so a last sort of 4 gives the
            // new file sort 5; with no stored records sort is left as the class initialises it.
            LocalFileInfo fileInfo = DataSupport.findLast(LocalFileInfo.class);
            if (fileInfo != null) {
                localFileInfo.sort = fileInfo.sort + 1;
            }
        }

        setContentView(R.layout.activity_fileedit);
        initView();
        getData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current layout to the database whenever the system may destroy the activity,
        // without showing the success toast.
        save(false);
    }


    /**
     * 屏幕是否为纵向
     *
     * @return
     */
    public boolean isScreenOrientationPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void initView() {
        setTitle(localFileInfo.filename);
        setLeftImgClickListener();

        setRightImgClickListener(R.drawable.ico_save_white);

        mTransferFileTextView = findViewById(R.id.tv_transfer_file);

        recyclerview = findViewById(R.id.recyclerview);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        // Picks the palette layout for the orientation at creation time; onConfigurationChanged
        // swaps it later if the orientation changes while the activity stays alive.
        boolean portrait = isScreenOrientationPortrait();

        if (portrait) {  // 竖屏时网格显示
            recyclerview.setLayoutManager(gridLayoutManager);

        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerview.setLayoutManager(linearLayoutManager);
        }

        elementsAdapter = new FileEdit_AddElementsAdapter(mContext, onElementClick);
        recyclerview.setAdapter(elementsAdapter);

        recyclerview_action = findViewById(R.id.recyclerview_action);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerview_action.setLayoutManager(linearLayoutManager);

        actionAdapter = new FileEdit_ActionAdapter(mContext, onActionClick);
        recyclerview_action.setAdapter(actionAdapter);
        // The action row's contents come from ActionManager and do not change while the screen is
        // open.
        actionAdapter.setData(ActionManager.getAllAction());

        dragviewcontainer = findViewById(R.id.dragviewcontainer);
        // The container calls onElementSelect whenever the selection changes, so the property and
        // move panels can follow it.
        dragviewcontainer.setCallBack_Edit(onElementSelect);
        view_move = findViewById(R.id.view_move);
        view_move.setCallBack(onMove);
        view_propertyview = findViewById(R.id.view_propertyview);
        seekbar = findViewById(R.id.seekbar);
        horizontalscrollview = findViewById(R.id.horizontalscrollview);


        //初始化布局
        try {
            localFileInfo.views = new Gson().fromJson(localFileInfo.viewStr, new TypeToken<List<ElementsInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (localFileInfo.views != null) {
            Log.i("localFileInfo.views:" + localFileInfo.views.size());
            for (int i = 0; i < localFileInfo.views.size(); i++) {
                // Each stored ElementsInfo is turned back into its view in list order; that order
                // becomes the order of mMoveLayoutList, which save writes back.
                ElementView_Base elementView_base = ElementManager.getElementView(mContext, localFileInfo.views.get(i));
                dragviewcontainer.addDragView(elementView_base);
            }
        }


        // View.setOnScrollChangeListener exists only from API 23, so on older devices the seek bar
        // does not follow manual scrolling, but dragging the seek bar still scrolls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            horizontalscrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int x, int y, int oldx, int oldy) {
                    // diff is the furthest the scroll view can move; for a 2000 px canvas in a
                    // 1000 px viewport, diff is 1000 and a scroll x of 250 gives progress 250.
                    int diff = dragviewcontainer.getWidth() - horizontalscrollview.getWidth();
                    float weight = (float) x / (float) diff * 1000;
                    seekbar.setProgress((int) weight);
                }
            });
        }
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                // Only user drags scroll the canvas; progress set from the scroll listener above
                // reports isFromUser false, which stops the two listeners from feeding each other.
                if (isFromUser) {
                    // Reverse of the scroll mapping: with the same 1000 px diff, progress 500
                    // scrolls to x = 1000 * 0.5 = 500.
                    int x = (int) ((dragviewcontainer.getWidth() - horizontalscrollview.getWidth()) * (progress / 1000f));
                    horizontalscrollview.smoothScrollTo(x, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mTransferFileTextView.setOnClickListener((v)-> {
            // Saves before posting so the receiver of Event_CurrentFile finds the latest layout
            // under this file name.
            save(false);
            Event_CurrentFile currentFile = new Event_CurrentFile();
            currentFile.fileName = localFileInfo.filename;
            EventBus.getDefault().post(currentFile);
            finish();
        });
    }

    private void getData() {
        //初始化元素
        elementsAdapter.setData(ElementManager.getElementList());
    }

    /**
     * Creates an element of the source's type and places it to the right of everything on the
     * canvas; some types open another flow instead of adding a view at once.
     */
    private void addView(ElementsInfo sourceInfo) {
        isEdited = true;

        // A fresh info is taken from ElementManager for the type, so only the text is carried over
        // from sourceInfo and its other fields are ignored.
        ElementsInfo elementsInfo = ElementManager.getElementInfo(sourceInfo.viewtype);
        int xpos = 0;
        // xpos ends as the largest right edge among the placed elements, or 0 on an empty canvas;
        // children at 10–120 and 150–300 give xpos 300.
        for (int i = 0; i < dragviewcontainer.mMoveLayoutList.size(); i++) {
            if (dragviewcontainer.mMoveLayoutList.get(i).getRight() > xpos) {
                xpos = dragviewcontainer.mMoveLayoutList.get(i).getRight();
            }
        }
        elementsInfo.xpos = xpos;

        if (!TextUtils.isEmpty(sourceInfo.text)) {
            elementsInfo.text = sourceInfo.text;
        }

        // Each serial number element added raises the file's counter by one before its text is
        // produced, so numbers grow across additions and are kept with the file when it is saved.
        if ("序列号".equals(elementsInfo.viewtype)) {
            localFileInfo.serialNumber++;
            elementsInfo.text = Util.getSerialNumber(localFileInfo.serialNumber);
        }

        switch (elementsInfo.viewtype) {
            case "扫码":
                // The scan result comes back through onActivityResult and showTextSelect, which
                // calls addView again with a text-bearing element.
                checkCameraPermission();
                break;
            case "Logo":
                break;
            case "图片":
                upLoadPhoto(false, new CommCallBack() {
                    @Override
                    public void onResult(Object result) {
                        UploadFileInfo uploadFileInfo = (UploadFileInfo) result;
                        // The loading overlay shows while the width is worked out on a background
                        // thread; the view is added and the overlay removed back on the UI thread,
                        // since views must only be touched there.
                        CommLoading.showLoading(mContext);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                elementsInfo.imgLocalPath = uploadFileInfo.file.getAbsolutePath();
                                Log.i("info.imgLocalPath:" + elementsInfo.imgLocalPath);
                                // Keeps the element's height and scales the width to the picture's
                                // aspect ratio: a 400×200 picture with element height 60 gives 400
                                // / 200 * 60 = 120. A zero picture height, or a result that
                                // truncates to 0, leaves the width equal to the height.
                                int newWidth = elementsInfo.height;
                                if (uploadFileInfo.height > 0) {
                                    int scaledWidth = (int) ((double) uploadFileInfo.width / (double) uploadFileInfo.height * (double) elementsInfo.height);
                                    if (scaledWidth > 0) {
                                        newWidth = scaledWidth;
                                    }
                                }
                                elementsInfo.width = newWidth;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ElementView_Base elementView_base = ElementManager.getElementView(mContext, elementsInfo);
                                        dragviewcontainer.addDragView(elementView_base);
                                        CommLoading.dismissLoading();
                                    }
                                });
                            }
                        }).start();
                    }
                });
                break;
            case "图像识别":
                // The picture goes to text recognition instead of onto the canvas; the meaning of
                // the 2 and 1 arguments lies in upLoadPhoto.
                upLoadPhoto(true, 2, 1, new CommCallBack() {
                    @Override
                    public void onResult(Object result) {
                        UploadFileInfo uploadFileInfo = (UploadFileInfo) result;
                        ImageRecognition(uploadFileInfo.file);
                    }
                });
                break;
            case "语音识别":
                // The voice dialog's text result goes through showTextSelect, which adds the
                // chosen element type.
                startVoice();
                break;

            default:
                ElementView_Base elementView_base = ElementManager.getElementView(mContext, elementsInfo);
                dragviewcontainer.addDragView(elementView_base);
                // Scrolls so the new element's right edge meets the viewport's right edge: xpos
                // 800, viewport 600 and element width 100 scroll to 300.
                horizontalscrollview.smoothScrollTo(xpos - horizontalscrollview.getWidth() + elementView_base.elementsInfo.width, 0);
                break;
        }
    }


    /**
     * 保存文件
     *
     * @param isManual 手动保存
     */
    public void save(boolean isManual) {
        try {
            // Clears the selection first, presumably so the canvas capture below is taken without
            // the selected element's highlight.
            dragviewcontainer.clearCurrent();
            localFileInfo.timestamp = System.currentTimeMillis() + "";
            localFileInfo.views = new ArrayList<>();
            int xpos = 0;
            // views is rebuilt from the canvas in its current order, so elements deleted or added
            // since loading are reflected, and xpos tracks the rightmost edge for the crop.
            for (int i = 0; i < dragviewcontainer.mMoveLayoutList.size(); i++) {
                localFileInfo.views.add(dragviewcontainer.mMoveLayoutList.get(i).elementView_base.elementsInfo);
                if (dragviewcontainer.mMoveLayoutList.get(i).getRight() > xpos) {
                    xpos = dragviewcontainer.mMoveLayoutList.get(i).getRight();
                }
            }
            Bitmap bitmap = ImageUtil.loadBitmapFromViewBySystem(dragviewcontainer);
            if (bitmap != null) {
                // The snapshot is cut to the rightmost element edge less 30 px, so an edge at 250
                // gives a 220 px wide image. A result of 0 or less becomes 1 px, because
                // Bitmap.createBitmap rejects a width of zero or below.
                int _width = xpos - 30;
                File bitmapFile = BitmapUtil.saveBitmapFile(Bitmap.createBitmap(bitmap, 0, 0, _width <= 0 ? 1 : _width, bitmap.getHeight()), "snapshot_" + System.currentTimeMillis() + ".png");
                localFileInfo.snapshot = bitmapFile.getAbsolutePath();
                Log.i("localFileInfo.snapshot:" + localFileInfo.snapshot);
                // The JSON and the database write happen only when a capture was produced; without
                // a bitmap nothing is stored and isEdited stays set.
                localFileInfo.viewStr = new Gson().toJson(localFileInfo.views);
                localFileInfo.save();
                isEdited = false;
                if (isManual) {
                    ToastUtil.showSuccess(mContext, getString(R.string.edit_btn_save));
                }
            } else {
                Log.d("BITMAP NULL");
            }
        } catch (Exception e) {
            // Any failure, including the database write or the crop, is shown as an error toast
            // with the exception message, and isEdited stays set.
            ToastUtil.showError(mContext, e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.public_title_right_img://保存
                save(true);
                break;
            // Behaves like the color entry of the action row: it needs a selected element, opens
            // the property panel if it is hidden, and closes the move panel so only one panel is
            // shown.
            case R.id.public_title_right_img1://颜色
                if (dragviewcontainer.currentView == null) {
                    CommToast.showToast(mContext, Util.getString(R.string.edit_btn_select_ele));
                    return;
                }
                isEdited = true;
                if (view_propertyview.getVisibility() == View.GONE) {
                    view_propertyview.setElementsInfo(dragviewcontainer.currentView);
                    view_propertyview.show();
                }
                if (view_move.getVisibility() == View.VISIBLE) {
                    view_move.close();
                }
                view_propertyview.showSelectColor();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when nothing has changed since the last completed save.
        if (isEdited) {
            // The first callback saves and closes once the save has gone through (save clears
            // isEdited only then). The second closes and drops unsaved edits.
            Comm_Dialog.showCommDialog(mContext, getString(R.string.comm_title_alert), getString(R.string.edit_exit_tips), getString(R.string.back_with_save), getString(R.string.back_with_no_save), new CommCallBack() {
                @Override
                public void onResult(Object result) {
                    save(true);
                    if (!isEdited) {
                        finish();
                    }
                }
            }, new CommCallBack() {
                @Override
                public void onResult(Object result) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * The move panel reports an Integer whose meaning is defined by DragViewContainer.move; the
     * current scroll offset is passed with it.
     */
    CommCallBack onMove = new CommCallBack() {
        @Override
        public void onResult(Object result) {
            isEdited = true;
            dragviewcontainer.move((Integer) result, horizontalscrollview.getScrollX());
        }
    };

    /**
     * Keeps the panels in step with the selection. An open property panel switches to the newly
     * selected element or closes when nothing is selected, and an open move panel closes only when
     * the selection is cleared.
     */
    CommCallBack onElementSelect = new CommCallBack() {
        @Override
        public void onResult(Object result) {
            //元素选中回调
            if (view_propertyview.getVisibility() == View.VISIBLE) {
                if (dragviewcontainer.currentView != null) {
                    view_propertyview.setElementsInfo(dragviewcontainer.currentView);
                } else {
                    view_propertyview.close();
                }
            }
            if (view_move.getVisibility() == View.VISIBLE) {
                if (dragviewcontainer.currentView == null) {
                    view_move.close();
                }
            }
        }
    };

    CommCallBack onElementClick = new CommCallBack() {
        @Override
        public void onResult(Object result) {
            //元素图标回调
            addView((ElementsInfo) result);
        }
    };

    /**
     * Print is handled before isEdited is set, because it saves first; delete runs without a
     * selection check, and every other action needs a selected element.
     */
    CommCallBack onActionClick = new CommCallBack() {
        @Override
        public void onResult(Object result) {
            //菜单回调
            ActionInfo actionInfo = (ActionInfo) result;
            if (actionInfo.name == R.string.edit_action_print) {
                save(false);
                // Without a printer connection the file is still saved but the screen stays open
                // and shows a warning.
                if (!BlueToothListFragment.isConnected) {
                    ToastUtil.showWarning(mContext, getString(R.string.bluetooth_connect_tips));
                } else {
                    //打印
                    Event_CurrentFile currentFile = new Event_CurrentFile();
                    currentFile.fileName = localFileInfo.filename;
                    EventBus.getDefault().post(currentFile);
                    finish();
                }
                return;
            }
            isEdited = true;
            if (R.string.edit_action_delete == actionInfo.name) {
                //删除
                dragviewcontainer.deleteCurrentView();
                return;
            }
            if (dragviewcontainer.currentView != null) {
                switch (actionInfo.name) {
                    case R.string.edit_action_rotate:
                        //旋转
                        dragviewcontainer.rotate();
                        break;
                    case R.string.edit_action_zoomin:
                        //放大
                        dragviewcontainer.sacle_big();
                        break;
                    case R.string.edit_action_zoomout:
                        //缩小
                        dragviewcontainer.sacle_small();
                        break;
                    case R.string.edit_action_property:
                        //属性
                        view_propertyview.setElementsInfo(dragviewcontainer.currentView);
                        view_propertyview.show();
                        if (view_move.getVisibility() == View.VISIBLE) {
                            view_move.close();
                        }
                        break;
                    case R.string.edit_action_move:
                        //移动
                        view_move.show();
                        if (view_propertyview.getVisibility() == View.VISIBLE) {
                            view_propertyview.close();
                        }
                        break;
                    case R.string.edit_action_copy:
                        //复制
                        String json = new Gson().toJson(dragviewcontainer.currentView.elementView_base.elementsInfo);
                        ElementsInfo copyInfo = new Gson().fromJson(json, ElementsInfo.class);
                        copyInfo.xpos = copyInfo.xpos + 10;
                        copyInfo.ypos = copyInfo.ypos + 10;
                        ElementView_Base elementView_base = ElementManager.getElementView(mContext, copyInfo);
                        dragviewcontainer.addDragView(elementView_base);
                        break;

                    // Same steps as the color title button in onClick.
                    case R.string.edit_action_color:
                        //颜色
                        if (dragviewcontainer.currentView != null) {
                            isEdited = true;
                            if (view_propertyview.getVisibility() == View.GONE) {
                                view_propertyview.setElementsInfo(dragviewcontainer.currentView);
                                view_propertyview.show();
                            }
                            if (view_move.getVisibility() == View.VISIBLE) {
                                view_move.close();
                            }
                            view_propertyview.showSelectColor();
                        } else {
                            CommToast.showToast(mContext, Util.getString(R.string.edit_btn_select_ele));
                        }
                        break;
                }
            } else {
                CommToast.showToast(mContext, Util.getString(R.string.edit_btn_select_ele));
            }
        }
    };

    /**
     * 拍照识别文字
     */
    private void ImageRecognition(File file) {
        // The loading overlay is removed as soon as the recognition callback arrives, before its
        // JSON is parsed.
        CommLoading.showLoading(mContext, Util.getString(R.string.edit_img_reading));
        RecognizeService.recGeneralBasic(this, file.getAbsolutePath(), new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                CommLoading.dismissLoading();
                Log.i("result：" + result);
                try {
                    ImgResultBean imgResultBean = new Gson().fromJson(result, ImgResultBean.class);
                    // Exactly one recognized line goes straight to the type choice. Zero or
                    // several lines open the list screen. A result without a word list adds
                    // nothing and says so.
                    if (imgResultBean.words_result.size() == 1) {
                        showTextSelect(imgResultBean.words_result.get(0).words);
                    } else {
                        Intent intent = new Intent(mContext, ImgResultListActivity.class);
                        intent.putExtra("imgResultBean", imgResultBean);
                        startActivityForResult(intent, RequestCode_SelectImgResult);
                    }
                } catch (Exception e) {
                    ToastUtil.showError(mContext, getString(R.string.edit_img_read_fail));
                }
            }
        });
    }

    /**
     * Voice input here runs through Voice_Dialog, whose text result is offered through
     * showTextSelect like the other text sources.
     */
    private void startVoice() {
        final Voice_Dialog voiceDialog = new Voice_Dialog(mContext);
        voiceDialog.setIntputCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                showTextSelect((String) result);
            }
        });
        voiceDialog.show();
    }

    /**
     * Starts listening only when checkVoice finds a usable recognition service and has set up the
     * recognizer and intent.
     */
    private void startVoiceRecognitionActivity() {
        boolean bRet = checkVoice();
        if (bRet) {
            mSpeechRecognizer.startListening(mRecognitionIntent);
        }
    }

    /**
     * Returns false when the device names no default recognition service in secure settings, when
     * that setting does not parse as a component, or when no installed service implements the
     * recognition interface.
     */
    private boolean checkVoice() {
        // 检查是否有办法获取结果。
        final String serviceSetting = Settings.Secure.getString(getContentResolver(), "voice_recognition_service");
        if (TextUtils.isEmpty(serviceSetting)) {
            return false;
        }
        final ComponentName currentSpeech = ComponentName.unflattenFromString(serviceSetting);
        if (currentSpeech == null) {
            return false;
        }
        // 查询语音识别的服务
        final List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentServices(
                new Intent(RecognitionService.SERVICE_INTERFACE), PackageManager.MATCH_ALL
        );
        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            return false;
        }
        // bExist is set when any installed service belongs to the default's package. Otherwise
        // componentName holds the last service seen, so the fallback is the final entry returned
        // by the query.
        boolean bExist = false;
        ComponentName componentName = null;
        for (ResolveInfo resolveInfo : resolveInfoList) {
            final String sPackageName = resolveInfo.serviceInfo.packageName;
            if (sPackageName.equals(currentSpeech.getPackageName())) {
                bExist = true;
                break;
            } else {
                componentName = new ComponentName(
                        resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name
                );
            }
        }
        // 期望的服务存在时直接生成SpeechRecognizer,
        // 否则使用查询到的服务组件生成.
        if (mSpeechRecognizer != null) {
            return true;
        }
        if (bExist) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        } else {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext, componentName);
        }
        // The listener only logs each callback; recognized text from this recognizer does not
        // reach the canvas.
        mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                Log.i("onReadyForSpeech");
            }
            @Override
            public void onBeginningOfSpeech() {
                Log.i("onBeginningOfSpeech");
            }
            @Override
            public void onRmsChanged(float rmsdB) {
                Log.i("onRmsChanged");
            }
            @Override
            public void onBufferReceived(byte[] buffer) {
                Log.i("onBufferReceived");
            }
            @Override
            public void onEndOfSpeech() {
                Log.i("onEndOfSpeech");
            }
            @Override
            public void onError(int error) {
                Log.i("onError:"+error);
            }
            @Override
            public void onResults(Bundle results) {
                Log.i("onResults");
            }
            @Override
            public void onPartialResults(Bundle partialResults) {
                Log.i("onPartialResults");
            }
            @Override
            public void onEvent(int eventType, Bundle params) {
                Log.i("onEvent");
            }
        });
        if (mRecognitionIntent == null) {
            mRecognitionIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            // 设置语音模式为自由模式
            mRecognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            // 设置获取识别结果的最大值
            mRecognitionIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);

            mRecognitionIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        }

        return true;
    }

    /**
     * Request code that onRequestPermissionsResult uses to pick out the camera request.
     */
    int REQUEST_PERMISSION_CAMERA = 10001;

    private void checkCameraPermission() {
        // Without the permission the scan opens from onRequestPermissionsResult instead.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            return;
        }
        openScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // Only the first result is read, as exactly one permission was requested; an empty
            // array, which can occur when the request is cancelled, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openScan();
            } else {
                CommToast.showToast(getApplicationContext(), "权限被禁止，无法打开相机");
            }
        }
    }

    private void openScan() {
        Intent intent = new Intent(mContext, ScanCaptureActivity.class);
        startActivityForResult(intent, RequestCode_Scan);
    }


    /**
     * Request codes that onActivityResult uses to tell the scanner, the recognized-text list and
     * voice recognition results apart.
     */
    int RequestCode_Scan = 100;
    int RequestCode_SelectImgResult = 101;
    int RequestCode_Voice = 102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled whenever data is present, whatever the result code; a null data,
        // which a plain back press usually gives, adds nothing.
        if (data != null) {
            if (requestCode == RequestCode_Scan) {
                String text = data.getStringExtra("text");
                showTextSelect(text);

            } else if (requestCode == RequestCode_SelectImgResult) {
                String result = data.getStringExtra("result");
                showTextSelect(result);

            } else if (requestCode == RequestCode_Voice) {
                // Recognizer results are best-first, so the first entry is the transcription
                // offered to the user.
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null && results.size() > 0) {
                    String result = results.get(0);
                    showTextSelect(result);
                }
            }
        }
    }


    /**
     * 选择文字生成的元素类型
     *
     * @param result
     */
    private void showTextSelect(String result) {
        List<String> dataList = new ArrayList<>();
        dataList.add(Util.getString(R.string.edit_create_as_text));
        dataList.add(Util.getString(R.string.edit_create_as_tiaoma));
        dataList.add(Util.getString(R.string.edit_create_as_erweima));
        CommList_Dialog commList_dialog = new CommList_Dialog(mContext);
        commList_dialog.setData(dataList, result, true, true);
        commList_dialog.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result1) {
                ElementsInfo elementsInfo = null;
                int pos = (int) result1;
                switch (pos) {
                    case 0:
                        elementsInfo = ElementManager.getElementInfo("文本");
                        break;
                    case 1:
                        elementsInfo = ElementManager.getElementInfo("条码");
                        break;
                    case 2:
                        elementsInfo = ElementManager.getElementInfo("二维码");
                        break;
                }
                // result is the text passed to showTextSelect, not the dialog's index result1, so
                // the element shows the scanned or recognized words.
                elementsInfo.text = result;
                addView(elementsInfo);

            }
        });
        commList_dialog.show();
    }

    /**
     * Refreshes the property panel on the main thread whenever an Event_ActionChange is posted, so
     * it shows values changed elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event_ActionChange event) {
        view_propertyview.bindUI();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("横屏");
            if (recyclerview != null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                recyclerview.setLayoutManager(linearLayoutManager);
                // Pooled rows still carry the grid's full-width params.
                recyclerview.getRecycledViewPool().clear();
                elementsAdapter.setOrientation(true);

                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("竖屏");
            if (recyclerview != null) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
                recyclerview.setLayoutManager(gridLayoutManager);
                // Pooled rows still carry the row's params.
                recyclerview.getRecycledViewPool().clear();
                elementsAdapter.setOrientation(false);

                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    /**
     * 刷新布局
     */
    private void refreshRecyclerviewLayoutManager() {
        // Applies the landscape or portrait palette setup chosen by comparing
        // getChangingConfigurations() with 1; both branches do the same steps as
        // onConfigurationChanged apart from clearing the recycled view pool.
        if (recyclerview != null && elementsAdapter != null) {
            if (this.getChangingConfigurations() == 1) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                recyclerview.setLayoutManager(linearLayoutManager);
                elementsAdapter.setOrientation(true);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
                recyclerview.setLayoutManager(gridLayoutManager);
                elementsAdapter.setOrientation(false);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }
}
