/*
 * Runs the forum screen end to end against a live server on port 8360, the same port as
 * DDConstants.API_HOST's default. After setup, the main looper is pumped while real time also
 * passes, because answers arrive from HTTP threads that post back to the main looper. Loading
 * counts as done as soon as any ListViewLayout in the view tree reports network data, or after 100
 * rounds. The visible, non-empty texts are then ordered by their centre on screen, printed, and
 * the whole decor view is drawn into a PNG.
 */
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.app.mc4.SeekhelpSectionActivity;
import com.alsavo.app.mc4.SeekhelpUtil;
import com.alsavo.app.mc4.bean.SeekhelpSectionBean;
import com.alsavo.commons.config.DDModule;
import com.alsavo.server.SeekhelpServer;
import com.alsavo.ui.listview.ListViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the app shell's part and no more. It starts the forum server (stubs/), opens
 * SeekhelpSectionActivity with the "module" and SECTION_DATA extras under Robolectric, lets the
 * screen load, prints the texts it shows from top to bottom and saves a PNG of it under target/.
 * Run with: mvn -q test -Dtest=SeekhelpStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeekhelpStart {

    @Test
    public void start() throws Exception {
        SeekhelpServer server = SeekhelpServer.start(8360);
        // This bean, with id 1 and name 全部板块, is the section the forum opens on.
        SeekhelpSectionBean all = new SeekhelpSectionBean();
        all.id = "1";
        all.name = "全部板块";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeekhelpSectionActivity.class)
                .putExtra("module", new DDModule())
                .putExtra(SeekhelpUtil.SECTION_DATA, all);
        SeekhelpSectionActivity activity = Robolectric.buildActivity(SeekhelpSectionActivity.class, intent)
                .setup().get();
        View screen = activity.getWindow().getDecorView();
        // Each round advances the looper clock 100 ms and sleeps 50 ms of real time, so HTTP
        // threads can answer. The wait is capped at 100 rounds: about 10 s of looper time and 5 s
        // of real time.
        for (int i = 0; i < 100 && !loaded(screen); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // One more looper second lets work posted after the first load, such as images, finish
        // before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<TextView> texts = new ArrayList<TextView>();
        collect(screen, texts);
        // Texts are sorted by vertical centre, and on a tie by horizontal centre. For example, two
        // texts both centred at y 100, with x centres 300 and 40, give the one at x 40 first.
        texts.sort((a, b) -> middle(a, 1) != middle(b, 1) ? middle(a, 1) - middle(b, 1) : middle(a, 0) - middle(b, 0));
        System.out.println("== The forum screen, top to bottom ==");
        for (TextView text : texts) {
            System.out.println(text.getText());
        }
        // The bitmap is as large as the decor view; NATIVE graphics mode makes draw() produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there.
        File png = new File("target/seekhelp-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png + " ==");
        server.stop();
    }

    /**
     * Searches depth first and returns true as soon as any ListViewLayout reports network data;
     * the children of a ListViewLayout are not searched.
     */
    private static boolean loaded(View view) {
        if (view instanceof ListViewLayout) {
            return ((ListViewLayout) view).isNetWorkData();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loaded(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(View view, List<TextView> texts) {
        // Hidden views, and views with no visible rectangle on screen, are skipped together with
        // their whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // A TextView with text is collected. An empty one is neither collected nor searched, since
        // it is not a ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The middle of the view on the screen: axis 0 across, 1 down. */
    private static int middle(View view, int axis) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The centre is the screen position plus half the size. For example, x 20 with width 100
        // gives 70.
        return location[axis] + (axis == 0 ? view.getWidth() : view.getHeight()) / 2;
    }
}
