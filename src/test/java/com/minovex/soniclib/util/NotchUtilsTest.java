/*
 * On Robolectric's default screen, which has no display cutout, NotchUtils reports no notch and a
 * size of 0 once a DelegateActivity is set up.
 */
package com.minovex.soniclib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.beatles.unity.delegate.unity.DelegateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilsTest {

    @Test
    public void aScreenWithoutACutoutHasNoNotch() {
        // An activity is set up before NotchUtils is queried.
        Robolectric.buildActivity(DelegateActivity.class).setup();
        assertFalse(NotchUtils.isNotch());
        assertEquals(0, NotchUtils.getNotchSize());
    }
}
