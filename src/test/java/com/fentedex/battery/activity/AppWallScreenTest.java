package com.fentedex.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 58: the app wall asks for its ads and, with none served, says so. */
@RunWith(RobolectricTestRunner.class)
public class AppWallScreenTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void theAppWallShowsThatNoAdIsThere() {
        AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class).setup().get();
        assertEquals(View.GONE, wall.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.empty_view).getVisibility());
        assertEquals("No data", ((TextView) wall.findViewById(R.id.empty_text)).getText().toString());
        wall.findViewById(R.id.tv_title_back).performClick();
        assertTrue(wall.isFinishing());
    }
}
