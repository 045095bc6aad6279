/*
 * Drives ApiHandle's catalogue, sign-in and favourites calls against a CatalogueStandIn on port
 * 18080. It then feeds the parsed answers into the list and grid adapters and into the three
 * detail fragments. Every response map goes through body(), which checks the status code and
 * parses the returned text with JsonParser. programQuery() and program() build the requests and
 * the Program objects that later steps reuse. The user group in the AuthInfo singleton is shared
 * state: it is reset before and after each test, and only a successful sign-in sets it, which is
 * what lets the favourites calls through.
 */
package com.selnolix.multiscreen.mobile.BesTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.BesTV.data.AuthInfo;
import com.selnolix.multiscreen.mobile.BesTV.data.Category;
import com.selnolix.multiscreen.mobile.BesTV.data.Program;
import com.selnolix.multiscreen.mobile.BesTV.http.ApiHandle;
import com.selnolix.multiscreen.mobile.BesTV.http.HttpUtils;
import com.selnolix.multiscreen.mobile.BesTV.http.JsonParser;
import com.selnolix.multiscreen.mobile.BesTV.http.Utils;
import com.selnolix.multiscreen.mobile.BesTV.ui.AsyncImageLoader;
import com.selnolix.multiscreen.mobile.BesTV.ui.BriefFragment;
import com.selnolix.multiscreen.mobile.BesTV.ui.ChannelGridViewAdapter;
import com.selnolix.multiscreen.mobile.BesTV.ui.SeriesFragment;
import com.selnolix.multiscreen.mobile.BesTV.ui.TextListAdapter;
import com.selnolix.multiscreen.mobile.BesTV.ui.VideoHeaderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CatalogueStandIn;

/** The catalogue client against the catalogue stand-in (multiscreen.bestv.host, pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Replaced in each setUp, so every test talks to a freshly started server on the same port.
     */
    private CatalogueStandIn server;
    /**
     * One client serves every call of a test. favoriteList takes no arguments, yet its answer
     * changes once the singleton's group is set, so the group lives outside this object.
     */
    private final ApiHandle api = new ApiHandle();

    @Before
    public void setUp() throws Exception {
        server = new CatalogueStandIn(18080);
        server.start();
        // The user group lives in a process-wide singleton, so it is reset here and in tearDown.
        // Otherwise the group set by signInAndFavourites would let a later favourites call pass
        // without signing in.
        AuthInfo.getInstance().setUserGroup("");
    }

    @After
    public void tearDown() {
        // Stopping the server lets the next test bind port 18080 again.
        server.stop();
        AuthInfo.getInstance().setUserGroup("");
    }

    /** Categories, a category's programmes, a search and a detail request, read through JsonParser. */
    @Test
    public void browseCallsSendTheirParametersAndReturnStatusAndBody() throws Exception {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("CategoryCode", "root");
        req.put("PageIndex", 2);
        req.put("PageSize", 2);
        req.put("Withdetail", 1);
        // Page 2 with PageSize 2 over 3 categories holds only the third one: entries 1 and 2 fill
        // page 1, so page 2 has a single entry.
        HashMap<String, Object> cats = body(api.category(req), "200");
        assertEquals(Long.valueOf(3), JsonParser.asLong(cats.get("total")));
        List<Object> page = JsonParser.asArrayList(cats.get("categories"));
        assertEquals(1, page.size());
        assertEquals("Kids", JsonParser.asString(JsonParser.asMap(page.get(0)).get("name")));
        assertEquals("For younger viewers", JsonParser.asString(JsonParser.asMap(page.get(0)).get("desc")));

        HashMap<String, Object> progs = body(api.programee(programQuery("series", 1)), "200");
        // With Withdetail 1 the series entry carries its clips. clipTotal counts all of them,
        // while clips holds only one detail page.
        HashMap<String, Object> series = JsonParser.asMap(JsonParser.asArrayList(progs.get("programs")).get(0));
        assertEquals("Lantern Street", JsonParser.asString(series.get("name")));
        assertEquals(Long.valueOf(6), JsonParser.asLong(series.get("clipTotal")));
        List<Object> clips = JsonParser.asArrayList(series.get("clips"));
        assertEquals(2, clips.size()); // DPageIndex 2 of DPageSize 4
        // DPageIndex 2 of size 4 over 6 clips covers clips 5 and 6, so the second entry on that
        // page is the sixth clip, s001-6.
        assertEquals("s001-6", JsonParser.asString(JsonParser.asMap(clips.get(1)).get("videoCode")));

        // A programme query with an empty category and no detail serves as the base of the search;
        // the keyword fields only add to it.
        Map<String, Object> search = programQuery("", 0);
        search.put("Keywords", "Harbour town");
        search.put("SearchMethod", "0");
        search.put("SearchType", "0");
        HashMap<String, Object> found = body(api.searchPrograms(search), "200");
        assertEquals(Long.valueOf(1), JsonParser.asLong(found.get("total")));
        assertEquals("s001", JsonParser.asString(JsonParser.asMap(JsonParser.asArrayList(found.get("programs")).get(0)).get("code")));

        // detail sends no parameters, so the catalogue refuses it and says why
        HashMap<String, Object> detail = body(api.detail("token", "verifier"), "400");
        // The 400 answer still carries a JSON body, which body() parses the same way as a success.
        assertEquals("ItemCode missing", JsonParser.asString(detail.get("message")));
    }

    /** Sign-in, then the user group's favourites listed, added to and removed from. */
    @Test
    public void signInAndFavourites() throws Exception {
        // A wrong password is refused with status 401 and a code of -1 in the body.
        assertEquals(Long.valueOf(-1), JsonParser.asLong(body(api.login(new AuthInfo("viewer", "wrong", "2.0.04", false)), "401").get("code")));
        HashMap<String, Object> user = body(api.login(new AuthInfo("viewer", "harbour7", "2.0.04", false)), "200");
        assertNotNull(JsonParser.asString(user.get("UserToken")));
        body(api.favoriteList(), "401"); // no user group before sign-in
        // The group from the sign-in answer goes into the singleton, after which favoriteList is
        // accepted.
        AuthInfo.getInstance().setUserGroup(JsonParser.asString(user.get("UserGroup")));

        assertEquals(Long.valueOf(1), JsonParser.asLong(body(api.favoriteList(), "200").get("total")));
        // Adding m003 reports changed as true. The next list shows it after the one favourite
        // present before, at index 1.
        assertEquals(Boolean.TRUE, JsonParser.asBoolean(body(api.addFavorite("m003"), "200").get("changed")));
        List<Object> favs = JsonParser.asArrayList(body(api.favoriteList(), "200").get("programs"));
        assertEquals("Quiet Orbit", JsonParser.asString(JsonParser.asMap(favs.get(1)).get("name")));
        // Empty codes are refused with 400 and the same ItemCode message that detail gets.
        HashMap<String, Object> del = body(api.delFavorite("", ""), "400");
        assertEquals("ItemCode missing", JsonParser.asString(del.get("message")));
    }

    /** A page of categories in TextListAdapter and a page of programmes in ChannelGridViewAdapter. */
    @Test
    public void adaptersShowAPage() throws Exception {
        // A plain Activity is enough as the adapters' context; setup() takes it through its
        // lifecycle up to visible.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("CategoryCode", "root");
        req.put("PageSize", 10);
        // Each Category gets only its code and name, which is all the row check below reads.
        ArrayList<Category> cats = new ArrayList<Category>();
        for (Object o : JsonParser.asArrayList(body(api.category(req), "200").get("categories"))) {
            Category c = new Category();
            c.setCode(JsonParser.asString(JsonParser.asMap(o).get("code")));
            c.setName(JsonParser.asString(JsonParser.asMap(o).get("name")));
            cats.add(c);
        }
        TextListAdapter list = new TextListAdapter(activity, cats);
        // The ListView serves only as the parent passed to getView.
        ListView listView = new ListView(activity);
        assertEquals(3, list.getCount());
        assertEquals("Series", ((TextView) list.getView(1, null, listView).findViewById(R.id.showName)).getText().toString());

        ArrayList<Program> programs = new ArrayList<Program>();
        // No clip detail is asked for, and a page size of 10 is enough to hold all three movies.
        for (Object o : JsonParser.asArrayList(body(api.programee(programQuery("movie", 0)), "200").get("programs"))) {
            programs.add(program(JsonParser.asMap(o)));
        }
        GridView grid = new GridView(activity);
        // The adapter is given the grid as well as the list; setAdapter then links the grid back
        // to the adapter.
        ChannelGridViewAdapter adapter = new ChannelGridViewAdapter(activity, grid, programs);
        grid.setAdapter(adapter);
        assertEquals(3, adapter.getCount());
        View cell = adapter.getView(1, null, grid);
        assertEquals("Copper Skies", ((TextView) cell.findViewById(R.id.bestv_grid_item_title)).getText().toString());
        // The entry's length is shown as "102:05" and its ratingLevel as 3.5 stars.
        assertEquals("102:05", ((TextView) cell.findViewById(R.id.duration)).getText().toString());
        assertEquals(3.5f, ((RatingBar) cell.findViewById(R.id.ratingbar)).getRating(), 0.01f);
        // the cell's picture, as the grid loads it
        Drawable picture = AsyncImageLoader.loadImageFromUrl(Utils.BaseUrl.IMG_HOST + programs.get(1).getSmallImage1());
        // The grid builds the image URL from IMG_HOST plus smallImage1. The server's picture for
        // Copper Skies decodes to a bitmap 120 pixels wide.
        assertEquals(120, ((BitmapDrawable) picture).getBitmap().getWidth());
    }

    /** The three detail fragments show one programme in video_detail on a FragmentActivity. */
    @Test
    public void detailFragmentsShowAProgram() throws Exception {
        // The series entry, with clip detail, is copied by program() into one Program that feeds
        // all three fragments.
        Program program = program(JsonParser.asMap(
                JsonParser.asArrayList(body(api.programee(programQuery("series", 1)), "200").get("programs")).get(0)));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragments are added by tag with no container, and the assertions read views through
        // the host, which carries the video_detail layout set here.
        host.setContentView(R.layout.video_detail);
        VideoHeaderFragment header = new VideoHeaderFragment();
        BriefFragment brief = new BriefFragment();
        SeriesFragment series = new SeriesFragment();
        host.getSupportFragmentManager().beginTransaction().add(header, "header").add(brief, "brief")
                .add(series, "series").commit();
        // commit() only schedules the transaction. Executing it now attaches the fragments before
        // the setters below use them.
        host.getSupportFragmentManager().executePendingTransactions();

        header.setVideoDetail(program);
        // setRatingBar sets the header's rating on its own; the check below expects exactly this
        // value.
        header.setRatingBar(3.5f);
        brief.setVideoDetail(program);
        series.setProgram(program);
        // A one-element array lets the anonymous listener record the clicked position; -1 means no
        // click yet.
        final int[] clicked = {-1};
        series.setOnPlayChangeListener(new SeriesFragment.OnPlayChangeListener() {
            public void onSeriesClickListener(int num) {
                clicked[0] = num;
            }
        });

        assertEquals("Lantern Street", text(host, R.id.title));
        // The director row is visible for a programme that has a director, and the name follows in
        // its own view.
        assertEquals(View.VISIBLE, host.findViewById(R.id.header_director).getVisibility());
        assertEquals("Ada Fenwick", text(host, R.id.header_director_n));
        assertEquals(3.5f, ((RatingBar) host.findViewById(R.id.ratingbar)).getRating(), 0f);
        assertEquals("Lantern Street", text(host, R.id.brief_title));
        assertEquals("45:00", text(host, R.id.tv_duration));
        assertEquals("UK", text(host, R.id.tv_area));
        assertTrue(text(host, R.id.tv_desc).endsWith("Two detectives work the night shift of a small harbour town."));
        GridView grid = (GridView) host.findViewById(R.id.gv_series);
        // There are six episode cells, labelled from 1. Position 5 shows "6", and clicking it
        // passes the position 5, not the label, to the listener.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("6", ((TextView) grid.getAdapter().getView(5, null, grid)).getText().toString());
        grid.performItemClick(null, 5, 5);
        assertEquals(5, clicked[0]);
    }

    /**
     * Fixed paging for programme requests: page 1 of 10 entries and, when Withdetail is 1, the
     * second page of 4 clips within each entry. DetailType stays 0.
     */
    private static Map<String, Object> programQuery(String category, int withDetail) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("CategoryCode", category);
        req.put("Withdetail", withDetail);
        req.put("DetailType", 0);
        req.put("DPageIndex", 2);
        req.put("DPageSize", 4);
        req.put("PageIndex", 1);
        req.put("PageSize", 10);
        return req;
    }

    /** The response's code, and its body read through JsonParser. */
    private static HashMap<String, Object> body(Map<String, Object> resp, String code) {
        // The response text is the assertion message, so a wrong status shows what the server
        // said. The body is parsed for error codes too, since those carry JSON as well.
        assertEquals(resp.get(HttpUtils.RESP_RETURN).toString(), code, resp.get(HttpUtils.RESP_CODE));
        HashMap<String, Object> map = JsonParser.asMap(new JsonParser().parse(JsonParser.asString(resp.get(HttpUtils.RESP_RETURN))));
        assertNotNull(map);
        return map;
    }

    /** A Program from one catalogue entry, as a caller of the client fills it. */
    private static Program program(HashMap<String, Object> e) {
        // Only the fields that the adapters and fragments read are copied. length and episodeNum
        // arrive as longs and are narrowed to int.
        Program p = new Program();
        p.setCode(JsonParser.asString(e.get("code")));
        p.setName(JsonParser.asString(e.get("name")));
        p.setSmallImage1(JsonParser.asString(e.get("smallImage1")));
        p.setRatingLevel(JsonParser.asString(e.get("ratingLevel")));
        p.setLength(JsonParser.asLong(e.get("length")).intValue());
        p.setEpisodeNum(JsonParser.asLong(e.get("episodeNum")).intValue());
        p.setProgramType(JsonParser.asString(e.get("programType")));
        p.setDirector(JsonParser.asString(e.get("director")));
        p.setActor(JsonParser.asString(e.get("actor")));
        p.setRegion(JsonParser.asString(e.get("region")));
        p.setLanguage(JsonParser.asString(e.get("language")));
        p.setDesc(JsonParser.asString(e.get("desc")));
        return p;
    }

    private static String text(Activity a, int id) {
        // Looks the view up through the activity, so it finds any view in the activity's content.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
