package process.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.SensorCTools;

import com.selnolix.multiscreen.mobile.MultiScreen.CTools;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import process.inf.IGetIp;
import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainDiscoveryTest {
    private TvStandIn tv;
    private IGetIp getIp;

    @Before
    public void setUp() throws Exception {
        tv = new TvStandIn();
        tv.start();
    }

    @After
    public void tearDown() {
        if (getIp != null) {
            getIp.Close();
        }
        tv.stop();
    }

    /** The main stack finds the TV the way MultiService.getListenDevice asks for it. */
    @Test
    public void mainStackFindsTheTv() throws Exception {
        getIp = new IGetIp();
        getIp.open();
        String entry = null;
        for (int i = 0; i < 20 && entry == null; i++) {
            for (String item : getIp.getConnectedDevIpList(2).split("\\|")) {
                if (item.startsWith("127.0.0.1&")) {
                    entry = item;
                }
            }
            Thread.sleep(entry == null ? 500 : 0);
        }
        assertNotNull("no TV in the list", entry);
        // The fields MultiServiceManager.searchDevices reads after CTools.GetFormatIPList:
        // ip&len&type&id&ver&devtype&name, seven of them, version [4], type [5], name [6].
        String[] f = entry.split("&");
        assertEquals(7, f.length);
        assertEquals(4, (short) Integer.parseInt(f[4]));
        assertEquals(767, (short) Integer.parseInt(f[5]));
        assertEquals("TV stand-in", f[6].trim());
        TvStandIn.Packet probe = tv.waitFor(0x0070, 1000);
        assertEquals((short) 256, probe.get("deviceType"));
    }

    /** A reply as the Handler reads it: a 128-byte buffer, zero-padded after the name. */
    @Test
    public void discoveryReplyParsing() {
        byte[] r = {0, 10, (byte) 0x80, 0x70, 0, 0, 0, 2, 0, 4, 0x02, (byte) 0xFF, 'T', 'V'};
        assertEquals("10&-32656&2&4&767&TV", BroadThread.ByteToString(Arrays.copyOf(r, 128)));
        assertEquals("", BroadThread.ByteToString(Arrays.copyOf(r, 11)));
        assertNull(BroadThread.ByteToString(Arrays.copyOf(r, 13)));
    }

    /** Both device-list parsers keep a seven-field entry and skip one cut short instead of throwing. */
    @Test
    public void deviceListEntryCutShortIsSkipped() {
        String list = "|10.0.0.9&TV|10.0.0.5&10&-32656&2&4&767&TV|";
        assertEquals("10.0.0.5@4#767-TV", CTools.GetFormatIPList(list)[0]);
        assertEquals("10.0.0.5@4#767-TV", SensorCTools.GetFormatIPList(list)[0]);
    }
}
