package meteor.test.and.grade.internet.connection.speed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, the Android host here: the Application from the manifest
 * (so Application.onCreate runs), then an activity: the launcher, or the one named by
 * -Dactivity=NAME (simple name in the activities package, or a full class name). -Dclick=id1,id2
 * clicks views by their id names in turn, following any activity a click starts. After each step
 * it prints the texts on screen; at the end it writes target/screenshots/NAME.png.
 * Run: mvn -B test -Dtest=StartProgram -Dactivity=MessageMonsterActivity -Dclick=rbBug
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    private static final String PKG = "meteor.test.and.grade.internet.connection.speed";

    @Test
    public void start() throws Exception {
        System.out.println("[start] Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = launchIntent(System.getProperty("activity", ""));
        Activity activity = launch(intent);
        String clicks = System.getProperty("click", "");
        for (String id : clicks.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            int resId = activity.getResources().getIdentifier(id.trim(), "id", PKG);
            View view = activity.findViewById(resId);
            System.out.println("[start] click " + id + (view == null ? ": no such view on screen" : ""));
            if (view == null) {
                continue;
            }
            view.performClick();
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("[start] started " + next.getComponent().getClassName());
                activity = launch(next);
            } else {
                printTexts(activity);
            }
        }
        screenshot(activity);
    }

    private static Intent launchIntent(String name) {
        if (name.isEmpty()) {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG);
            if (launcher == null) {
                throw new IllegalStateException("no launcher activity in the manifest");
            }
            return launcher;
        }
        String className = name.contains(".") ? name : PKG + ".activities." + name;
        return new Intent().setClassName(PKG, className);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("[start] activity " + type.getName());
        printTexts(activity);
        return activity;
    }

    private static void printTexts(Activity activity) {
        printTexts(activity.getWindow().getDecorView(), "");
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("[screen] " + idName(view) + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[start] screenshot " + out.getPath());
    }
}
