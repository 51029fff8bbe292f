/*
 * The app's start. MainActivity is the class Android calls; Robolectric is the host here, and this
 * class does the host's part: it registers the stand-ins of the phone's providers, launches
 * MainActivity, starts the service it asked for, lets posted work run and saves the window, and
 * the dialog on top if one is open, as target/screen.png and target/dialog.png.
 * Run by the README's start command, not by the plain test command.
 */
package it.brivivik.planmonitorace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import phone.CallLogProvider;
import phone.SmsProvider;

/**
 * NATIVE graphics lets view.draw paint real pixels into the bitmap, so the PNGs show the rendered
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Services started through the application queue here, giving null when MainActivity
        // started none; the same intent is passed on so the service sees its extras.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(MonitorService.class, service).create().startCommand(0, 1);
        }
        // Runs posted work from the activity and the service before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getWindow().getDecorView(), "target/screen.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog shown and then dismissed can still be the latest one, so isShowing() keeps it
        // from being saved.
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), "target/dialog.png");
        }
    }

    private static void save(View view, String file) throws IOException {
        // Sized from the laid-out view; createBitmap throws if either side is 0, and
        // FileOutputStream throws if the target folder is missing.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }
}
