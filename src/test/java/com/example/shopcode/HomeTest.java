/*
 * Robolectric tests that start MainActivity against the server object inherited from AppTest and
 * check what its home and category tabs show once the seed data has been answered. Each test
 * builds a fresh activity and, where needed, taps tab_sort. It then waits with waitUntil, settle
 * or answered for the asynchronous answers before asserting, because the screens fill only after
 * their requests return.
 */
package com.example.shopcode;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's start against the backend stand-in shows the shop filled from its seed data. */
public class HomeTest extends AppTest {

    @Test
    public void homeAndCategoryTabsShowTheSeededShop() {
        // setup() drives create, start and resume, so the home requests are already sent when the
        // wait below begins.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        // Flash sale (goods 8), hot list (goods 1), and the goods grid with all eight goods.
        RecyclerView grid = root.findViewById(R.id.allrecyclerView);
        // The two texts and the grid size are polled together because the sections arrive in
        // separate answers. The size is read from the BaseQuickAdapter data, so rows off screen
        // count as well.
        waitUntil(() -> text(root).contains("手工牛轧糖") && text(root).contains("红富士苹果")
                && ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 8);
        Banner banner = root.findViewById(R.id.banner);
        // The Banner's first child is its ViewPager, and the page count is read from that pager's
        // adapter.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        main.findViewById(R.id.tab_sort).performClick();
        // The categories, and the goods of the first (fruit) but not of the second (clothes).
        waitUntil(() -> text(root).contains("休闲零食") && text(root).contains("赣南脐橙"));
        View sort = root.findViewById(R.id.rv_goods);
        // Searching only inside rv_goods keeps the home tab's own copy of the same goods name out
        // of this check.
        assertTrue(text(sort).contains("红富士苹果"));
        assertFalse(text(sort).contains("纯棉短袖T恤"));
    }

    @Test
    public void aRecreatedMainShowsOnlyTheCheckedTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_sort).performClick();
        settle();
        // recreate() destroys the activity and rebuilds it from saved state, so the fragment
        // manager brings back every fragment it held. Counting only the visible ones proves that
        // just the checked tab is shown.
        controller.recreate();
        settle();
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.stream().filter(Fragment::isVisible).count());
    }

    @Test
    public void anEmptyCategoryListLeavesTheCategoryTabEmpty() throws ReflectiveOperationException {
        // The server's categories field is private, so reflection opens it. Clearing it before the
        // activity starts makes the category request answer with an empty list.
        Field categories = server.getClass().getDeclaredField("categories");
        categories.setAccessible(true);
        synchronized (server) { // the stand-in answers under this lock
            ((List<?>) categories.get(server)).clear();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_sort).performClick();
        answered();
        // After the empty answer, rv_sort must hold an adapter with zero items.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_sort)).getAdapter().getItemCount());
    }
}
