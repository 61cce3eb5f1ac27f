/*
 * Builds a print-settings record from three radio groups and a seek bar, then publishes it on the
 * default EventBus when the right-hand save text is tapped. Each radio group's listener writes one
 * integer field of the shared PrintSettingInfo. The mode choice also decides which of the other
 * setting rows are shown. initView attaches each listener before checking that group's default
 * button, so the defaults are written into the record at startup. The seek bar value is read only
 * at save time.
 */
package com.app.android.minjieprint.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.bean.PrintSettingInfo;
import com.app.android.minjieprint.event.Event_PrintSetting;

import org.greenrobot.eventbus.EventBus;

public class PrintSettingActivity extends BaseActivity {

    RadioGroup rg_moshi,rg_chufafangshi,rg_dayinjingdu;
    SeekBar seekbar;
    TextView tv_dayinyanshi;
    LinearLayout ll_chufafangshi,ll_dayinyanshi,ll_dayinjingdu;
    /**
     * A single record is reused, so every field keeps its last value and the posted event carries
     * this same object.
     */
    PrintSettingInfo printSettingInfo = new PrintSettingInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printsetting);
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.printsetting_title));
        setLeftImgClickListener();
        setRightTextClickListener(getString(R.string.back_with_save));
        ll_chufafangshi = findViewById(R.id.ll_chufafangshi);
        ll_dayinyanshi = findViewById(R.id.ll_dayinyanshi);
        ll_dayinjingdu = findViewById(R.id.ll_dayinjingdu);

        rg_moshi = findViewById(R.id.rg_moshi);
        rg_chufafangshi = findViewById(R.id.rg_chufafangshi);
        rg_dayinjingdu = findViewById(R.id.rg_dayinjingdu);
        tv_dayinyanshi = findViewById(R.id.tv_dayinyanshi);
        seekbar = findViewById(R.id.seekbar);
        // The text only mirrors the bar as a plain number. message_delay is taken from
        // seekbar.getProgress(), not from this text.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_dayinyanshi.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rg_moshi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_moshi_1:
                        checkMoShi(0);
                        break;

                    case R.id.rb_moshi_2:
                        checkMoShi(1);
                        break;

                    case R.id.rb_moshi_3:
                        checkMoShi(2);
                        break;

                    default:
                        break;
                }

            }
        });
        // Checking a default after the listener is attached makes checkMoShi(0) run, which hides
        // the three optional rows and sets type to 0.
        rg_moshi.check(R.id.rb_moshi_1);

        rg_chufafangshi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_anjian:
                        check_chufafangshi(0);
                        break;

                    case R.id.rb_lianxu:
                        check_chufafangshi(1);
                        break;

                    default:
                        break;
                }
            }
        });
        // This default also passes through the listener, so trigger_mode starts at 0.
        rg_chufafangshi.check(R.id.rb_anjian);

        rg_dayinjingdu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_jingdu1200:
                        check_dayinjingdu(0);
                        break;

                    case R.id.rb_jingdu600:
                        check_dayinjingdu(1);
                        break;

                    default:
                        break;
                }
            }
        });
        // This default sets printing_precision to 0, matching the first option listed in
        // check_dayinjingdu's doc.
        rg_dayinjingdu.check(R.id.rb_jingdu1200);
    }

    /**
     *  1、模式
     * @param type 0：模式1 1：模式2 2：模式3
     */
    private void checkMoShi(int type) {
        printSettingInfo.type = type;
        // All three rows are hidden first, then re-shown by mode. Type 0 shows none, type 1 shows
        // only the delay row, and type 2 shows all three. Hidden rows keep their last values, and
        // those values are still posted.
        ll_chufafangshi.setVisibility(View.GONE);
        ll_dayinyanshi.setVisibility(View.GONE);
        ll_dayinjingdu.setVisibility(View.GONE);
        if(type==1){
            ll_dayinyanshi.setVisibility(View.VISIBLE);
        }else if(type==2){
            ll_chufafangshi.setVisibility(View.VISIBLE);
            ll_dayinyanshi.setVisibility(View.VISIBLE);
            ll_dayinjingdu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 2、触发方式
     * @param trigger_mode 0：按键触发 1：连续触发
     */
    private void check_chufafangshi(int trigger_mode) {
        printSettingInfo.trigger_mode = trigger_mode;
    }

    /**
     * 3、打印精度
     * @param printing_precision 0：1200 1：600
     */
    private void check_dayinjingdu(int printing_precision) {
        printSettingInfo.printing_precision = printing_precision;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_right_text:
                // The delay is sampled here, at save time, so moving the bar has no effect on the
                // record until the save text is tapped.
                printSettingInfo.message_delay = seekbar.getProgress();
                Event_PrintSetting event_printSetting = new Event_PrintSetting();
                event_printSetting.printSettingInfo = printSettingInfo;
                // Subscribers receive the live printSettingInfo instance, and the screen finishes
                // right after posting.
                EventBus.getDefault().post(event_printSetting);
                finish();
                break;
        }
    }
}
