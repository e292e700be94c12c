package com.raltelix.cheyixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.ui.main.ContentSlidingMenuFragment;
import com.raltelix.cheyixing.ui.main.MainActivity;
import com.raltelix.cheyixing.ui.recommend.RecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command: launches the app and saves a screenshot of its main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startsOnTheMainScreen() throws Exception {
        MainActivity main = AppHost.launch();
        TabHost tabs = (TabHost) main.findViewById(R.id.home_view_tab);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertTrue(((ContentSlidingMenuFragment) Config.mainFragment).getCurrentActivity()
                instanceof RecommendActivity);

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the main screen: " + file.getAbsolutePath());
    }
}
