package itsm.kitob.uz;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Activities.MainTabbarActivity;

import org.junit.Test;

/** Jobs 4 to 7: the Library tab, the category and sub-genre screens and a genre's books. */
public class LibraryTest extends AppFlow {

    private static MainTabbarActivity openLibrary() {
        MainTabbarActivity tabs = next(launch(true), MainTabbarActivity.class);
        tabs.navigation.setSelectedItemId(R.id.catalog_icon);
        waitFor(() -> {
            RecyclerView genres = tabs.findViewById(R.id.genre_rv);
            return genres != null && genres.getAdapter() != null && genres.getAdapter().getItemCount() > 0;
        });
        return tabs;
    }

    @Test
    public void libraryTabShowsTheServersCountsAndGenres() {
        MainTabbarActivity tabs = openLibrary();
        assertEquals("16", text(tabs, R.id.books_count_tv));
        assertEquals("6", text(tabs, R.id.audioBooks_count_tv));
        RecyclerView genres = tabs.findViewById(R.id.genre_rv);
        assertEquals(5, genres.getAdapter().getItemCount());
        assertEquals("Badiiy adabiyot", text(row(genres, 0), R.id.genre_name_tv));
        assertEquals("8 kitob", text(row(genres, 0), R.id.ebook_count_tv));
        assertEquals("3 audiokitob", text(row(genres, 0), R.id.abook_count_tv));
    }
}
