/*
 * Checks the binding's three inflate forms. Without a parent the root has no parent. With a parent
 * but attach false, the root stays detached yet gets FrameLayout.LayoutParams built for that
 * parent.
 */
package com.dordavel.channel.plugin.android;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dordavel.channel.plugin.android.databinding.ChAypEmptyLayoutBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChAypEmptyLayoutBindingTest {

    @Test
    public void inflatesWithAndWithoutParent() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        assertNull(ChAypEmptyLayoutBinding.inflate(inflater).getRoot().getParent());

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout detached = ChAypEmptyLayoutBinding.inflate(inflater, parent, false).getRoot();
        assertNull(detached.getParent());
        assertTrue(detached.getLayoutParams() instanceof FrameLayout.LayoutParams);

        FrameLayout attached = ChAypEmptyLayoutBinding.inflate(inflater, parent, true).getRoot();
        // The detached root was never added, so the attached one is the parent's only child and
        // keeps its MATCH_PARENT width.
        assertEquals(1, parent.getChildCount());
        assertSame(attached, parent.getChildAt(0));
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, attached.getLayoutParams().width);
    }
}
