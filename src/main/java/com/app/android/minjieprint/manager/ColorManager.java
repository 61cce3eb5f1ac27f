/*
 * A lazily created single instance holds the twelve selectable colors as hex strings. getColors
 * hands out that one shared list, which Arrays.asList makes fixed-size, so add or remove throws.
 */
package com.app.android.minjieprint.manager;

import java.util.Arrays;
import java.util.List;

/**
 * 可选颜色
 */
public class ColorManager {
    private static ColorManager instance;

    private final List<String> colors = Arrays.asList("#000000", "#E53935", "#43A047", "#1E88E5",
            "#FDD835", "#00ACC1", "#D81B60", "#FB8C00", "#8E24AA", "#6D4C41", "#757575", "#F06292");

    public static ColorManager getInstance() {
        if (instance == null) {
            instance = new ColorManager();
        }
        return instance;
    }

    public List<String> getColors() {
        return colors;
    }
}
