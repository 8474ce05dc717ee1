/*
 * Boots the app from whichever activity the manifest declares for MAIN/LAUNCHER and prints the
 * text of every visible TextView in its view tree. It then lays the window out at 480 by 800
 * pixels and saves its drawing as a PNG. LauncherActivityTest also uses launcherClass to check the
 * manifest's launcher entry. Native graphics mode lets the drawing produce real pixels.
 */
package gdg.mtg.mtgdoctor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: starts the activity that the manifest marks
 * as launcher, prints the texts its screen shows and writes a picture of it to target/start.png.
 * Run alone by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(launcherClass()).setup().get();
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // EXACTLY specs force the root to 480 by 800 whatever its content asks for; without
        // measure and layout the decor view would have no size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // The target directory must already exist, because FileOutputStream does not create it and
        // throws otherwise.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /** The activity that the manifest declares for MAIN/LAUNCHER. */
    @SuppressWarnings("unchecked")
    static Class<? extends Activity> launcherClass() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    }

    private static void printTexts(View view) {
        // Visibility is checked on each view alone, so a visible TextView inside a hidden group is
        // still printed. Buttons and edit fields are TextViews as well, so their labels are
        // printed too.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
