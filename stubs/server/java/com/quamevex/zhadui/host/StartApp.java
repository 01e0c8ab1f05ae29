package com.quamevex.zhadui.host;

import android.app.Activity;
import com.quamevex.zhadui.stub.BackendServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, with Robolectric as the host: the stand-in servers, the
 * application from the manifest, the launcher activity, "allow" on its permission request, then the
 * next screen, whose visible text is printed and whose picture is saved to target/start.png.
 * Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer.start();
        Activity welcome = AppHost.launchApp();
        AppHost.allowPermissions(welcome);
        Activity screen = AppHost.next();
        AppHost.settle();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(AppHost.visibleText(screen));
        File png = new File("target/start.png");
        AppHost.screenshot(screen, png);
        System.out.println("(picture: " + png.getPath() + ")");
    }
}
