/*
 * Checks that the generated view bindings for two layouts come out the same whichever factory
 * creates them. Each test passes its layout's inflate and bind functions to all(). That helper
 * builds four bindings: a standalone copy, one attached to a parent, one detached from it, and one
 * bound to a separately inflated view. It asserts how each relates to the parent and returns all
 * four. The test then checks that every binding's fields are the root's direct children, in layout
 * order.
 */
package com.lormetro.bear.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.ViewDataBinding
import com.lormetro.bear.KApplication
import com.lormetro.bear.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    private val inflater = LayoutInflater.from(KApplication.getApplication())

    /** inflate(inflater), inflate(inflater, parent, true / false) and bind(view) of one layout */
    private fun <B : ViewDataBinding> all(layout: Int, inflate: (ViewGroup?, Boolean) -> B, bind: (View) -> B): List<B> {
        val alone = inflate(null, false)
        assertNull(alone.root.parent)
        val parent = FrameLayout(KApplication.getApplication())
        val attached = inflate(parent, true)
        assertSame(parent.getChildAt(0), attached.root)
        // Inflating with attach false must still give the root FrameLayout layout params from the
        // parent. The parent should still hold just the one attached copy.
        val detached = inflate(parent, false)
        assertEquals(1, parent.childCount)
        assertTrue(detached.root.layoutParams is FrameLayout.LayoutParams)
        val view = inflater.inflate(layout, null)
        val bound = bind(view)
        assertSame(view, bound.root)
        return listOf(alone, attached, detached, bound)
    }

    /**
     * Lists the root's direct children in index order. The cast throws if a layout's root is not a
     * ViewGroup.
     */
    private fun children(root: View) = (root as ViewGroup).run { List(childCount) { getChildAt(it) } }

    @Test
    fun baseRecyclerviewBinding() {
        for (b in all(R.layout.base_recyclerview, { p, a ->
            if (p == null) BaseRecyclerviewBinding.inflate(inflater) else BaseRecyclerviewBinding.inflate(inflater, p, a)
        }, BaseRecyclerviewBinding::bind)) {
            assertSame(b.root, b.frameLayout)
            // List equality compares element by element, so reordering these views in the layout
            // fails the test.
            assertEquals(children(b.root), listOf(b.tvTitle, b.recyclerView, b.inaStatusLayout))
        }
    }

    @Test
    fun pagePictureBinding() {
        for (b in all(R.layout.page_picture, { p, a ->
            if (p == null) PagePictureBinding.inflate(inflater) else PagePictureBinding.inflate(inflater, p, a)
        }, PagePictureBinding::bind)) {
            assertEquals(children(b.root), listOf(b.viewPager, b.picture))
        }
    }
}
