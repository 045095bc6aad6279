package alvadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alvadex.inf.IGetIp;
import alvadex.inf.ITcpConn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvStandIn;
import valrodex.protocol.ASonsorPacket;
import valrodex.search.ipAddrHelper;

@RunWith(RobolectricTestRunner.class)
public class SensorStackTest {
    private TvStandIn tv;
    private ITcpConn link;
    /**
     * Only the search test sets this, so the other test never closes a helper it did not open.
     */
    private boolean searching;

    @Before
    public void setUp() throws Exception {
        tv = new TvStandIn();
        tv.start();
    }

    @After
    public void tearDown() {
        if (link != null) {
            link.stop();
        }
        if (searching) {
            ipAddrHelper.closeAddrHelper();
            // The broadcast thread is shared by all IGetIp: this stops the one the helper opened.
            new IGetIp().Close();
        }
        tv.stop();
    }

    /** The game controller finds the TV as SensorDataService's TOGET_TVIP asks for it. */
    @Test
    public void gameControllerFindsTheTv() throws Exception {
        searching = true;
        String entry = null;
        // The loop makes at most 30 tries, 300 ms apart (about 9 s), before the assertion below
        // fails.
        for (int i = 0; i < 30 && entry == null; i++) {
            // Entries are separated by '|' and their fields by '&', with the address first.
            for (String item : ipAddrHelper.getIpAddrHelper().getIpAddr(2, 0).split("\\|")) {
                if (item.startsWith("127.0.0.1&")) {
                    entry = item;
                }
            }
            Thread.sleep(entry == null ? 300 : 0);
        }
        assertTrue("no TV in the list", entry != null);
        String[] f = entry.split("&");
        assertEquals(7, f.length);
        assertEquals("4", f[4]);
        assertEquals("767", f[5]);
        assertEquals("TV stand-in", f[6]);
    }

    /** The game controller's own link delivers a sensor packet. */
    @Test
    public void gameControllerLinkDeliversSensorPacket() throws Exception {
        link = new ITcpConn() {
            @Override
            public void onConError(int iret) {
            }

            @Override
            public void onConSucc() {
            }
        };
        assertTrue(link.start("127.0.0.1", TvStandIn.TCP_PORT));
        ASonsorPacket p = new ASonsorPacket((short) 1, (short) 9, (short) -3, (short) 0);
        byte[] b = new byte[p.SizeOf()];
        p.Format(b);
        link.sendData(b);
        // Waits up to 5 s for a message of type 0x100B, then reads its fields by name.
        TvStandIn.Packet got = tv.waitFor(0x100B, 5000);
        assertEquals((short) 1, got.get("sensor"));
        assertEquals((short) 9, got.get("x"));
        assertEquals((short) -3, got.get("y"));
    }
}
