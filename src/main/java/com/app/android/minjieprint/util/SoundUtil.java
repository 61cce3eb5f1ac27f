package com.app.android.minjieprint.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.app.android.minjieprint.R;

/**
 * Plays the short "start printing" line (res/raw). A sound is loaded on first use and played as
 * soon as it is loaded; later calls play it at once.
 */
public class SoundUtil {
    private static SoundUtil instance;

    public SoundPool soundPool;
    /** Resource id to loaded sound id. */
    private final SparseIntArray sounds = new SparseIntArray();

    private SoundUtil() {
        soundPool = new SoundPool.Builder().setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                .build();
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            if (status == 0) {
                pool.play(sampleId, 1, 1, 1, 0, 1);
            }
        });
    }

    public static synchronized SoundUtil getInstance() {
        if (instance == null) {
            instance = new SoundUtil();
        }
        return instance;
    }

    /** 中文提示音 */
    public void playTransferFileSound(Context context) {
        play(context, R.raw.print_start_zh);
    }

    /** English line */
    public void playTransferFileEnSound(Context context) {
        play(context, R.raw.print_start_en);
    }

    private void play(Context context, int resId) {
        int soundId = sounds.get(resId);
        if (soundId != 0) {
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        } else {
            sounds.put(resId, soundPool.load(context, resId, 1));
        }
    }
}
