package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a test reads off the screen, as a person would: the tabbed screen started over a storage
 * folder, its tabs, the rows they show, their texts, the colour a view is drawn in and the
 * drawable an image shows.
 */
public class Screen {

    /** The tabbed screen, started over folder as external storage with both permissions. */
    public static ActivityViewPagerMoveSdcard tabbed(File folder) {
        Phone.storage(folder);
        Phone.grantStorage();
        ActivityViewPagerMoveSdcard activity = Robolectric.buildActivity(ActivityViewPagerMoveSdcard.class).setup().get();
        Phone.wait(300);
        return activity;
    }

    /** The fragment of the tab at index: 0 Other, 1 Musics, 2 Videos, 3 Photos, 4 Apps. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(ActivityViewPagerMoveSdcard activity, int index) {
        ViewPager pager = activity.findViewById(R.id.send_file_view);
        return (T) ((MoveSdCardPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * The rows on screen of the lists (RecyclerView or list view) under root that hold a view with
     * the given id, top to bottom.
     */
    public static List<View> rows(View root, int id) {
        List<View> rows = new ArrayList<>();
        collectRows(root, id, rows);
        return rows;
    }

    private static void collectRows(View view, int id, List<View> rows) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        boolean list = view instanceof RecyclerView || view instanceof AbsListView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (list && child.getVisibility() == View.VISIBLE && child.findViewById(id) != null) {
                rows.add(child);
            } else {
                collectRows(child, id, rows);
            }
        }
    }

    /** The row whose view with textId reads text. */
    public static View row(View root, int textId, String text) {
        for (View row : rows(root, textId)) {
            if (text.equals(text(row, textId))) {
                return row;
            }
        }
        throw new AssertionError("no row reads " + text + ", rows: " + texts(root, textId));
    }

    /** The texts of the rows' views with the given id, top to bottom. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(root, id)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Every text shown under root, in the order of the view tree. */
    public static List<String> allTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The average colour of a view as drawn on screen. */
    public static int colour(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return average(bitmap);
    }

    /** The average colour of a picture, over its opaque pixels weighted by their opacity. */
    public static int average(Bitmap bitmap) {
        long red = 0, green = 0, blue = 0, weight = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                int alpha = Color.alpha(pixel);
                red += (long) Color.red(pixel) * alpha;
                green += (long) Color.green(pixel) * alpha;
                blue += (long) Color.blue(pixel) * alpha;
                weight += alpha;
            }
        }
        return weight == 0 ? Color.TRANSPARENT : Color.rgb((int) (red / weight), (int) (green / weight), (int) (blue / weight));
    }

    /** Whether two colours differ by at most 24 in each of red, green and blue. */
    public static boolean near(int one, int other) {
        return Math.abs(Color.red(one) - Color.red(other)) <= 24 && Math.abs(Color.green(one) - Color.green(other)) <= 24
                && Math.abs(Color.blue(one) - Color.blue(other)) <= 24;
    }

    /** The drawable resource an image view was last given. */
    public static int drawable(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
