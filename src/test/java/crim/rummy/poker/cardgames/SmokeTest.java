package crim.rummy.poker.cardgames;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        AppHost.startLibraries();
        HashMap<String, String> m = new HashMap<>();
        m.put("/api/getgamesv2/cards", "{\"results\":[{\"name\":\"A\",\"link\":\"http://x/a\",\"thumb\":\"http://x/a.png\",\"type\":\"game\"}]}");
        m.put("/api/getnativeadsforcards", "{\"bannerList\":[]}");
        AppHost.serve(m);
        newHomepage a = Robolectric.buildActivity(newHomepage.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_offlinegames);
        assertEquals(5, rv.getChildCount());
        RecyclerView on = a.findViewById(R.id.onlinegames_rv);
        AppHost.waitUntil(() -> on.getAdapter() != null);
        assertEquals(1, on.getAdapter().getItemCount());
    }
}
