/*
 * Holds shared storage constants: candidate mount paths for a removable card and the tint used for
 * list icons.
 */
package com.Sd.Card.Eraser.config;

import android.graphics.Color;

public class StorageConfig {
    /**
     * Candidate absolute paths, as plain strings. Some end with a slash and some do not, so code
     * that joins a name onto them should not assume either form.
     */
    public static final String[] sdCardPaths = {
            "/Removable/MicroSD",
            "/storage/sdcard0/ext_sd/",
            "/sdcard2/",
            "/storage/sdcard1",
            "/storage/extSdCard",
            "/storage/sdcard0/external_sdcard",
            "/storage/external_SD",
            "/storage/ext_sd",
            "/storage/removable/sdcard1",
            "/mnt/external",
            "/mnt/sdcard2",
            "/mnt/sdcard/external_sd",
            "/mnt/sdcard/ext_sd",
            "/mnt/external_sd",
            "/mnt/external1",
            "/mnt/media_rw/sdcard1",
            "/mnt/emmc",
            "/mnt/sdcard/_ExternalSD",
            "/mnt/sdcard-ext",
            "/data/sdext",
            "/data/sdext2",
            "/data/sdext3",
            "/data/sdext4"
    };

    /**
     * Parsed once into an ARGB int, which the adapter uses as a color filter on icons.
     */
    public static final int highlightColor = Color.parseColor("#C8F44336");
}
