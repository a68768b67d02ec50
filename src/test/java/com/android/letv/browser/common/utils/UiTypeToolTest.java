package com.android.letv.browser.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import eui.tv.sdk.api.base.stvmanager.StvManager;

import org.junit.Test;

/** On a TV that is not a Letv TV (no UI type from the system), no regional or full UI and no audio player. */
public class UiTypeToolTest {
    @Test
    public void aNonLetvTvHasNoSpecialUi() throws Exception {
        assertEquals(0, StvManager.getStvDeviceType());
        assertFalse(UiTypeTool.getIsFullUI());
        assertFalse(UiTypeTool.getIsUsUI());
        assertFalse(UiTypeTool.getIsCIBNUI());
        assertFalse(UiTypeTool.hasAudioPlayer());
    }
}
