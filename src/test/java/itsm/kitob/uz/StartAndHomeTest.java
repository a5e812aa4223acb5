package itsm.kitob.uz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import itsm.kitob.uz.Activities.MainTabbarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 to 3: the welcome pager, the tabs and Home. */
public class StartAndHomeTest extends AppFlow {

    @Test
    public void welcomePagerLeadsToTheTabsAndIsNotShownAgain() {
        MainActivity main = launch(false);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertTrue(shownTexts(pager).contains(main.getString(R.string.text_first_start_page)));

        main.findViewById(R.id.next).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.text_second_start_page), text(pager.getChildAt(1), R.id.text_heading));

        main.findViewById(R.id.next).performClick();
        assertTrue(main.isFinishing());
        next(main, MainTabbarActivity.class);

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(later.isFinishing());
        next(later, MainTabbarActivity.class);
    }
}
