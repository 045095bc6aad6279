/*
 * Exercises the remote, touch pad, text input, motion and voice screens as reached from Home,
 * checking the packets TvStandIn receives for each gesture. linkTv() binds the service through
 * AppHost, waits until discovery lists the TV, and links to 127.0.0.1. fromHome() and toTouchPad()
 * follow the started intents and launch each screen through start(), which records its controller
 * for tearDown. touch() and touch2() build events in window coordinates, send them to the activity
 * and idle the main looper after each. Both share downTime, so a touch2 call must follow the touch
 * ACTION_DOWN of its gesture.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.RemoteIRActivity;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.tvInput;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.tvRemoteVAF;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.tvSensor;
import com.selnolix.multiscreen.mobile.IntelligentControl.base.inputView;
import com.selnolix.multiscreen.mobile.IntelligentControl.ui.CAreaImageView;
import com.selnolix.multiscreen.mobile.MultiScreen.NoConnectActivity;

import host.AppHost;
import host.RealSleep;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import standin.NlpStandIn;
import standin.TvStandIn;
import standin.TvVoice;

/** The control screens' jobs, from Home, against the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class ControlJobsTest {
    /**
     * The shared preferences file in which both screens store their sensitivity as a ratio string.
     */
    private static final String PREFS = "com.selnolix.multiscreen.mobile.IntelligentControl";
    private TvStandIn tv;
    private NlpStandIn nlp;
    /**
     * Every controller started during a test, destroyed in tearDown in the order of starting.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Down time of the gesture in progress. touch() sets it on ACTION_DOWN, and every later event
     * reuses it, touch2's included.
     */
    private long downTime;

    @Before
    public void setUp() throws Exception {
        tv = new TvStandIn();
        tv.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that already finished itself
            }
        }
        AppHost.stopServices();
        // The service handle and the found-device list are static. They are cleared so the next
        // test's waits, which test them for null and empty, start from scratch.
        MultiServiceManager.multiService = null;
        MultiServiceManager.deviceInfos.clear();
        // The sensitivity test raises this static ratio to 2.0; resetting it keeps the
        // default-ratio figures of the other tests valid.
        tvInput.sensitivity_radio = 1.0f;
        System.clearProperty("multiscreen.speech.text");
        // Resets the VM policy so that none set during one test carries into the next.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // Only the voice test starts the NLP server.
        if (nlp != null) {
            nlp.stop();
        }
        tv.stop();
    }

    @Test
    public void remoteKeysDpadRepeatAndPageFlip() throws Exception {
        linkTv();
        Activity remote = fromHome();
        ViewFlipper flipper = remote.findViewById(R.id.viewFlipper);
        // The remote opens on its second page, index 1.
        assertEquals(1, flipper.getDisplayedChild());

        tv.clearReceived();
        tap(remote, remote.findViewById(R.id.silence), 10, 10);
        // 0x1003 packets carry the key code, and the silence key sends 113.
        assertEquals((short) 113, tv.waitFor(0x1003, 3000).get("key"));

        // The D-pad is the first CAreaImageView on the current page, and the key it sends depends
        // on where in the image the press lands.
        CAreaImageView pad = find(flipper.getCurrentView(), CAreaImageView.class).get(0);
        tv.clearReceived();
        // A press in the centre gives 28; one an eighth of the width in from the left gives 105.
        press(remote, pad, pad.getWidth() / 2, pad.getHeight() / 2);
        assertEquals((short) 28, tv.waitFor(0x1003, 3000).get("key"));
        tv.clearReceived();
        press(remote, pad, pad.getWidth() / 8, pad.getHeight() / 2);
        assertEquals((short) 105, tv.waitFor(0x1003, 3000).get("key"));
        // After release, the pad's drawable must still hold a bitmap.
        assertNotNull("the pad is blank after release", ((BitmapDrawable) pad.getDrawable()).getBitmap());

        // Pressed, then flung down within the left key: only the fling's key goes out.
        tv.clearReceived();
        // Starts 20 px above the middle on the left key. After the 150 ms hold it moves down in 20
        // px steps to 20 px below the middle.
        touch(remote, pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 8, pad.getHeight() / 2 - 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        for (int dy = 0; dy <= 40; dy += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(remote, pad, MotionEvent.ACTION_MOVE, pad.getWidth() / 8, pad.getHeight() / 2 - 20 + dy);
        }
        touch(remote, pad, MotionEvent.ACTION_UP, pad.getWidth() / 8, pad.getHeight() / 2 + 20);
        assertEquals((short) 108, tv.waitFor(0x1003, 3000).get("key"));
        // A 300 ms wait whose condition never holds, so any late packet from the press would be
        // counted below.
        AppHost.waitUntil(() -> false, 300);
        assertEquals(1, tv.received().stream().filter(p -> p.type == 0x1003).count());

        View volUp = withText(flipper.getCurrentView(), remote.getString(R.string.control_vol_up));
        tv.clearReceived();
        touch(remote, volUp, MotionEvent.ACTION_DOWN, 10, 10);
        // Holding volume up must bring a third 0x1003 within 4 s, and every key packet received
        // must carry 115, so no other key slipped in.
        assertNotNull("held key did not repeat", tv.waitFor(0x1003, 3, 4000));
        touch(remote, volUp, MotionEvent.ACTION_UP, 10, 10);
        for (TvStandIn.Packet p : tv.received()) {
            if (p.type == 0x1003) {
                assertEquals((short) 115, p.get("key"));
            }
        }

        // Held, the D-pad's down key repeats from the first hold on.
        touch(remote, pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2, pad.getHeight() * 7 / 8);
        // Held for 600 ms of looper time; at least three packets with key 108 must follow within 2
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("held D-pad did not repeat", AppHost.waitUntil(() -> tv.received().stream()
                .filter(p -> p.type == 0x1003 && (Short) p.get("key") == 108).count() >= 3, 2000));
        touch(remote, pad, MotionEvent.ACTION_UP, pad.getWidth() / 2, pad.getHeight() * 7 / 8);

        // An upward swipe over the page's free area flips to the next page.
        View page = flipper.getCurrentView();
        // x = 2 keeps the stroke at the page's left edge, and it rises 100 px over two moves.
        touch(remote, page, MotionEvent.ACTION_DOWN, 2, 300);
        touch(remote, page, MotionEvent.ACTION_MOVE, 2, 260);
        touch(remote, page, MotionEvent.ACTION_MOVE, 2, 200);
        touch(remote, page, MotionEvent.ACTION_UP, 2, 200);
        // The swipe moves from child 1 to child 2.
        assertEquals(2, flipper.getDisplayedChild());
    }

    @Test
    public void touchPadMoveTapDoubleTapAndScroll() throws Exception {
        linkTv();
        Activity input = toTouchPad(fromHome());
        View pad = input.findViewById(R.id.area_mouse);

        tv.clearReceived();
        // A 40 px move to the right arrives as one 0x1004 with act 1, x 35 and y 0.
        touch(input, pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(input, pad, MotionEvent.ACTION_MOVE, 140, 100);
        touch(input, pad, MotionEvent.ACTION_UP, 140, 100);
        TvStandIn.Packet move = tv.waitFor(0x1004, 3000);
        assertEquals((byte) 1, move.get("act"));
        assertEquals((short) 35, move.get("x"));
        assertEquals((short) 0, move.get("y"));

        // Small quick moves held back are sent with the next one: the TV gets the whole 60 px
        // (52 after scaling; 51 if the moves came too slowly to be held).
        tv.clearReceived();
        touch(input, pad, MotionEvent.ACTION_DOWN, 100, 100);
        // Four 5 px moves, then a jump to 160, for 60 px from the start point in all.
        for (int x = 105; x <= 120; x += 5) {
            touch(input, pad, MotionEvent.ACTION_MOVE, x, 100);
        }
        touch(input, pad, MotionEvent.ACTION_MOVE, 160, 100);
        touch(input, pad, MotionEvent.ACTION_UP, 160, 100);
        assertNotNull(tv.waitFor(0x1004, 3000));
        // Waits for any trailing move packet before the sum is taken.
        Thread.sleep(300);
        int moved = 0;
        for (TvStandIn.Packet p : tv.received()) {
            if (p.type == 0x1004 && (Byte) p.get("act") == 1) {
                moved += (Short) p.get("x");
            }
        }
        // At least 51 of the 60 px must arrive in act 1 packets.
        assertTrue("moved " + moved, moved >= 51);

        tv.clearReceived();
        // A single tap sends act 11.
        tap(input, pad, 60, 80);
        TvStandIn.Packet click = tv.waitFor(0x1004, 3000);
        assertEquals((byte) 11, click.get("act"));

        tv.clearReceived();
        // Two taps 2 px apart count as a double tap: the only acts sent are 5 then 6, not two 11s.
        tap(input, pad, 60, 80);
        tap(input, pad, 62, 80);
        assertEquals((byte) 6, tv.waitFor(0x1004, 2, 3000).get("act"));
        assertEquals(List.of((byte) 5, (byte) 6), acts());

        tv.clearReceived();
        touch(input, pad, MotionEvent.ACTION_DOWN, 80, 250);
        // The second finger lands at pointer index 1, encoded in the action's index bits.
        touch2(input, pad, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 250, 160, 250);
        // Both fingers rise together, 10 px per step and 120 px in all.
        for (int i = 1; i <= 12; i++) {
            touch2(input, pad, MotionEvent.ACTION_MOVE, 80, 250 - 10 * i, 160, 250 - 10 * i);
        }
        touch2(input, pad, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 130, 160, 130);
        touch(input, pad, MotionEvent.ACTION_UP, 80, 130);
        assertNotNull(tv.waitFor(0x1004, 4, 3000));
        // The whole scroll yields exactly four 0x1004 packets with acts 12, 14, 14, 13, and the
        // second of them carries w = -30.
        assertEquals(List.of((byte) 12, (byte) 14, (byte) 14, (byte) 13), acts());
        assertEquals((short) -30, tv.waitFor(0x1004, 2, 0).get("w"));
        pressBack(input);
    }

    @Test
    public void touchPadLeftWithoutBackEndsItsTapThread() throws Exception {
        linkTv();
        // splashTread1 is the touch pad's tap thread. The last controller started is the touch
        // pad, which is destroyed here without Back.
        Thread tapThread = ((tvInput) toTouchPad(fromHome())).splashTread1;
        screens.get(screens.size() - 1).pause().stop().destroy();
        // Destroying the screen alone must end the thread within 2 s.
        tapThread.join(2000);
        assertFalse(tapThread.isAlive());
    }

    @Test
    public void textInputSendsOpenTextKeysAndClose() throws Exception {
        linkTv();
        Activity input = toTouchPad(fromHome());
        inputView text = input.findViewById(R.id.Myview);
        // The host's keyboard binds to the text view, as showSoftInput does on a device.
        EditorInfo editor = new EditorInfo();
        // Creating the connection fills editor, whose action must be Done.
        InputConnection ic = text.onCreateInputConnection(editor);
        assertEquals(EditorInfo.IME_ACTION_DONE, editor.imeOptions & EditorInfo.IME_MASK_ACTION);

        tv.clearReceived();
        // The keyboard key sends 0x1009, then a 0x3001 with service 5, before any text.
        tap(input, withText(input.getWindow().getDecorView(), label(input, "key_keyboard")), 10, 10);
        assertNotNull("no 0x1009", tv.waitFor(0x1009, 3000));
        assertEquals((short) 5, tv.waitFor(0x3001, 3000).get("service"));
        // Committed text, accents included, reaches the TV whole in one 0x100A.
        ic.commitText("h\u00e9llo TV", 1);
        assertEquals("h\u00e9llo TV", tv.waitFor(0x100A, 3000).get("text"));
        // Enter's down and up and Delete's down together produce just two 0x1001 packets, carrying
        // 28 and 14.
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(14, tv.waitFor(0x1001, 2, 3000).get("key"));
        assertEquals(28, tv.waitFor(0x1001, 1, 0).get("key"));
        // Back closes the keyboard: the layout hears it before the keyboard does.
        input.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotNull("no 0x100C", tv.waitFor(0x100C, 3000));
        // Keeping only types 0x1001 to 0x100C leaves out the 0x3001 service packet.
        List<Integer> order = new ArrayList<>();
        for (TvStandIn.Packet p : tv.received()) {
            if (p.type >= 0x1001 && p.type <= 0x100C) {
                order.add(p.type);
            }
        }
        assertEquals(List.of(0x1009, 0x100A, 0x1001, 0x1001, 0x100C), order);
        pressBack(input);
    }

    @Test
    public void sensitivityDialogsStoreAndChangeWhatFollows() throws Exception {
        linkTv();
        Activity input = toTouchPad(fromHome());
        View pad = input.findViewById(R.id.area_mouse);
        // At the default ratio a 20 px stroke is no tap.
        tv.clearReceived();
        // At the default ratio, this 20 px stroke sends no 0x1004 packet, checked after 500 ms.
        touch(input, pad, MotionEvent.ACTION_DOWN, 100, 250);
        touch(input, pad, MotionEvent.ACTION_UP, 120, 250);
        Thread.sleep(500);
        assertNull(tv.waitFor(0x1004, 0));

        // Progress 15 is stored as the string "2.0" and applied to the static ratio at once.
        setSensitivity(input, 15);
        assertEquals("2.0", input.getSharedPreferences(PREFS, 0).getString("tvInput_sensitivity", null));
        assertEquals(2.0f, tvInput.sensitivity_radio, 0f);
        // The same 20 px stroke now counts as a tap and sends act 11.
        touch(input, pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(input, pad, MotionEvent.ACTION_UP, 120, 100);
        assertEquals((byte) 11, tv.waitFor(0x1004, 3000).get("act"));
        pressBack(input);

        tvSensor sensor = startSensor();
        // On the motion screen, progress 10 stores "1.5".
        setSensitivity(sensor, 10);
        assertEquals("1.5", sensor.getSharedPreferences(PREFS, 0).getString("tvSensor_sensitivity", null));
        tv.clearReceived();
        tilt(sensor, 2f, -4f, 10f);
        // The legacy listener's accelerometer points the other way (the platform negates it).
        TvStandIn.Packet p = tv.waitFor(0x100B, 3000);
        // Each reading is negated and scaled by 1.5, so (2, -4, 10) becomes (-3, 6, -15).
        assertEquals(List.of((short) -3, (short) 6, (short) -15), List.of(p.get("x"), p.get("y"), p.get("z")));
    }

    @Test
    public void motionSensorSendsReadings() throws Exception {
        linkTv();
        openHome();
        tvSensor sensor = startSensor();
        // Opening the motion screen announces service 6 in a 0x3001.
        assertEquals((short) 6, tv.waitFor(0x3001, 3000).get("service"));
        tv.clearReceived();
        tilt(sensor, 1.5f, -2.5f, 9.8f);
        TvStandIn.Packet p = tv.waitFor(0x100B, 3000);
        assertEquals((short) 1, p.get("sensor"));
        // At ratio 1.0 the negated readings are cut toward zero: (1.5, -2.5, 9.8) gives (-1, 2,
        // -9).
        assertEquals(List.of((short) -1, (short) 2, (short) -9), List.of(p.get("x"), p.get("y"), p.get("z")));
    }

    @Test
    public void voiceReachesTheTvWithTheNlpAnswer() throws Exception {
        // Kept in the field so that tearDown stops it.
        nlp = new NlpStandIn();
        nlp.start();
        TvVoice voice = tv.startVoice(nlp.url());
        // The recognised text comes from this property, which tearDown clears.
        System.setProperty("multiscreen.speech.text", "play the news");
        linkTv();
        HomeActivity home = openHome();
        tvRemoteVAF vaf = start(tvRemoteVAF.class, new Intent(home, tvRemoteVAF.class));
        assertNotNull("no init", voice.waitFor("init", 5000));
        // Waits until the NLP entry under REC in the voice library's manifest is set, then 200 ms
        // more.
        assertTrue(AppHost.waitUntil(() -> com.iflytek.vaf.mobie.MyManifest.getJSONObject("REC").getString("NLP").length() > 0, 3000));
        Thread.sleep(200);

        // Tapping the input key starts a talk, and its onResult must carry the same talkid.
        tap(vaf, vaf.findViewById(R.id.tv_inputkey), 10, 10);
        Map<String, Object> start = voice.waitFor("start", 3000);
        assertNotNull("no start", start);
        assertTrue(AppHost.waitUntil(() -> !voice.received().stream().noneMatch(m -> "onResult".equals(m.get("cmd"))), 5000));
        Map<String, Object> result = voice.waitFor("onResult", 0);
        assertEquals(start.get("talkid"), result.get("talkid"));
        // The answer wraps the spoken text in a text Display element, and the NLP server saw
        // exactly that one text.
        assertTrue(String.valueOf(result.get("NLP2")), String.valueOf(result.get("NLP2")).contains("<Display type=\"text\">play the news</Display>"));
        assertEquals(List.of("play the news"), nlp.texts());
        // A 200 ms pause before the animation view's background resource is checked.
        AppHost.waitUntil(() -> false, 200);
        ImageView anim = vaf.findViewById(R.id.animate_view);
        assertEquals(R.drawable.donghua_off_bg, shadowOf(anim.getBackground()).getCreatedFromResId());
    }

    @Test
    public void withoutALinkTheScreensLeadToNoConnect() throws Exception {
        // Services are started and bound, but openDevConnect is never called, so there is no link.
        AppHost.multiService();
        MultiServiceManager.getInstance(RuntimeEnvironment.getApplication()).toStartSerives();
        assertTrue(AppHost.waitUntil(() -> MultiServiceManager.multiService != null, 5000));
        Activity remote = fromHome();
        tap(remote, remote.findViewById(R.id.silence), 10, 10);
        // Each action taken without a link must start NoConnectActivity.
        assertNoConnect(remote);

        Activity input = toTouchPad(remote);
        tap(input, input.findViewById(R.id.area_mouse), 60, 80);
        assertNoConnect(input);
        pressBack(input);

        tvSensor sensor = startSensor();
        tap(sensor, sensor.findViewById(R.id.sensorbody_frame), 60, 80);
        assertNoConnect(sensor);
        // None of the three screens sent a 0x1003 or 0x1004 packet to the TV.
        assertTrue(tv.received().stream().noneMatch(p -> p.type == 0x1003 || p.type == 0x1004));
    }

    /**
     * getNextStartedActivity removes each intent it returns, so intents that do not match are
     * dropped while polling. The array keeps a match found in an earlier lambda call.
     */
    private void assertNoConnect(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue("no NoConnectActivity from " + a, AppHost.waitUntil(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(NoConnectActivity.class.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        }, 3000));
    }

    /** The sensitivity key of the screen opens its dialog; the slider is set and confirmed. */
    private void setSensitivity(Activity a, int progress) {
        tap(a, withText(a.getWindow().getDecorView(), label(a, "key_sensitivity")), 10, 10);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        ((SeekBar) d.findViewById(R.id.seek)).setProgress(progress);
        d.findViewById(R.id.seek_ok).performClick();
        // Idling runs the work posted by the OK click before the caller reads the stored value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The motion screen as the host starts it (nothing in the app does), with an accelerometer. */
    private tvSensor startSensor() {
        ActivityController<tvSensor> c = Robolectric.buildActivity(tvSensor.class,
                new Intent(RuntimeEnvironment.getApplication(), tvSensor.class)).create();
        screens.add(c);
        SensorManager sm = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added after create but before start, postCreate and resume run.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        c.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private void tilt(tvSensor a, float x, float y, float z) {
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Delivers one reading to every listener registered with the manager, stamped with the
        // current elapsed time.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
                .setValues(new float[] {x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /**
     * The act bytes of all received 0x1004 packets, in arrival order.
     */
    private List<Byte> acts() {
        List<Byte> acts = new ArrayList<>();
        for (TvStandIn.Packet p : tv.received()) {
            if (p.type == 0x1004) {
                acts.add((Byte) p.get("act"));
            }
        }
        return acts;
    }

    /** Home's grid item 0, with the phone as it is; the remote screen it opens. */
    private Activity fromHome() throws Exception {
        HomeActivity home = openHome();
        GridView grid = home.findViewById(R.id.home_gridview);
        // Clicks grid item 0, taking the id from the grid so the click matches a real item.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RemoteIRActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the screen is started
        // here from the intent.
        return start(RemoteIRActivity.class, next);
    }

    /** The remote's tab2 leads to the touch pad screen. */
    private Activity toTouchPad(Activity remote) {
        View tab2 = remote.findViewById(R.id.tab2);
        // Tapping tab2's centre must start tvInput.
        tap(remote, tab2, tab2.getWidth() / 2, tab2.getHeight() / 2);
        Intent next = shadowOf(remote).getNextStartedActivity();
        assertEquals(tvInput.class.getName(), next.getComponent().getClassName());
        return start(tvInput.class, next);
    }

    private HomeActivity openHome() throws Exception {
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // A fixed 300 ms pause, since the condition never holds.
        AppHost.waitUntil(() -> false, 300);
        return home;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in turn.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Back on the touch pad ends its tap thread (the screen's own way out). */
    private static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The host's service, bound and linked to the TV at 127.0.0.1, with the TV in the found list. */
    private void linkTv() throws Exception {
        AppHost.multiService();
        MultiServiceManager manager = MultiServiceManager.getInstance(RuntimeEnvironment.getApplication());
        manager.toStartSerives();
        assertTrue(AppHost.waitUntil(() -> MultiServiceManager.multiService != null, 5000));
        assertTrue("TV not found", AppHost.waitUntil(() -> {
            // Searches again on each poll, for up to 10 s, until the TV is listed.
            manager.searchDevices();
            return !MultiServiceManager.deviceInfos.isEmpty();
        }, 10000));
        MultiServiceManager.multiService.openDevConnect("127.0.0.1", "TV stand-in");
        assertTrue("no link", AppHost.waitUntil(() -> {
            try {
                // A throw from isDevConnect while the link is being set up counts as not linked
                // yet.
                return MultiServiceManager.multiService.isDevConnect();
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    private void tap(Activity a, View v, float x, float y) {
        touch(a, v, MotionEvent.ACTION_DOWN, x, y);
        touch(a, v, MotionEvent.ACTION_UP, x, y);
    }

    /** Down, held past the tap timeout (the pad shows its press), then up. */
    private void press(Activity a, View v, float x, float y) {
        touch(a, v, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        touch(a, v, MotionEvent.ACTION_UP, x, y);
    }

    /** One finger event at (x, y) inside v, dispatched to the screen as the window would. */
    private void touch(Activity a, View v, int action, float x, float y) {
        int[] loc = new int[2];
        // Coordinates are relative to v and are shifted by v's window position, because the event
        // goes to the activity's window, not to v.
        v.getLocationInWindow(loc);
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // The shared downTime ties every event of the gesture together.
        a.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, loc[0] + x, loc[1] + y, 0));
        // Idling runs whatever the event posted before the next event arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A two finger event inside v. */
    private void touch2(Activity a, View v, int action, float x0, float y0, float x1, float y1) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // Pointer ids 0 and 1 match the pointer index used in the POINTER_DOWN and POINTER_UP
        // actions.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = loc[0] + xy[i][0];
            coords[i].y = loc[1] + xy[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Two pointers, with no meta or button state, precision 1 on both axes, device 0, no edge
        // flags, source 0 and flags 0.
        a.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A key's label (a string that only the layouts name). */
    private static String label(Activity a, String name) {
        // getIdentifier returns 0 for an unknown name, and getString then throws, so a missing
        // label fails at once.
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
    }

    private static View withText(View root, String text) {
        for (TextView t : find(root, TextView.class)) {
            // contentEquals compares characters, so styled text matches too, and the first match
            // in depth-first order wins.
            if (text.contentEquals(t.getText())) {
                return t;
            }
        }
        throw new AssertionError("no view " + text);
    }

    private static <V> List<V> find(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        // Depth-first, parent before children, with the root included.
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(find(g.getChildAt(i), type));
            }
        }
        return out;
    }
}
