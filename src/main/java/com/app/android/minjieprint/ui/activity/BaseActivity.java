/*
 * Serves as the base for the app's screens: it applies the user-chosen locale on create, wires the
 * shared title bar, and offers a camera-or-gallery photo pick that reports an UploadFileInfo to a
 * caller's callback. Each instance registers with the default EventBus in onCreate and unregisters
 * in onDestroy, so a language-change event re-applies the locale and recreates every live screen.
 * upLoadPhoto stores the crop flag, ratio and callback in fields and shows a two-item dialog;
 * openCamera or openAlbum read those fields to build the picker, and its result goes through
 * doUploadImg to the stored callback.
 */
package com.app.android.minjieprint.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.UploadFileInfo;
import com.app.android.minjieprint.dialog.CommList_Dialog;
import com.app.android.minjieprint.event.Event_ChangeLanguge;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.app.android.minjieprint.manager.LangugeManager;
import com.app.android.minjieprint.tool.Log;
import com.app.android.minjieprint.util.BitmapUtil;
import com.app.android.minjieprint.util.GlideCacheEngine;
import com.app.android.minjieprint.util.GlideEngine;
import com.app.android.minjieprint.util.Util;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate; upLoadPhoto hands it to the dialog, so it is null before
     * onCreate has run.
     */
    public Context mContext;
    /**
     * Last value given to setTitle, kept even when the layout has no tv_title view.
     */
    public String title = "";

    /**
     * Crop aspect ratio (width:height) stored by the four-argument upLoadPhoto; defaults to 1:1.
     */
    int width = 1;
    int height = 1;
    /**
     * Crop flag read by openCamera and openAlbum; each upLoadPhoto call overwrites it.
     */
    boolean isCrop = false;
    boolean isVideo = false;

    /**
     * Puts LangugeManager's current locale into the resources' configuration and pushes it with
     * updateConfiguration; views already inflated keep their text until the activity is recreated.
     */
    public void changeAppLanguage() {

        Resources resources = getResources();

        DisplayMetrics dm = resources.getDisplayMetrics();

        Configuration config = resources.getConfiguration();
        //应用用户选择语言

        config.locale = LangugeManager.getCurrentLanguge();

        resources.updateConfiguration(config, dm);

    }

    /**
     * Delivered on the main thread; recreate rebuilds the activity, and the new instance's
     * onCreate applies the locale again too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event_ChangeLanguge event) {
        Log.i("收到刷新语言");
        changeAppLanguage();
        recreate();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before subclasses call setContentView after super.onCreate, so
        // their inflated layouts use the chosen language.
        changeAppLanguage();

        mContext = this;

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Pairs with the unregister in onDestroy; without it the bus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the title only if the current layout has tv_title, so it must follow setContentView to
     * be visible.
     */
    public void setTitle(String title) {
        this.title = title;
        TextView title_view = this.findViewById(R.id.tv_title);
        if (title_view != null) {
            title_view.setText(title);
        }

    }

    /**
     * Shows the left image and routes its clicks to onClick, which calls onBackPressed; the layout
     * must contain public_title_left_img or this throws NullPointerException.
     */
    public void setLeftImgClickListener() {
        ImageView imageView = this.findViewById(R.id.public_title_left_img);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
    }

    public void setLeftImgResouce(int resId) {
        ImageView imageView = this.findViewById(R.id.public_title_left_img);
        imageView.setImageResource(resId);
    }

    /**
     * Sets the icon, shows it and sends clicks to onClick, which subclasses override to react to
     * public_title_right_img.
     */
    public void setRightImgClickListener(int resId) {
        ImageView imageView = this.findViewById(R.id.public_title_right_img);
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
    }

    public void setRightImg1ClickListener(int resId) {
        ImageView imageView = this.findViewById(R.id.public_title_right_img1);
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
    }

    public void setRightTextClickListener(String text) {
        TextView textView = findViewById(R.id.tv_right_text);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(this);
    }

    /**
     * Enabled text uses mainColor; disabled text gets a fixed light gray, #cccccc.
     */
    public void setRightTextEnable(boolean enable) {
        TextView textView = findViewById(R.id.tv_right_text);
        textView.setEnabled(enable);
        if (enable) {
            textView.setTextColor(getResources().getColor(R.color.mainColor));
        } else {
            textView.setTextColor(Color.parseColor("#cccccc"));
        }
    }

    /**
     * Other ids are ignored here, so subclasses that override onClick call super first to keep the
     * back image working.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.public_title_left_img) {
            onBackPressed();
        }
    }


    /**
     * Caller's receiver for the picked photo; set by upLoadPhoto and kept until the next call.
     */
    CommCallBack upLoadCallBack;

    /**
     * Stores crop and ratio before delegating, so later two-argument calls reuse this ratio; a
     * call with 16 and 9 makes every following crop 16:9 until another four-argument call.
     */
    public void upLoadPhoto(boolean isCrop, int width, int height, CommCallBack commCallBack) {
        this.isCrop = isCrop;
        this.width = width;
        this.height = height;
        this.isVideo = false;
        upLoadPhoto(isCrop, commCallBack);
    }


    /**
     * Leaves width and height untouched, so the ratio is 1:1 or the last four-argument value. The
     * dialog result is cast to an int position: 0 opens the camera, 1 the gallery, any other value
     * does nothing.
     */
    public void upLoadPhoto(boolean isCrop, CommCallBack commCallBack) {
        this.isCrop = isCrop;
        this.upLoadCallBack = commCallBack;
        this.isVideo = false;
        List<String> list = new ArrayList<>();
        list.add(Util.getString(R.string.comm_camare));
        list.add(Util.getString(R.string.comm_gallery));
        CommList_Dialog commList_dialog = new CommList_Dialog(mContext);
        commList_dialog.setData(list, null, false, true);
        commList_dialog.setCallBack(new CommCallBack() {
            @Override
            public void onResult(Object result) {
                int position = (int) result;
                if (position == 0) {
                    openCamera();
                } else if (position == 1) {
                    openAlbum();
                }
            }
        });
        commList_dialog.show();
    }

    /**
     * Camera capture with optional crop at the stored ratio; the picture goes on to doUploadImg.
     */
    private void openCamera() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .isEnableCrop(isCrop)
                .withAspectRatio(width, height)
                .isAndroidQTransform(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // An empty result list does nothing and onCancel is empty, so the callback
                        // fires only when a picture comes back.
                        if (result.size() > 0) {
                            LocalMedia media = result.get(0);
                            File file;
                            // Uses the cropped file when the picture was cropped, else the
                            // Android Q copy made by isAndroidQTransform when present, otherwise
                            // the original path.
                            if (media.isCut()) {
                                file = new File(media.getCutPath());
                            } else if (media.getAndroidQToPath() != null) {
                                file = new File(media.getAndroidQToPath());
                            } else {
                                file = new File(media.getPath());
                            }
                            // Passes the media's own width and height, not the size of the bitmap
                            // built in doUploadImg.
                            doUploadImg(file, media.getWidth(), media.getHeight());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Single-picture gallery pick using the same crop flag and ratio as openCamera.
     */
    void openAlbum() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .circleDimmedLayer(true)
                .isEnableCrop(isCrop)
                .withAspectRatio(width, height)
                .isAndroidQTransform(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result.size() > 0) {
                            LocalMedia media = result.get(0);
                            File file;
                            if (media.isCut()) {
                                file = new File(media.getCutPath());
                            } else if (media.getAndroidQToPath() != null) {
                                file = new File(media.getAndroidQToPath());
                            } else {
                                file = new File(media.getPath());
                            }
                            doUploadImg(file, media.getWidth(), media.getHeight());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 上传图片
     *
     * @param file
     */
    private void doUploadImg(File file, int picWidth, int picHeight) {
        // With no callback or no file nothing happens; otherwise the file, the given size and a
        // bitmap from BitmapUtil.getSmallBitmap on the file's path go to the callback in one
        // UploadFileInfo.
        if (upLoadCallBack != null) {
            long start = System.currentTimeMillis();
            if (file != null) {

                Bitmap smallBitmap_one = BitmapUtil.getSmallBitmap(file.getAbsolutePath());

                UploadFileInfo localFile = new UploadFileInfo();

                localFile.width = picWidth;
                localFile.height = picHeight;

                localFile.file = file;
                localFile.bitmap=smallBitmap_one;

                upLoadCallBack.onResult(localFile);

            }

        }

    }


}
